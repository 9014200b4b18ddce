/*
 * Feeds a sticky-header grid of video thumbnails from a list of ImageItem, grouping cells under
 * headers by each item's header id. getView reuses or inflates a cell and fixes its height at a
 * third of the screen width. It shows the checkbox only in edit mode, sets it from the caller's
 * checkedItems map and has Picasso load the item's file into the thumbnail. setEditMode stores the
 * flag and asks the grid to rebind. A static checkStates map, seeded false per position, is shared
 * by all instances and replaced on each construction.
 */
package com.quanonia.wchathelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quanonia.wchathelper.R;
import com.quanonia.wchathelper.Ui.MyImageView;
import com.quanonia.wchathelper.bean.ImageItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private List<ImageItem> items;
    private LayoutInflater inflater;
    protected Context context;
    protected GridView gridView;
    private int screenWidth;

    private boolean editMode = false;
    /**
     * The constructor swaps this for the caller's map. Keys are positions, and absent keys read as
     * unchecked.
     */
    private Map<Integer, Boolean> checkedItems = new HashMap<>();
    /**
     * Static and separate from ImageGridAdapter's map; the latest constructor call decides its
     * contents for every instance.
     */
    private static HashMap<Integer, Boolean> checkStates;

    public VideoGridAdapter(Context context, List<ImageItem> items, GridView gridView, Map<Integer, Boolean> checkedItems, int screenWidth) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.gridView = gridView;
        this.checkedItems = checkedItems;
        this.screenWidth = screenWidth;
        this.checkStates = new HashMap<>();
        initCheckStates();

    }

    public void setEditMode(boolean editMode){
        this.editMode = editMode;
        // Triggers getView for the visible cells, so the checkboxes show or hide at once.
        this.notifyDataSetChanged();
    }

    /**
     * Seeds false for positions 0 through items.size()-1, so with 4 items the map holds keys 0 to
     * 3.
     */
    private void initCheckStates(){
        for(int i = 0; i < items.size(); i++){
            checkStates.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoItemHolder videoHolder;
        // On the inflation path the views are cached in a holder set as the tag, and recycled
        // cells take the holder back from the tag.
        if(convertView == null){
            videoHolder = new VideoItemHolder();
            convertView = inflater.inflate(R.layout.grid_item_video, null);
            videoHolder.image = (MyImageView) convertView.findViewById(R.id.grid_item_video);
            videoHolder.checkBox = (CheckBox) convertView.findViewById(R.id.video_checkbox);
            convertView.setTag(videoHolder);

            ViewGroup.LayoutParams params = videoHolder.image.getLayoutParams();
            // Set only when a cell is inflated. A screenWidth of 900 gives 300 px, and recycled
            // cells keep their height.
            params.height = screenWidth/3;
            videoHolder.image.setLayoutParams(params);
        }else{
            videoHolder = (VideoItemHolder) convertView.getTag();
        }

        // Here the checkbox itself is hidden rather than a container. It is set on every bind
        // because recycled cells keep their last visibility.
        if(editMode){
            videoHolder.checkBox.setVisibility(View.VISIBLE);
        }
        else{
            videoHolder.checkBox.setVisibility(View.GONE);
        }

        // Null-checked to avoid unboxing a missing key.
        if(checkStates.get(position) == null){
            videoHolder.checkBox.setChecked(false);
        }
        else{
            videoHolder.checkBox.setChecked(checkStates.get(position));
        }

        // The caller's map decides the final state because it is applied after checkStates.
        videoHolder.checkBox.setChecked(checkedItems.get(position) == null? false:checkedItems.get(position));

        String path;
        // A null list, or a position past its end, loads the fixed name below instead of an item
        // path.
        if (items != null && items.size() > position) {
            path = items.get(position).getPath();
        } else {
            path = "camera_default";
        }
        Picasso.with(context).load(new File(path)).into(videoHolder.image);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent items with equal header ids share one header.
        return items.get(position).getHeaderId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        VideoHeaderHolder headerHolder;
        if (convertView == null) {
            headerHolder = new VideoHeaderHolder();
            convertView = inflater.inflate(R.layout.header, parent, false);
            headerHolder.title = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (VideoHeaderHolder) convertView.getTag();
        }
        // With no items the title is hidden instead of reading position.
        if (items.size() > 0) {
            headerHolder.title.setText(items.get(position).getHeaderTitle());
        } else {
            headerHolder.title.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Returns the live static map, which every instance shares.
     */
    public static HashMap<Integer, Boolean> getCheckStates(){
        return checkStates;
    }

    /**
     * Cached per cell as the view tag.
     */
    public static class VideoItemHolder {
        public MyImageView image;
        public CheckBox checkBox;
    }

    public static class VideoHeaderHolder {
        public TextView title;
    }
}
