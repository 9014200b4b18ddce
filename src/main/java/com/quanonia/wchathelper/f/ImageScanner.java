/*
 * Scans every WeChat user folder for non-empty image files and hands them to an ImageListCallback.
 * loadImagesAsync runs collectImages on a worker thread, then posts the items list through a
 * Handler made on the caller's thread. collectImages walks
 * MicroMsg/<user>/image2/<folder>/<subfolder>/ and adds a FileInfo with path and modification time
 * for each accepted file.
 */
package com.quanonia.wchathelper.f;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.quanonia.wchathelper.bean.FileInfo;
import com.quanonia.wchathelper.d.ImageListCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 微信图片文件扫描器
 *
 */
public class ImageScanner
{
    protected Context context;
    /**
     * Rewritten for each user folder during the scan; only used as a working path.
     */
    String currentPath;
    FileInfo currentItem;
    /**
     * Items are only ever added, so each scan on the same instance appends to the results of
     * earlier scans.
     */
    List<FileInfo> items = new ArrayList<FileInfo>();

    /**
     * 构造函数
     * 
     * @param context
     *            应用程序上下文环境
     */
    public ImageScanner(Context context)
    {
        this.context = context;
    }

    /**
     * 异步扫描微信图片文件，并在扫描结束后调用相应的回调函数
     * 
     * @param callback
     *            扫描完成后的回调接口
     */
    public void loadImagesAsync(final ImageListCallback callback)
    {
        // Created on the calling thread, so loadImagesAsync must be called from a thread with a
        // Looper; the callback runs on that thread.
        final Handler handler = new Handler()
        {
            public void handleMessage(Message message) 
            {
                super.handleMessage(message);
                callback.onImagesLoaded((ArrayList<FileInfo>) (message.obj));
            }
        };
        Thread thread = new Thread(new Runnable() 
        {
            public void run()
            {
                collectImages();
                Message message = handler.obtainMessage();
                // The callback receives this same list object, not a copy.
                message.obj = items;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    public void collectImages() 
    {
        File MicroMsgDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/tencent/MicroMsg");
        System.out.println(MicroMsgDir.exists()+"cao hua wei");
        if (MicroMsgDir.exists()) 
        {
            File[] currentUserDirList = MicroMsgDir.listFiles(new UserDirFilter());
            // Unlike the size and clean classes, every matching user folder is scanned, not only
            // the last.
            for(int i=0;i<currentUserDirList.length;i++) 
            {
                currentPath = currentUserDirList[i].getPath()
                        + "/image2/";
                File dirListDir = new File(currentPath);

                File[] dirList = dirListDir.listFiles(new DirectoryFilter());
                for(int j=0;dirList != null && j<dirList.length;j++) 
                {
                    // Two levels of folders sit under image2 before the image files themselves.
                    File[] monthDirList = dirList[j].listFiles();
                    for(int k=0;monthDirList != null && k<monthDirList.length;k++) 
                    {
                        File[] imageList = monthDirList[k].listFiles(new ImageFileFilter());
                        if (imageList != null && imageList.length > 0)
                        {
                            for(int m=0;m<imageList.length;m++) 
                            {
                                // Empty files are skipped, so zero-byte images never reach the
                                // list.
                                if (imageList[m].length() > 0) 
                                {
                                    currentItem = new FileInfo(
                                            imageList[m].getPath(), imageList[m]
                                                    .lastModified());
                                    items.add(currentItem);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
