/*
 * Shows the device's videos in a grid grouped by date and runs select-mode actions on them.
 * VideoScanner loads the files in the background, and its callback fills videos, numbers the date
 * sections and installs a new VideoGridAdapter. A long-click enters select mode and opens a bottom
 * popup menu to export, select all, delete or share. The back button leaves select mode. The
 * grid's click handler writes checkedStates, keyed by grid position, and every menu action reads
 * it by index into videos, so the two must stay aligned.
 */
package com.quanonia.wchathelper.image;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quanonia.wchathelper.R;
import com.quanonia.wchathelper.Activity.StoragePaths;
import com.quanonia.wchathelper.Ui.CustomAlertDialog;
import com.quanonia.wchathelper.Ui.LoadingDialog;
import com.quanonia.wchathelper.adapter.VideoGridAdapter;
import com.quanonia.wchathelper.bean.FileInfo;
import com.quanonia.wchathelper.bean.ImageItem;
import com.quanonia.wchathelper.d.VideoListCallback;
import com.quanonia.wchathelper.f.FileCopier;
import com.quanonia.wchathelper.f.ReverseOrderComparator;
import com.quanonia.wchathelper.f.ShareHelper;
import com.quanonia.wchathelper.f.VideoScanner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

public class VideoFragment extends Fragment {
    View rootView;
    protected ImageView backButton;
    private GridView gridView;
    PopupWindow menuPopup;
    protected LinearLayout menuExport;
    protected LinearLayout menuAllChoose;
    protected LinearLayout menuDelete;
    protected LinearLayout menuFriend;
    protected LinearLayout menuShare;
    protected VideoScanner videoLoader;
    protected View gridItemView;
    protected View menuView;
    /**
     * Set by both background tasks to videos.size() once their file work ends; the task result is
     * this same value.
     */
    int remainingCount;
    /**
     * Only the scan uses this dialog; the delete and export tasks share progressDialog instead.
     */
    private LoadingDialog loadingDialog;
    public List<ImageItem> videos = new ArrayList<>();
    /**
     * Static, so every VideoFragment instance and every reload draws from one counter, while
     * nameIndexes belongs to each instance; section numbers keep growing and are not reset to 1.
     */
    private static int nextIndex = 1;
    /**
     * Maps a formatted date string to the section number first given to it.
     */
    private Map<String, Integer> nameIndexes = new HashMap();
    private VideoGridAdapter videoAdapter;
    /**
     * The same map object is handed to the adapter, so marks made here are seen when rows are
     * drawn.
     */
    private HashMap<Integer, Boolean> checkedStates = new HashMap();
    private int screenWidth;
    private LoadingDialog progressDialog = null;
    private TextView emptyView;
    /**
     * Decides whether a grid click opens the video or toggles its checkbox.
     */
    protected boolean selectMode = false;

    public VideoFragment() {
    }

    /**
     * The screen width is read before loadVideos because the callback passes it to the adapter.
     * menuView must be inflated before initViews, which looks up the menu entries inside it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_fragment_video, container, false);
        this.emptyView = (TextView)this.rootView.findViewById(R.id.friend_txt_video);
        this.gridItemView = this.getLayoutInflater(savedInstanceState).inflate(R.layout.grid_item_video, null);
        this.menuView = this.getLayoutInflater(savedInstanceState).inflate(R.layout.menu, null);
        DisplayMetrics outMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        this.screenWidth = outMetrics.widthPixels;
        this.initViews();
        this.loadVideos();
        return this.rootView;
    }

    private void initViews() {
        this.gridView = (GridView)this.rootView.findViewById(R.id.video_grid);
        this.menuExport = (LinearLayout)this.menuView.findViewById(R.id.menu_export);
        this.menuAllChoose = (LinearLayout)this.menuView.findViewById(R.id.menu_all_choose);
        this.menuDelete = (LinearLayout)this.menuView.findViewById(R.id.menu_delete);
        this.menuFriend = (LinearLayout)this.menuView.findViewById(R.id.menu_friend);
        this.menuShare = (LinearLayout)this.menuView.findViewById(R.id.menu_share);
        // Found in the hosting activity's layout, not in rootView, so that layout must contain
        // shiping_back.
        this.backButton = (ImageView)this.getActivity().findViewById(R.id.shiping_back);
    }

    /**
     * Listeners are bound here, after onCreateView has filled gridView, backButton and the menu
     * fields they need.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.bindListeners();
        this.bindMenuListeners();
    }

    /**
     * A new VideoScanner is created on each call, so calling again rescans from scratch.
     */
    public void loadVideos() {
        this.videoLoader = new VideoScanner(this.getActivity().getApplicationContext());
        videoLoader.loadVideosAsync(new VideoListCallback() {
            {
                // This instance initializer runs when the callback object is built, before
                // loadVideosAsync receives it, so the dialog is up before the scan starts.
                VideoFragment.this.loadingDialog = new LoadingDialog(VideoFragment.this.getContext());
                VideoFragment.this.loadingDialog.show();
            }

            public void onVideosLoaded(ArrayList<FileInfo> videoList) {
                VideoFragment.this.loadingDialog.dismiss();
                // Cleared first so a second load replaces the list instead of appending to it.
                VideoFragment.this.videos.clear();

                for(int i = 0; i < videoList.size(); ++i) {
                    String path = videoList.get(i).getPath();
                    long time = videoList.get(i).getModifiedTime();
                    ImageItem item = new ImageItem(path, VideoFragment.this.formatDate(time));
                    VideoFragment.this.videos.add(item);
                }

                // Sorting comes before section numbering, so new numbers are handed out in sorted
                // order.
                Collections.sort(VideoFragment.this.videos, new ReverseOrderComparator());
                ListIterator<ImageItem> iterator = VideoFragment.this.videos.listIterator();

                // Items sharing the same date get the same section number
                while(iterator.hasNext()) {
                    ImageItem item = iterator.next();
                    String date = item.getDate();
                    // Example: with nextIndex at 1 and dates A, A, B in that order, the items get
                    // sections 1, 1 and 2, and nextIndex ends at 3.
                    if (!VideoFragment.this.nameIndexes.containsKey(date)) {
                        item.setSection(VideoFragment.nextIndex);
                        VideoFragment.this.nameIndexes.put(date, VideoFragment.nextIndex);
                        ++VideoFragment.nextIndex;
                    } else {
                        item.setSection(VideoFragment.this.nameIndexes.get(date));
                    }
                }

                // A fresh adapter is built on every load and shares videos, gridView and
                // checkedStates with this fragment.
                VideoFragment.this.videoAdapter = new VideoGridAdapter(VideoFragment.this.getContext(), VideoFragment.this.videos, VideoFragment.this.gridView, VideoFragment.this.checkedStates, VideoFragment.this.screenWidth);
                VideoFragment.this.gridView.setAdapter(VideoFragment.this.videoAdapter);
                if (VideoFragment.this.videos.size() == 0) {
                    VideoFragment.this.emptyView.setVisibility(View.VISIBLE);
                } else {
                    VideoFragment.this.emptyView.setVisibility(View.GONE);
                }

            }
        });
    }

    private void bindListeners() {
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // In select mode the new check state is written to three places: the adapter's map,
            // the GridView and checkedStates. The menu actions read only checkedStates.
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (!VideoFragment.this.selectMode) {
                    // Outside select mode, the video is handed to any app that can play video/mp4
                    // through a file URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String path = VideoFragment.this.videos.get(pos).getPath();
                    // The item path points at the thumbnail; the video has the same name with mp4
                    path = path.replaceAll("jpg$", "mp4");
                    System.out.println("视频路径a" + path);
                    intent.setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
                    VideoFragment.this.startActivity(intent);
                } else {
                    VideoGridAdapter.VideoItemHolder holder = (VideoGridAdapter.VideoItemHolder)view.getTag();
                    holder.checkBox.toggle();
                    VideoGridAdapter.getCheckStates().put(pos, holder.checkBox.isChecked());
                    VideoFragment.this.gridView.setItemChecked(pos, holder.checkBox.isChecked());
                    VideoFragment.this.checkedStates.put(pos, holder.checkBox.isChecked());
                }

            }
        });
        this.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Clicks on two activity views are turned off, and a new popup is built on each entry.
            // Turning off long-clicks stops a second popup from opening while one is shown.
            // Returning true consumes the event.
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                VideoFragment.this.setLayoutsClickable(false);
                VideoFragment.this.selectMode = true;
                VideoFragment.this.menuPopup = new PopupWindow(VideoFragment.this.menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                VideoFragment.this.menuPopup.setAnimationStyle(R.style.MyPopupShow);
                VideoFragment.this.menuPopup.showAtLocation(VideoFragment.this.getView(), Gravity.BOTTOM, 0, 0);
                VideoFragment.this.videoAdapter.setEditMode(true);
                VideoFragment.this.backButton.setVisibility(View.VISIBLE);
                VideoFragment.this.gridView.setLongClickable(false);
                return true;
            }
        });
        // Reverses each step of the long-click handler and forgets all checks. dismissMenu relies
        // on menuPopup, which only the long-click handler assigns.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoFragment.this.setLayoutsClickable(true);
                VideoFragment.this.selectMode = false;
                VideoFragment.this.videoAdapter.setEditMode(false);
                VideoFragment.this.refreshGrid();
                VideoFragment.this.backButton.setVisibility(View.GONE);
                VideoFragment.this.gridView.setLongClickable(true);
                VideoFragment.this.checkedStates.clear();
                VideoFragment.this.dismissMenu();
            }
        });
    }

    /**
     * Turns clicks on two views in the activity layout on or off so they cannot be used while
     * select mode is active.
     */
    private void setLayoutsClickable(boolean isClickable) {
        this.getActivity().findViewById(R.id.ll_tupian).setClickable(isClickable);
        this.getActivity().findViewById(R.id.ll_qingli).setClickable(isClickable);
    }

    private void dismissMenu() {
        this.menuPopup.dismiss();
    }

    /**
     * Each call sets the process-wide default time zone and the user.timezone property to
     * Asia/Shanghai, so later date code anywhere in the app sees that zone. The pattern keeps only
     * year, month and day. For example, times of 23:30 and 00:30 the next day in that zone give
     * different strings and land in different sections.
     */
    public String formatDate(long time) {
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(new Date(time));
    }

    private void refreshGrid() {
        this.videoAdapter.notifyDataSetChanged();
    }

    private void bindMenuListeners() {
        // If nothing is checked, a toast is shown and select mode stays on. Otherwise ExportTask
        // starts and select mode is left at once, without waiting for the copies to finish.
        this.menuExport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                List toExport = new ArrayList();

                for(int i = 0; i < VideoFragment.this.videos.size(); ++i) {
                    // containsKey is tested first because get returns null for a position never
                    // touched, and unboxing that null would throw.
                    if (VideoFragment.this.checkedStates.containsKey(i) && VideoFragment.this.checkedStates.get(i)) {
                        toExport.add(VideoFragment.this.videos.get(i));
                    }
                }

                if (toExport.size() == 0) {
                    Toast.makeText(VideoFragment.this.getContext(), "你未选中视频", Toast.LENGTH_SHORT).show();
                } else {
                    // The list is wrapped in an array to fit the varargs signature; the task reads
                    // only param[0].
                    new VideoFragment.ExportTask().execute(new List[]{toExport});
                    VideoFragment.this.selectMode = false;
                    VideoFragment.this.videoAdapter.setEditMode(false);
                    VideoFragment.this.checkedStates.clear();
                    VideoFragment.this.refreshGrid();
                    VideoFragment.this.backButton.setVisibility(View.GONE);
                    VideoFragment.this.gridView.setLongClickable(true);
                    VideoFragment.this.dismissMenu();
                    VideoFragment.this.setLayoutsClickable(true);
                }

            }
        });
        // Marks every position in all three stores but stays in select mode, so the user can still
        // pick an action.
        this.menuAllChoose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for(int i = 0; i < VideoFragment.this.videos.size(); ++i) {
                    VideoGridAdapter.getCheckStates().put(i, true);
                    VideoFragment.this.gridView.setItemChecked(i, true);
                    VideoFragment.this.checkedStates.put(i, true);
                }

                VideoFragment.this.refreshGrid();
            }
        });
        // Collects the checked items the same way as export, then removes them from videos before
        // the files are deleted.
        this.menuDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                List toRemove = new ArrayList();

                for(int i = 0; i < VideoFragment.this.videos.size(); ++i) {
                    if (VideoFragment.this.checkedStates.containsKey(i) && VideoFragment.this.checkedStates.get(i)) {
                        toRemove.add(VideoFragment.this.videos.get(i));
                    }
                }

                if (toRemove.size() == 0) {
                    Toast.makeText(VideoFragment.this.getContext(), "你未选中视频", Toast.LENGTH_SHORT).show();
                } else {
                    // The task holds item references rather than positions, so clearing
                    // checkedStates below does not change what gets deleted. The grid's list
                    // changes here, on the UI thread, before the refresh below.
                    VideoFragment.this.videos.removeAll(toRemove);
                    new VideoFragment.DeleteTask().execute(new List[]{toRemove});
                    VideoFragment.this.selectMode = false;
                    VideoFragment.this.videoAdapter.setEditMode(false);
                    VideoFragment.this.refreshGrid();
                    VideoFragment.this.backButton.setVisibility(View.GONE);
                    VideoFragment.this.gridView.setLongClickable(true);
                    VideoFragment.this.checkedStates.clear();
                    VideoFragment.this.dismissMenu();
                    // The empty view is set here at once and set again in DeleteTask's
                    // showDeleteResult after the files are gone.
                    if (VideoFragment.this.videos.size() > 0) {
                        VideoFragment.this.emptyView.setVisibility(View.GONE);
                    } else {
                        VideoFragment.this.emptyView.setVisibility(View.VISIBLE);
                    }

                    VideoFragment.this.setLayoutsClickable(true);
                }

            }
        });
        // The friend entry is hidden and gets no listener.
        this.menuFriend.setVisibility(View.GONE);
        // Builds one file URI per checked video and passes the whole list to ShareHelper in a
        // single call. Select mode ends only when at least one video was checked.
        this.menuShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ArrayList<Uri> fileList = new ArrayList();

                for(int i = 0; i < VideoFragment.this.videos.size(); ++i) {
                    if (VideoFragment.this.checkedStates.containsKey(i) && VideoFragment.this.checkedStates.get(i)) {
                        String videoPath = VideoFragment.this.videos.get(i).getPath();
                        // Only the final "jpg" is swapped. For example, "/x/jpg_1.jpg" becomes
                        // "/x/jpg_1.mp4".
                        videoPath = videoPath.replaceAll("jpg$", "mp4");
                        fileList.add(Uri.fromFile(new File(videoPath)));
                    }
                }

                if (fileList.size() == 0) {
                    Toast.makeText(VideoFragment.this.getContext(), "你未选中视频", Toast.LENGTH_SHORT).show();
                } else {
                    new ShareHelper(VideoFragment.this.getContext()).shareFiles(fileList);
                    VideoFragment.this.selectMode = false;
                    VideoFragment.this.videoAdapter.setEditMode(false);
                    VideoFragment.this.refreshGrid();
                    VideoFragment.this.backButton.setVisibility(View.GONE);
                    VideoFragment.this.gridView.setLongClickable(true);
                    VideoFragment.this.checkedStates.clear();
                    VideoFragment.this.dismissMenu();
                    VideoFragment.this.setLayoutsClickable(true);
                }

            }
        });
    }

    /**
     * Deletes the .mp4 file of each selected video, which has left videos already, then refreshes
     * the grid in onPostExecute.
     */
    class DeleteTask extends AsyncTask<List<ImageItem>, Integer, Integer> {

        /**
         * Runs on the UI thread before doInBackground. It writes the same progressDialog field
         * that ExportTask uses, and showDeleteResult dismisses whatever that field holds when it
         * runs.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(getContext());
            progressDialog.show();
        }

        protected Integer doInBackground(List<ImageItem>... param) {
            return deleteVideos(param);
        }

        protected void onPostExecute(Integer result) {
            showDeleteResult(result);
        }

        /**
         * Runs on the background thread. The boolean from File.delete is not checked, so an item
         * whose file stays on disk is still gone from videos. The count it returns already leaves
         * out the removed items.
         */
        protected Integer deleteVideos(List<ImageItem>... param) {
            List<ImageItem> paths = param[0];
            Iterator<ImageItem> iterator = paths.iterator();

            while(iterator.hasNext()) {
                ImageItem item = iterator.next();
                String path = item.getPath();
                path = path.replaceAll("jpg$", "mp4");
                // replaceAll on a non-null path cannot give null, so this test only skips items
                // whose path is the empty string.
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    file.delete();
                }
            }

            remainingCount = videos.size();
            return remainingCount;
        }

        /**
         * Called from onPostExecute on the UI thread. The grid is refreshed again here, after the
         * background deletes are done.
         */
        protected void showDeleteResult(Integer result) {
            super.onPostExecute(result);
            VideoFragment.this.refreshGrid();
            progressDialog.dismiss();
            if (VideoFragment.this.videos.size() == 0) {
                VideoFragment.this.emptyView.setVisibility(View.VISIBLE);
            } else {
                VideoFragment.this.emptyView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Copies each selected item's mp4 file into StoragePaths.exportDir with FileCopier on a
     * background thread, then reports the result in a dialog.
     */
    private class ExportTask extends AsyncTask<List<ImageItem>, Integer, Integer> {

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(getContext());
            progressDialog.show();
        }

        protected Integer doInBackground(List<ImageItem>... param) {
            return exportVideos(param);
        }

        protected void onPostExecute(Integer result) {
            showExportResult(result);
        }

        protected Integer exportVideos(List<ImageItem>... param) {
            List<ImageItem> paths = param[0];
            Iterator<ImageItem> iterator = paths.iterator();

            while(iterator.hasNext()) {
                ImageItem item = iterator.next();
                // The path is rewritten to the mp4 the same way as in the click handler, so the
                // video is exported rather than its thumbnail.
                String path = item.getPath().replaceAll("jpg$", "mp4");
                System.out.println("删除" + path);
                if (!TextUtils.isEmpty(path)) {
                    // A new FileCopier is built for each item, each with the fragment's context.
                    FileCopier copier = new FileCopier(VideoFragment.this.getContext());
                    copier.copyFileInto(path, StoragePaths.exportDir);
                }
            }

            remainingCount = videos.size();
            return remainingCount;
        }

        /**
         * The dialog's button handler has an empty body. The dialog is shown before the progress
         * dialog is dismissed.
         */
        protected void showExportResult(Integer result) {
            super.onPostExecute(result);
            (new CustomAlertDialog(VideoFragment.this.getContext())).build().setMessage("图片已导入SD的/WChatHelper/export/路径下").setPositiveButton("确定", new View.OnClickListener() {
                public void onClick(View v) {
                }
            }).show();
            progressDialog.dismiss();
        }
    }
}
