/*
 * Shows the images found by ImageScanner in a grid and lets the user view, select, export, delete
 * or share them. onCreateView inflates and binds the views and starts the scan, and onViewCreated
 * then attaches the grid, back-button and menu listeners. When the scan finishes, the images list
 * is rebuilt and a new adapter is set. A tap opens the viewer, and a long press enters select mode
 * with a bottom popup menu. Selection lives in checkedStates, keyed by grid position. Every menu
 * action reads that map against the images list, and export and delete then hand the chosen items
 * to an AsyncTask that shows taskDialog while it runs.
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

import com.quanonia.wchathelper.Activity.ShowImage;
import com.quanonia.wchathelper.Activity.StoragePaths;
import com.quanonia.wchathelper.R;
import com.quanonia.wchathelper.Ui.CustomAlertDialog;
import com.quanonia.wchathelper.Ui.LoadingDialog;
import com.quanonia.wchathelper.adapter.ImageGridAdapter;
import com.quanonia.wchathelper.bean.FileInfo;
import com.quanonia.wchathelper.bean.ImageItem;
import com.quanonia.wchathelper.d.ImageListCallback;
import com.quanonia.wchathelper.f.FileCopier;
import com.quanonia.wchathelper.f.FriendShareHelper;
import com.quanonia.wchathelper.f.ImageScanner;
import com.quanonia.wchathelper.f.ReverseOrderComparator;
import com.quanonia.wchathelper.f.ShareHelper;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

public class ImageListFragment extends Fragment {
    /**
     * Static, so ids keep counting up across every instance of this fragment, while nameIds
     * belongs to one instance.
     */
    private static int nextImageId = 1;
    /**
     * Intent extra keys read by ShowImage: the whole image list and the tapped grid position.
     */
    public static String EXTRA_IMAGE_POSITION = "ImagePosition";
    public static String EXTRA_IMAGE_SRC = "ImageSrc";
    private GridView gridView;
    protected View gridItemView;
    /**
     * Display width in pixels, read once in onCreateView and passed to every adapter built in
     * loadImages.
     */
    private int screenWidth;

    private ImageGridAdapter imageAdapter;
    private List<ImageItem> images = new ArrayList<>();
    private TextView emptyText;
    /**
     * Maps an image name to the id it was first given, so a name seen again in a later scan keeps
     * the same index.
     */
    private Map<String, Integer> nameIds = new HashMap<>();
    /**
     * Selection keyed by grid position, not by image, so it is cleared whenever select mode ends
     * because positions shift once items are removed.
     */
    private HashMap<Integer, Boolean> checkedStates = new HashMap<>();

    private LoadingDialog loadingDialog;
    private LoadingDialog taskDialog = null;
    /**
     * True between a long press and the end of an action or the back button; it switches taps from
     * opening the viewer to toggling selection.
     */
    public boolean selectMode = false;

    protected PopupWindow menuPopup;
    protected View menuView; // 菜单部分的视图
    protected LinearLayout exportLayout, selectAllLayout,
            deleteLayout, shareFriendLayout, shareLayout;
    protected ImageView backButton;
    View rootView;
    /**
     * Set by both tasks to the size of images after their work, and returned as the task result.
     */
    int itemCount;

    protected ImageScanner scanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fragment_image, container, false);
        // Inflated without a parent, so the views are detached until used; menuView becomes the
        // content of the popup created on long press.
        gridItemView = getLayoutInflater(savedInstanceState).inflate(R.layout.grid_item_img, null);
        menuView = getLayoutInflater(savedInstanceState).inflate(R.layout.menu, null);
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm from the hosting activity's default display, so the fragment must already be
        // attached.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        bindViews();
        loadImages();
        return rootView;
    }



    private void bindViews(){
        gridView = (GridView) rootView.findViewById(R.id.asset_grid_img);
        emptyText = (TextView) rootView.findViewById(R.id.friend_txt);
        exportLayout = (LinearLayout) menuView.findViewById(R.id.menu_export);
        selectAllLayout = (LinearLayout) menuView.findViewById(R.id.menu_all_choose);
        deleteLayout = (LinearLayout) menuView.findViewById(R.id.menu_delete);
        shareFriendLayout = (LinearLayout) menuView.findViewById(R.id.menu_friend);
        shareLayout = (LinearLayout) menuView.findViewById(R.id.menu_share);
        // Looked up in the hosting activity's layout rather than rootView, so it works only when
        // the activity's content already holds this view.
        backButton = (ImageView) getActivity().findViewById(R.id.zhaopian_back);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
        bindMenuActions();
    }



    public void loadImages() {
        scanner = new ImageScanner(getActivity().getApplicationContext());
        // The anonymous callback's instance initializer runs while the callback is constructed,
        // which happens before loadImagesAsync is called, so the loading dialog is showing before
        // the scan starts.
        scanner.loadImagesAsync(new ImageListCallback() {
            {
                loadingDialog = new LoadingDialog(getContext());
                loadingDialog.show();
            }

            @Override
            public void onImagesLoaded(ArrayList<FileInfo> imageInfos) {
                String imgPath;
                ImageItem imageItem;
                long date;
                String dateStr;
                // Runs once the scanner reports. It replaces the whole list, so a second call to
                // loadImages does not duplicate items.
                loadingDialog.dismiss();
                images.clear();
                for (int i = 0; i < imageInfos.size(); i++) {
                    imgPath = imageInfos.get(i).getPath();
                    date = imageInfos.get(i).getModifiedTime();
                    dateStr = formatDate(date);
                    imageItem = new ImageItem(imgPath, dateStr);
                    images.add(imageItem);
                }
                // Sorting happens before ids are handed out, so new ids follow the sorted order.
                Collections.sort(images, new ReverseOrderComparator());
                ListIterator<ImageItem> iterator = images.listIterator();
                while (iterator.hasNext()) {
                    imageItem = iterator.next();
                    String name = imageItem.getName();
                    // Example on a fresh process: names a, b, a in sorted order get indexes 1, 2,
                    // 1. Because nextImageId is static and nameIds is not, a second fragment
                    // instance would then number the same names 3 and 4.
                    if (!nameIds.containsKey(name)) {
                        imageItem.setIndex(nextImageId);
                        nameIds.put(name, nextImageId);
                        nextImageId++;
                    } else {
                        imageItem.setIndex(nameIds.get(name));
                    }
                }
                // A new adapter is built on every load, sharing checkedStates and the images list
                // with this fragment.
                imageAdapter = new ImageGridAdapter(getContext(), images, gridView, checkedStates, screenWidth);
                gridView.setAdapter(imageAdapter);
                // The empty-state text shows only when the scan produced no images.
                if (images.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }
        });
    }

    private void bindListeners(){
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!selectMode) {
                    Intent intent = new Intent(getContext(), ShowImage.class);
                    // The whole list goes to ShowImage, which relies on the ArrayList created for
                    // images being Serializable.
                    intent.putExtra(EXTRA_IMAGE_SRC, (Serializable) images);
                    intent.putExtra(EXTRA_IMAGE_POSITION, position);
                    startActivity(intent);
                } else {
                    // In select mode, the tap flips the cell's checkbox and copies the new state
                    // into three places: the adapter's static map, the grid's own checked state
                    // and checkedStates, which the menu actions read.
                    ImageGridAdapter.ImageItemHolder holder = (ImageGridAdapter.ImageItemHolder) view.getTag();
                    holder.checkBox.toggle(); // 设置反选
                    ImageGridAdapter.getCheckStates().put(position, holder.checkBox.isChecked()); // 将CheckBox的选中状况记录下来
                    gridView.setItemChecked(position, holder.checkBox.isChecked());
                    checkedStates.put(position, holder.checkBox.isChecked());
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Disables the two activity views while selecting so they cannot be used until
                // select mode ends.
                setLayoutsClickable(false);

                selectMode = true;
                menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                menuPopup.setAnimationStyle(R.style.MyPopupShow);
                // The popup is anchored at the bottom of this fragment's root view.
                menuPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);

                imageAdapter.setEditMode(true);
                backButton.setVisibility(View.VISIBLE);
                // Turning long-click off stops a second long press from building another popup
                // while this one is open.
                gridView.setLongClickable(false);
                // Returning true consumes the long press, so no item click fires for the same
                // gesture.
                return true;
            }
        });
        // Leaves select mode and undoes each step of the long-press handler, then drops all
        // selections.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutsClickable(true);
                selectMode = false;
                imageAdapter.setEditMode(false);
                refreshAdapter();
                backButton.setVisibility(View.GONE);
                gridView.setLongClickable(true);
                checkedStates.clear();
                dismissPopup();
            }
        });
    }

    private void setLayoutsClickable(boolean state) {
        // Both views belong to the hosting activity, not to this fragment's layout.
        getActivity().findViewById(R.id.ll_shiping).setClickable(state);
        getActivity().findViewById(R.id.ll_qingli).setClickable(state);
    }

    private void dismissPopup() {
        menuPopup.dismiss();
    }


    /**
     * Sets the process-wide default time zone and the user.timezone property to Asia/Shanghai on
     * every call, then formats the date. For example, input 0 yields 1970年01月01日, because the
     * epoch is 08:00 that day in that zone.
     */
    public String formatDate(long inputDate) {
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(new Date(inputDate));
    }
    //更新适配器
    private void refreshAdapter() {
        imageAdapter.notifyDataSetChanged();
    }

    private void bindMenuActions() {
        exportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected items are gathered in list order by checking each position in
                // checkedStates; positions with no entry or with false are skipped.
                List<ImageItem> beSelectedImages = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    if (checkedStates.containsKey(i) && checkedStates.get(i)) {
                        beSelectedImages.add(images.get(i));
                    }
                }
                if(beSelectedImages.size() > 0) {
                    // The task runs on a background thread, while select mode is closed at once on
                    // the UI thread without waiting for the copy to finish.
                    new ImageListFragment.ExportTask().execute(new List[]{beSelectedImages});
                    selectMode = false;
                    imageAdapter.setEditMode(false);
                    checkedStates.clear();
                    refreshAdapter();
                    backButton.setVisibility(View.GONE);
                    dismissPopup();
                    gridView.setLongClickable(true);
                    setLayoutsClickable(true);
                }else {
                    // With nothing selected, only a toast appears and select mode stays open.
                    Toast.makeText(getContext(), "你未选中图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every position in all three selection stores, then redraws so the
                // checkboxes show it.
                for (int i = 0; i < images.size(); i++) {
                    ImageGridAdapter.getCheckStates().put(i, true);
                    gridView.setItemChecked(i, true);
                    checkedStates.put(i, true);
                }
                refreshAdapter();
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ImageItem> beSelectedImages = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    if (checkedStates.containsKey(i) && checkedStates.get(i)) {
                        beSelectedImages.add(images.get(i));
                    }
                }
                if (beSelectedImages.size() > 0) {
                    // The grid's list changes here, on the UI thread, before the refresh below.
                    images.removeAll(beSelectedImages);
                    // The files are deleted in the background after the list has already shrunk,
                    // so the grid no longer shows the removed items once the refresh below runs.
                    new DeleteTask().execute(new List[]{beSelectedImages});
                    selectMode = false;
                    imageAdapter.setEditMode(false);
                    refreshAdapter();
                    backButton.setVisibility(View.GONE);
                    dismissPopup();
                    gridView.setLongClickable(true);
                    checkedStates.clear();
                    setLayoutsClickable(true);
                } else {
                    Toast.makeText(getContext(), "你未选中图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Uri> files = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    if (checkedStates.containsKey(i) && checkedStates.get(i)) {
                        files.add(Uri.fromFile(new File(images.get(i).getPath())));
                    }
                }
                // Both share actions accept 1 to 9 files. With 10 selected, an alert appears and
                // select mode stays open so the user can deselect some.
                if(files.size() <= 0) {
                    Toast.makeText(getContext(), "你未选中图片", Toast.LENGTH_SHORT).show();
                }else if(files.size() > 9) {
                    new CustomAlertDialog(getContext())
                            .build()
                            .setMessage("最多只能分享九张图片")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }

                            })
                            .show();
                } else {
                    // After handing the URIs to the helper, the same reset as in the other actions
                    // ends select mode.
                    FriendShareHelper friendShareHelper = new FriendShareHelper(getContext());
                    friendShareHelper.shareToFriend(files);
                    selectMode = false;
                    imageAdapter.setEditMode(false);
                    refreshAdapter();
                    backButton.setVisibility(View.GONE);
                    dismissPopup();
                    gridView.setLongClickable(true);
                    checkedStates.clear();
                    setLayoutsClickable(true);
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Uri> files = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    if (checkedStates.containsKey(i) && checkedStates.get(i)) {
                        files.add(Uri.fromFile(new File(images.get(i).getPath())));
                    }
                }
                if(files.size() <= 0) {
                    Toast.makeText(getContext(), "你未选中图片", Toast.LENGTH_SHORT).show();
                }else if(files.size() > 9) {
                    new CustomAlertDialog(getContext())
                            .build()
                            .setMessage("最多只能分享九张图片")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }

                            })
                            .show();
                } else {
                    (new ShareHelper(getContext())).share(files);
                    selectMode = false;
                    imageAdapter.setEditMode(false);
                    refreshAdapter();
                    backButton.setVisibility(View.GONE);
                    gridView.setLongClickable(true);
                    checkedStates.clear();
                    dismissPopup();
                    setLayoutsClickable(true);
                }

            }
        });
    }

    /**
     * Raw AsyncTask. doInBackground copies the files off the UI thread, and onPostExecute shows
     * the result dialog and closes taskDialog on the UI thread.
     */
    private class ExportTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return exportImages((List<ImageItem>[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            showExportResult((Integer) object);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the background work starts; showExportResult
            // dismisses it.
            taskDialog = new LoadingDialog(getContext());
            taskDialog.show();
        }

        /**
         * Copies each selected file with a non-empty path into StoragePaths.exportDir, using a new
         * FileCopier for each file. The returned value is the size of images, not the number of
         * files copied.
         */
        protected Integer exportImages(List<ImageItem>... params) {

            for (ImageItem image : params[0]) {
                String path = image.getPath();
                if (!TextUtils.isEmpty(path)) {
                    (new FileCopier(getContext())).copyFileInto(path, StoragePaths.exportDir);
                }
            }
            itemCount = images.size();
            return itemCount;
        }

        protected void showExportResult(Integer result) {
            // The message is fixed text about the export folder; the result value plays no part in
            // it.
            super.onPostExecute(result);

            (new CustomAlertDialog(getContext()))
                    .build()
                    .setMessage("图片已导入SD卡的/WChatHelper/export/路径下")
                    .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }
                    )
                    .show();
            taskDialog.dismiss();
        }
    }

    /**
     * Raw AsyncTask with the same dialog handling as ExportTask, but its background work deletes
     * the files that were taken out of images before the task started.
     */
    class DeleteTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return deleteImages((List<ImageItem>[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            showDeleteResult((Integer) object);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskDialog = new LoadingDialog(getContext());
            taskDialog.show();
        }

        /**
         * Skips items with an empty path and deletes each remaining file on the background thread.
         */
        protected Integer deleteImages(List<ImageItem>... params) {
            for (ImageItem image : params[0]) {
                String path = image.getPath();
                // The item has left the list already. The return value of delete is ignored, so it
                // stays out of the list when the file stays on disk.
                if (!TextUtils.isEmpty(path)) {
                    (new File(path)).delete();
                }
            }
            itemCount = images.size();
            return itemCount;
        }

        protected void showDeleteResult(Integer result) {
            super.onPostExecute(result);
            // Redraws the grid from the already shortened list and sets the empty-state text, so
            // deleting every image shows the empty message.
            refreshAdapter();
            taskDialog.dismiss();
            if (images.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }
    }
}
