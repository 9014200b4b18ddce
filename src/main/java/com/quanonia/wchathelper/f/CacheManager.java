/*
 * Adds up the byte size of a directory tree, formats byte counts as short strings with B, K, M or
 * G units, and deletes every file in a directory tree. Both tree walks recurse through
 * subdirectories.
 */
package com.quanonia.wchathelper.f;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存文件管理类，负责缓存文件大小的计算和缓存文件的删除
 *
 */
public class CacheManager
{
    private Context context;

    /**
     * 构造函数
     * 
     * @param context
     *            应用程序的上下文环境
     */
    public CacheManager(Context context) 
    {
        this.context = context;
    }

    /**
     * 获取指定目录包括子目录在内的总文件大小
     * 
     * @param targetDir
     *            指定的目录
     * @return 指定目录及其子目录的总文件大小
     */
    public long computeSize(File targetDir) 
    {
        // A missing directory, or a path whose listFiles returns null, adds nothing, so the result
        // is 0.
        long size = 0;
        if (targetDir.exists()) 
        {
            File[] fileList = targetDir.listFiles();
            for (int i = 0; fileList != null && i < fileList.length; i++) 
            {
                if (fileList[i].isDirectory()) 
                {
                    size += computeSize(fileList[i]);
                }
                else 
                {
                    // Only plain files add to the total; directories contribute only through
                    // recursion.
                    size += fileList[i].length();
                }
            }
        }
        return size;
    }

    /**
     * 将缓存文件大小转换为人类可读的字符串
     * 
     * @param cacheSize
     *            具体的缓存文件大小
     * @return 可读的字符串
     */
    public String formatSize(long cacheSize)
    {
    	DecimalFormat decimalFormat = new DecimalFormat("#.00");
        // Each step divides by 1024 and keeps two decimals: 500 gives "500.00B", 1536 gives
        // "1.50K", 3145728 gives "3.00M". Only zero is written as "0 B", with a space.
        return cacheSize == 0 ? "0 B" : cacheSize < 1024 ? decimalFormat
                .format((double) cacheSize) + "B" : cacheSize < 1024 * 1024 ? decimalFormat
                .format(cacheSize / 1024.0) + "K" : cacheSize < 1024 * 1024 * 1024 ? decimalFormat
                .format(cacheSize / 1048576.0) + "M" : decimalFormat
                .format(cacheSize / 1073741824.0) + "G";
    }

    /**
     * 获取可读的缓存文件大小字符串
     * 
     * @param targetDir
     *            缓存文件所在的目录
     * @return 可读的缓存文件大小字符串
     */
    public String getFormattedSize(File targetDir)
    {
        return formatSize(computeSize(targetDir));
    }

    /**
     * 清空指定目录的缓存文件，包括其子目录
     * 
     * @param targetDir
     *            指定的目录
     */
    public void clearDirectory(File targetDir) 
    {
        if (targetDir.exists()) 
        {
            File[] fileList = targetDir.listFiles();
            for (int i = 0; fileList != null && i < fileList.length; i++) 
            {
                if (fileList[i].isDirectory()) 
                {
                    clearDirectory(fileList[i]);
                }
                else 
                {
                    // Only files are deleted; the directory itself and every subdirectory stay in
                    // place, now empty of files.
                    fileList[i].delete();
                }
            }
        }
    }
}
