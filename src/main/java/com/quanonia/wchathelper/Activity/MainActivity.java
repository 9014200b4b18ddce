/*
 * Sets up the main screen. It creates the app's export and download folders, wires three tab views
 * to three fragments that take turns in one container, shows the clean fragment first and starts
 * an update check. The check runs AppUpdater on a new thread and returns to the UI thread only
 * when hasNewVersion reports true. There it opens a one-button dialog, and that button starts the
 * download with a horizontal progress dialog.
 */
package com.quanonia.wchathelper.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quanonia.wchathelper.R;
import com.quanonia.wchathelper.Ui.CustomAlertDialog;
import com.quanonia.wchathelper.bean.ScanResult;
import com.quanonia.wchathelper.e.AppUpdater;
import com.quanonia.wchathelper.image.CleanFragment;
import com.quanonia.wchathelper.image.ImageListFragment;
import com.quanonia.wchathelper.image.VideoFragment;

import java.io.File;

/**
 * The start: three tabs, clean, pictures and videos, over one fragment container, and the update
 * check.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // FileCopier and AppUpdater write into these but make neither.
        new File(StoragePaths.exportDir).mkdirs();
        new File(StoragePaths.downloadDir).mkdirs();

        // The clean fragment is kept in a local so the same instance serves both its tab and the
        // first screen. Each tab reuses its one fragment instance on every tap.
        Fragment cleanFragment = new CleanFragment();
        bindTab(R.id.ll_qingli, cleanFragment);
        bindTab(R.id.ll_tupian, new ImageListFragment());
        bindTab(R.id.ll_shiping, new VideoFragment());
        showFragment(cleanFragment);
        checkUpdate();
    }

    private void bindTab(int tabId, final Fragment fragment) {
        findViewById(tabId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(fragment);
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment the container held, so only one tab's fragment is
        // attached at a time. commit only schedules the change, which is why the tests idle the
        // looper before reading the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Asks the server on a background thread. A failed or short reply is only printed.
     */
    private void checkUpdate() {
        final AppUpdater updater = new AppUpdater(this);
        new Thread() {
            public void run() {
                try {
                    // fetchUpdateInfo does network work, so it stays on this thread; any exception
                    // ends the thread with only a printed trace.
                    final ScanResult updateInfo = updater.fetchUpdateInfo();
                    if (updater.hasNewVersion()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                offerUpdate(updater, updateInfo);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void offerUpdate(final AppUpdater updater, final ScanResult updateInfo) {
        new CustomAlertDialog(this)
                .build()
                .setMessage(updateInfo.getDescription())
                .setPositiveButton("更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.show();
                        // new Handler() is created here on the UI thread, so it is bound to the
                        // main looper and the download can post back to it.
                        updater.downloadUpdate(updateInfo.getDownloadUrl(), progressDialog, new Handler());
                    }
                })
                .show();
    }
}
