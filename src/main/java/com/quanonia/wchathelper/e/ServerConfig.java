/*
 * Holds the server root address that AppUpdater prepends to the update file name.
 */
package com.quanonia.wchathelper.e;

/**
 * 服务器地址配置
 *
 */
public class ServerConfig 
{
    static String baseUrl = "http://updates.example/sj/";

    /**
     * 获取服务器根地址
     * 
     * @return 服务器根地址
     */
    public static String getBaseUrl() 
    {
        return baseUrl;
    }
}
