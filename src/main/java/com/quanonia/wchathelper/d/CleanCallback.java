package com.quanonia.wchathelper.d;

/**
 * 清理完成后的回调函数接口
 *
 */
public interface CleanCallback 
{
    /**
     * 清理完成
     */
    public void onCleaned();
}
