package com.quanonia.wchathelper.d;

import com.quanonia.wchathelper.bean.FileInfo;

import java.util.ArrayList;

/**
 * 扫描微信视频文件完成后的回调接口
 *
 */
public interface VideoListCallback 
{
    /**
     * 扫描完成
     * 
     * @param videoInfos
     *            扫描得到的视频文件信息列表
     */
    public void onVideosLoaded(ArrayList<FileInfo> videoInfos);
}
