/*
 * Deletes WeChat storage files, on a worker thread, for the categories enabled in the "clean_type"
 * preferences, then calls the CleanCallback through a Handler on the caller's thread. The key
 * constants here are also read by CacheSizeCalculator.getSelectedSize, so both classes share one
 * set of flags and defaults. Shared cache folders come from fixed paths under MicroMsg, while sns,
 * favorite, image and music folders come from the user folder that cleanAsync stores in
 * currentPath. Deletion is done by CacheManager.clearDirectory, which removes files but leaves
 * folders.
 */
package com.quanonia.wchathelper.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.quanonia.wchathelper.d.CleanCallback;

import java.io.File;

/**
 * 微信缓存文件清理类
 * 
 *
 */
public class CleanManager 
{
    /**
     * Name of the SharedPreferences file that holds the flags below, not a flag itself.
     */
    public static String KEY_CLEAN_TYPE = "clean_type";
    /**
     * Boolean flags, one per category; cleanAsync reads WX and FRIEND with default true and the
     * other three with default false.
     */
    public static String KEY_CLEAN_WX = "clean_wx";
    public static String KEY_CLEAN_FRIEND = "clean_friend";
    public static String KEY_CLEAN_ES = "clean_es";
    public static String KEY_CLEAN_IMG = "clean_img";
    public static String KEY_CLEAN_VIDEO = "clean_video";
    private Context context;
    /**
     * Set only inside cleanAsync, so the per-user clean methods need cleanAsync to have chosen a
     * folder first.
     */
    String currentPath;

    CacheManager cacheManager;

    /**
     * 构造函数
     * 
     * @param context
     *            应用程序的上下文环境
     */
    public CleanManager(Context context) 
    {
        cacheManager = new CacheManager(context);
        this.context = context;
    }

    /**
     * 异步清除微信缓存文件，在清除完成后调用相应的回调函数
     * 
     * @param callback
     *            清除完成后的回调接口
     */
    public void cleanAsync(final CleanCallback callback) 
    {
        // Created on the calling thread, so cleanAsync must be called from a thread with a Looper;
        // the callback runs there.
        final Handler handler = new Handler() 
        {
            public void handleMessage(Message message)
            {
                super.handleMessage(message);
                callback.onCleaned();
            }
        };

        Thread thread = new Thread(new Runnable()
        {
            public void run() 
            {
                // Flags are read on the worker thread at the start of each run, so changes saved
                // before the call take effect.
                SharedPreferences sharedPreferences = context
                        .getSharedPreferences(KEY_CLEAN_TYPE,
                                Context.MODE_PRIVATE);
                Boolean isCleanWX = sharedPreferences.getBoolean(KEY_CLEAN_WX,
                        true);
                Boolean isCleanFriend = sharedPreferences.getBoolean(KEY_CLEAN_FRIEND, true);
                Boolean isCleanES = sharedPreferences.getBoolean(
                        KEY_CLEAN_ES, false);
                Boolean isCleanImg = sharedPreferences.getBoolean(
                        KEY_CLEAN_IMG, false);
                Boolean isCleanVideo = sharedPreferences.getBoolean(
                        KEY_CLEAN_VIDEO, false);

                File MicroMsgDir = new File(Environment
                        .getExternalStorageDirectory()
                        + "/tencent/MicroMsg/");
                if (MicroMsgDir.exists()) 
                {
                    // The loop keeps only the last folder returned by listFiles; files of other
                    // user folders are not touched.
                    File[] currentUserDirList = MicroMsgDir.listFiles(new UserDirFilter());
                    for(int i=0;currentUserDirList != null && i<currentUserDirList.length;i++) 
                    {
                        currentPath = currentUserDirList[i].getPath();
                    }

                    // Each enabled category runs in its own try block, so one failure does not
                    // stop the later ones.
                    if (isCleanWX)
                    {
                        try 
                        {
                            cleanCache();
                        }
                        catch (Exception e) 
                        {
                            e.printStackTrace();
                        }
                    }

                    System.out.println(isCleanFriend);
                    if (isCleanFriend)
                    {
                        try
                        {
                            cleanSns();
                        }
                        catch (Exception e) 
                        {
                            e.printStackTrace();
                        }
                    }

                    if (isCleanES) 
                    {
                        try 
                        {
                            cleanFavorites();
                        }
                        catch (Exception e) 
                        {
                            e.printStackTrace();
                        }
                    }

                    if (isCleanImg)
                    {
                        try
                        {
                            cleanImages();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (isCleanVideo)
                    {
                        try
                        {
                            cleanMusic();
                        }
                        catch (Exception e) 
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // Sent whether or not MicroMsg exists, so the callback always fires, even when
                // nothing was deleted.
                Message message = handler.obtainMessage();
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    /**
     * 清除微信缓存文件
     */
    public void cleanCache() 
    {
        // The same four fixed folders that CacheSizeCalculator.computeCacheSize measures.
        File Cache = new File(Environment.getExternalStorageDirectory()
                + "/tencent/MicroMsg/Cache/");
        File CheckResUpdate = new File(Environment
                .getExternalStorageDirectory()
                + "/tencent/MicroMsg/CheckResUpdate/");
        File WebViewCache = new File(Environment.getExternalStorageDirectory()
                + "/tencent/MicroMsg/WebViewCache/");
        File xlog = new File(Environment.getExternalStorageDirectory()
                + "/tencent/MicroMsg/xlog/");

        cacheManager.clearDirectory(Cache);
        cacheManager.clearDirectory(CheckResUpdate);
        cacheManager.clearDirectory(WebViewCache);
        cacheManager.clearDirectory(xlog);
    }

    /**
     * 清除微信朋友圈缓存文件
     */
    public void cleanSns()
    {
        // Matches the two folders summed by computeSnsSize.
        File sns = new File(currentPath + "/sns/");
        File sfsSns = new File(currentPath + "/sfs/sns/");

        cacheManager.clearDirectory(sns);
        cacheManager.clearDirectory(sfsSns);
    }

    /**
     * 清除微信收藏缓存文件
     */
    public void cleanFavorites() 
    {
        File favorite = new File(currentPath + "/favorite/");
        cacheManager.clearDirectory(favorite);
    }

    /**
     * 清除微信图片文件
     */
    public void cleanImages() 
    {
        // Clears the image folder; ImageScanner reads from image2, which is not touched here.
        File image = new File(currentPath + "/image/");
        cacheManager.clearDirectory(image);
    }

    /**
     * 清除微信music目录下的文件
     */
    public void cleanMusic() 
    {
        File music = new File(currentPath + "/music/");
        cacheManager.clearDirectory(music);
    }
}
