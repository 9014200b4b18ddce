/*
 * Both public methods send the given URIs as one multiple-send intent through the system chooser
 * and differ only in MIME type: share declares images, shareFiles declares videos.
 */
package com.quanonia.wchathelper.f;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * 通过系统分享菜单分享多个文件
 *
 */
public class ShareHelper
{
    private Context context;

    public ShareHelper(Context context)
    {
        this.context = context;
    }

    /**
     * 分享图片
     */
    public void share(ArrayList<Uri> uris)
    {
        send(uris, "image/*");
    }

    /**
     * 分享视频
     */
    public void shareFiles(ArrayList<Uri> uris)
    {
        send(uris, "video/*");
    }

    private void send(ArrayList<Uri> uris, String type)
    {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(type);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The chooser makes the user pick a target each time instead of using a saved default.
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
