/*
 * Works out, on a worker thread, how many bytes several WeChat storage categories take up, then
 * calls the SizeCallback through a Handler on the caller's thread. The shared cache category uses
 * fixed folders under MicroMsg; the sns, favorite, image and music categories use the user folder
 * picked by calculateAsync. Each compute method stores its byte count in a field, computeTotalSize
 * sums all five, and getSelectedSize sums the ones enabled in CleanManager's preferences, so those
 * two read whatever the last calculation left.
 */
package com.quanonia.wchathelper.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.quanonia.wchathelper.d.SizeCallback;

import java.io.File;

/**
 * 微信缓存文件大小计算类
 *
 */
public class CacheSizeCalculator 
{
    private Context context;
    /**
     * Byte counts for each category; they start at 0 and keep their last value until the next
     * calculation overwrites them.
     */
    long cacheSize;
    long snsSize;
    long favoriteSize;
    long imageSize;
    long musicSize;
    /**
     * Path of the chosen WeChat user folder, set in calculateAsync and read by the per-user
     * compute methods, which therefore need calculateAsync to have set it.
     */
    String currentPath;

    CacheManager cacheManager;

    public CacheSizeCalculator(Context context) 
    {
        this.cacheManager = new CacheManager(context);
        this.context = context;
    }

    public void calculateAsync(final SizeCallback callback)
    {
        // Created on the calling thread, so calculateAsync must be called from a thread with a
        // Looper, and the callback runs on that thread.
        final Handler handler = new Handler() 
        {
            public void handleMessage(Message message)
            {
                super.handleMessage(message);
                callback.onSizeCalculated();
            }
        };

        Thread thread = new Thread(new Runnable() 
        {
            public void run()
            {
                final File microMsgDir = new File(Environment.getExternalStorageDirectory()
                        + "/tencent/MicroMsg/");
                if (microMsgDir.exists())
                {
                    // UserDirFilter keeps only long folder names without "temp". The loop
                    // overwrites currentPath each time, so only the last folder listFiles returns
                    // is measured.
                    File[] userDirs = microMsgDir.listFiles(new UserDirFilter());
                    for (int i=0;userDirs != null && i<userDirs.length;i++)
                    {
                        currentPath = userDirs[i].getPath();
                    }
                    try 
                    {
                        // Each category has its own try block, so an exception in one still lets
                        // the rest, and the total, be computed.
                        computeCacheSize();
                    }
                    catch (Exception e) 
                    {
                        e.printStackTrace();
                    }
                    try 
                    {
                        computeSnsSize();
                    }
                    catch (Exception e) 
                    {
                        e.printStackTrace();
                    }

                    try 
                    {
                        computeFavoriteSize();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        computeImageSize();
                    }
                    catch (Exception e) 
                    {
                        e.printStackTrace();
                    }
                    try 
                    {
                        computeMusicSize();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    try 
                    {
                        // Must run after the five category methods, since it only adds their
                        // stored fields.
                        computeTotalSize();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Sent even when MicroMsg is missing, so the callback always fires; the fields
                // then keep their previous values.
                Message message = handler.obtainMessage();
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    public String computeCacheSize()
    {
        File cacheDir = new File(Environment.getExternalStorageDirectory()
                + "/tencent/MicroMsg/Cache/");
        File checkResUpdateDir = new File(Environment.getExternalStorageDirectory()
                + "/tencent/MicroMsg/CheckResUpdate/");
        File webViewCacheDir = new File(Environment.getExternalStorageDirectory()
                + "/tencent/MicroMsg/WebViewCache/");
        File xlogDir = new File(Environment.getExternalStorageDirectory()
                + "/tencent/MicroMsg/xlog/");

        long cacheDirSize = this.cacheManager.computeSize(cacheDir);
        long checkResUpdateSize = this.cacheManager.computeSize(checkResUpdateDir);
        long webViewCacheSize = this.cacheManager.computeSize(webViewCacheDir);
        long xlogSize = this.cacheManager.computeSize(xlogDir);
        // Sum of four fixed folders under MicroMsg, not under the user folder.
        this.cacheSize = (cacheDirSize + checkResUpdateSize + webViewCacheSize + xlogSize);
        return this.cacheManager.formatSize(this.cacheSize);
    }

    public String computeSnsSize()
    {
        File snsDir = new File(this.currentPath + "/sns/");
        File sfsSnsDir = new File(this.currentPath + "/sfs/sns/");

        long snsDirSize = this.cacheManager.computeSize(snsDir);
        long sfsSnsDirSize = this.cacheManager.computeSize(sfsSnsDir);
        // Covers both the user's sns folder and the sns folder under sfs.
        this.snsSize = (snsDirSize + sfsSnsDirSize);
        return this.cacheManager.formatSize(this.snsSize);
    }

    public String computeFavoriteSize()
    {
        File favoriteDir = new File(this.currentPath + "/favorite/");
        this.favoriteSize = this.cacheManager.computeSize(favoriteDir);
        // The stored field and the returned string come from two separate walks of the same
        // folder.
        return this.cacheManager.getFormattedSize(favoriteDir);
    }

    public String computeImageSize()
    {
        File imageDir = new File(this.currentPath + "/image/");
        this.imageSize = this.cacheManager.computeSize(imageDir);
        return this.cacheManager.getFormattedSize(imageDir);
    }

    public String computeMusicSize()
    {
        File musicDir = new File(this.currentPath + "/music/");
        this.musicSize = this.cacheManager.computeSize(musicDir);
        return this.cacheManager.getFormattedSize(musicDir);
    }

    /**
     * Adds the five stored fields, so it reflects the last run of each compute method.
     */
    public String computeTotalSize()
    {
        long total = this.cacheSize + this.snsSize + this.favoriteSize + this.imageSize + this.musicSize;
        return this.cacheManager.formatSize(total);
    }

    /**
     * Sums only the categories enabled in the preferences, using the same keys and defaults as
     * CleanManager.cleanAsync. With the defaults the result is cacheSize + snsSize.
     */
    public String getSelectedSize()
    {
        SharedPreferences sharedPreferences = this.context
                .getSharedPreferences(CleanManager.KEY_CLEAN_TYPE, Context.MODE_PRIVATE);
        Boolean isCleanWX = sharedPreferences
                .getBoolean(CleanManager.KEY_CLEAN_WX, true);
        Boolean isCleanFriend = sharedPreferences
                .getBoolean(CleanManager.KEY_CLEAN_FRIEND, true);
        Boolean isCleanES = sharedPreferences
                .getBoolean(CleanManager.KEY_CLEAN_ES, false);
        Boolean isCleanImg = sharedPreferences
                .getBoolean(CleanManager.KEY_CLEAN_IMG, false);
        Boolean isCleanVideo = sharedPreferences
                .getBoolean(CleanManager.KEY_CLEAN_VIDEO, false);
        long size = 0L;

        if (isCleanWX) 
        {
            size += this.cacheSize;
        }
        if (isCleanFriend) 
        {
            size += this.snsSize;
        }
        if (isCleanES) 
        {
            size += this.favoriteSize;
        }
        if (isCleanImg) 
        {
            size += this.imageSize;
        }
        if (isCleanVideo) 
        {
            size += this.musicSize;
        }
        // With the WX and IMG flags on and cacheSize 2048 and imageSize 1024, the result is
        // "3.00K".
        return this.cacheManager.formatSize(size);
    }
}
