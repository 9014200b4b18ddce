/*
 * Checks a server for a newer build of this app, downloads it and hands it to the system
 * installer. fetchUpdateInfo reads an '&'-separated text file from the server and caches the
 * parsed ScanResult, which hasNewVersion then compares with the installed version name, so the two
 * must be called in that order. downloadUpdate writes the APK to a fixed file on a worker thread
 * while updating the given ProgressDialog, then posts back through the given Handler, where the
 * dialog is closed and installApk runs. installApk launches the installer only when the download
 * has this app's package name and signatures, and deletes the file otherwise.
 */
package com.quanonia.wchathelper.e;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.quanonia.wchathelper.Activity.StoragePaths;
import com.quanonia.wchathelper.bean.ScanResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 应用自动更新处理
 *
 */
public class AppUpdater 
{
    /**
     * Set by downloadUpdate; onDownloadFinished posts to it so that closing the dialog and
     * starting the installer happen on the handler's thread, not on the download thread.
     */
    Handler handler;
    Context context;
    /**
     * Set by downloadUpdate and shared with the download thread, which sets its maximum and
     * progress in kilobytes.
     */
    ProgressDialog progressDialog;
    /**
     * Written only by fetchUpdateInfo and read by hasNewVersion, so hasNewVersion needs
     * fetchUpdateInfo to have run first.
     */
    ScanResult updateInfo;

    /**
     * 构造函数
     * 
     * @param context
     *            应用程序上下文环境
     */
    public AppUpdater(Context context) 
    {
        this.context = context;
    }

    /**
     * 从服务器获取更新信息
     * 
     * @return 服务器返回的更新信息
     */
    public ScanResult fetchUpdateInfo() 
    {
        BufferedReader reader = null;
        // The update file name is appended to the shared server root from ServerConfig.
        String uri = ServerConfig.getBaseUrl() + "update_info.txt";
        StringBuffer buffer = new StringBuffer();

        try 
        {
            URL url = new URL(uri);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));

            String line = null;
            while ((line = reader.readLine()) != null) 
            {
                // Lines are joined with no separator, so line breaks in the response do not appear
                // in content.
                buffer.append(line);
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        finally 
        {
            if (reader != null) 
            {
                try 
                {
                    reader.close();
                }
                catch (Exception e) 
                {
                    e.printStackTrace();
                }
            }
        }

        String content = buffer.toString();
        ScanResult updateInfo = new ScanResult();
        // Field 0 is ignored and fields 1 to 3 are version, description and download URL, so the
        // response needs at least four fields: "x&1.2&notes&link" gives version "1.2", description
        // "notes" and URL "link". Fields after the fourth are ignored.
        updateInfo.setVersion(content.split("&")[1]);
        updateInfo.setDescription(content.split("&")[2]);
        System.out.println("乱码" + updateInfo.getDescription());
        updateInfo.setDownloadUrl(content.split("&")[3]);
        // Cached for hasNewVersion as well as returned.
        this.updateInfo = updateInfo;
        return updateInfo;
    }

    /**
     * 判断是否存在新版本
     * 
     * @return 如果存在新版本返回true，否则返回false
     */
    public boolean hasNewVersion() 
    {
        String onlineVersion = updateInfo.getVersion();
        String currentVersion = "";
        try 
        {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // The installed versionName is what the online version string is matched against.
            currentVersion = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package is not found, currentVersion stays "" and any non-empty online
            // version counts as new.
            e.printStackTrace();
        }
        // This is plain string inequality, not an ordering: online "1.10" against installed "1.9"
        // gives true, and so does any online name that merely differs.
        return onlineVersion.equals(currentVersion) == false;
    }

    /**
     * 下载更新
     * 
     * @param url
     *            更新文件的下载地址
     * @param progressDialog
     *            显示下载进度的对话框
     * @param handler
     *            下载完成后用于回到UI线程的句柄
     */
    public void downloadUpdate(final String url,
            ProgressDialog progressDialog, Handler handler)
    {
        this.progressDialog = progressDialog;
        // The two numbers shown are the progress and maximum, both set below in whole kilobytes.
        this.progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
        this.handler = handler;

        // The HTTP request and file writing run on a new thread; only the handler post returns to
        // the caller's thread.
        new Thread() 
        {
            public void run() 
            {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;

                try 
                {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // The content length is cast to int and divided by 1024 for the dialog
                    // maximum: a 2,500,000-byte response gives a maximum of 2441. An unknown
                    // length is reported as -1, which gives a maximum of 0.
                    int length = (int) entity.getContentLength();
                    progressDialog.setMax(length / 1024);

                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) 
                    {
                        // Each download overwrites the same file name in StoragePaths.downloadDir,
                        // and installApk reads exactly this path.
                        File file = new File(StoragePaths.downloadDir, "Update.apk");
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int readSize = 0;
                        int progressSize = 0;
                        while ((readSize = is.read(buf)) != -1)
                        {
                            fileOutputStream.write(buf, 0, readSize);
                            progressSize += readSize;
                            // Progress is the running byte count in whole kilobytes: after 1500
                            // bytes the dialog shows 1.
                            progressDialog.setProgress(progressSize / 1024);
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) 
                    {
                        fileOutputStream.close();
                    }
                    // Reached only when the whole body was written; the catch blocks below close
                    // the dialog without installing.
                    onDownloadFinished();
                }
                catch (ClientProtocolException e) 
                {
                    e.printStackTrace();
                    progressDialog.cancel();
                }
                catch (IOException e) 
                {
                    e.printStackTrace();
                    progressDialog.cancel();
                }
            }
        }.start();
    }

    void onDownloadFinished() 
    {
        // Posting through the handler moves the dialog and activity start onto the handler's
        // thread.
        handler.post(new Runnable()
        {
            public void run() 
            {
                progressDialog.cancel();
                installApk();
            }
        });
    }

    void installApk()
    {
        File file = new File(StoragePaths.downloadDir, "Update.apk");
        // A download that is not this app, or is signed differently, is deleted and never shown to
        // the installer.
        if (!isSignedAsInstalledApp(file))
        {
            file.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW with the APK MIME type opens the system package installer on the file.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Returns true only if the archive parses, has at least one signature, has this app's package
     * name, and its signature array equals the installed app's.
     */
    private boolean isSignedAsInstalledApp(File apk)
    {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
                apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || archiveInfo.signatures.length == 0
                || !context.getPackageName().equals(archiveInfo.packageName))
        {
            return false;
        }
        try
        {
            PackageInfo installedInfo = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element with Signature.equals, so both the count
            // and the order of signatures must match.
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the installed package cannot be read, the archive is treated as not matching.
            e.printStackTrace();
            return false;
        }
    }
}
