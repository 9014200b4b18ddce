package com.quanonia.wchathelper.d;

import com.quanonia.wchathelper.bean.FileInfo;

import java.util.ArrayList;

/**
 * 扫描微信图片文件完成之后的回调接口
 *
 */
public interface ImageListCallback
{
    /**
     * 扫描完成
     * 
     * @param imageInfos
     *            扫描得到的图片文件信息列表
     */
    public void onImagesLoaded(ArrayList<FileInfo> imageInfos);
}
