/*
 * Sends several image URIs straight to one named activity of another app, without a chooser. If
 * that app is not installed, startActivity throws ActivityNotFoundException.
 */
package com.quanonia.wchathelper.f;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * 分享图片到微信朋友圈
 *
 */
public class FriendShareHelper
{
    private Context context;

    public FriendShareHelper(Context context)
    {
        this.context = context;
    }

    public void shareToFriend(ArrayList<Uri> uris)
    {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(intent);
    }
}
