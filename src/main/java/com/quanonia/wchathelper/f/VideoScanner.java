/*
 * Scans every WeChat user folder's video directory for non-empty MP4 files and reports them to a
 * VideoListCallback. loadVideosAsync runs collectVideos on a worker thread, then passes the items
 * list through a Handler made on the caller's thread. Each FileInfo gets the video's modification
 * time and the path of a same-named jpg beside it.
 */
package com.quanonia.wchathelper.f;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.quanonia.wchathelper.bean.FileInfo;
import com.quanonia.wchathelper.d.VideoListCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 微信视频文件扫描器
 *
 */
public class VideoScanner 
{
    private Context context;
    FileInfo currentItem;
    /**
     * Only ever added to, so repeated scans on the same instance accumulate entries.
     */
    List<FileInfo> items = new ArrayList<FileInfo>();
    String videoPath;

    public VideoScanner(Context context) 
    {
        this.context = context;
    }

    public void loadVideosAsync(final VideoListCallback callback) 
    {
        // Created on the calling thread, so loadVideosAsync must be called from a thread with a
        // Looper; the callback runs there.
        final Handler handler = new Handler() 
        {
            public void handleMessage(Message message) 
            {
                super.handleMessage(message);
                callback.onVideosLoaded((ArrayList<FileInfo>) (message.obj));
            }
        };
        Thread thread = new Thread(new Runnable()
        {
            public void run() 
            {
                collectVideos();
                Message message = handler.obtainMessage();
                // The callback gets this same list object, not a copy.
                message.obj = items;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    public void collectVideos()
    {
        final File microMsgDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/tencent/MicroMsg");
        if (microMsgDir.exists()) 
        {
            File[] userDirs = microMsgDir.listFiles(new UserDirFilter());
            for (int i=0;i<userDirs.length;i++) 
            {
                this.videoPath = userDirs[i].getPath() + "/video/";
                File videoDir = new File(this.videoPath);
                // Mp4Filter ignores letter case, but the "mp4$" replacement below does not, so a
                // name ending in ".MP4" keeps its video path.
                File[] videos = videoDir.listFiles(new Mp4Filter());
                for (int j=0;videos != null && j<videos.length;j++) 
                {
                    // Zero-length videos are skipped. Only the final "mp4" changes:
                    // ".../video/abc.mp4" becomes ".../video/abc.jpg".
                    if (videos[j].length() > 0) 
                    {
                        // 以同名的jpg缩略图作为列表项路径
                        this.currentItem = new FileInfo(videos[j].getPath().replaceAll("mp4$", "jpg"), videos[j].lastModified());
                        this.items.add(this.currentItem);
                    }
                }
            }
        }
    }
}
