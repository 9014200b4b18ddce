package com.quanonia.wchathelper.d;

/**
 * 遍历微信缓存文件大小后的回调接口
 *
 */
public interface SizeCallback 
{
    /**
     * 遍历完成
     */
    public void onSizeCalculated();
}
