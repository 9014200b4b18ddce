/*
 * Feeds a sticky-header grid of image thumbnails from a list of ImageItem, one cell per item and
 * one header for each run of items that share a header id. getView inflates or reuses a cell and
 * sizes it to a third of the screen width. It shows or hides the cell's checkbox container by the
 * edit-mode flag, sets the box from the caller's checkedItems map and has Picasso load the item's
 * file. setEditMode flips that flag and redraws the cells. A static checkStates map, seeded false
 * for each position, is replaced by each new adapter and exposed through getCheckStates.
 */
package com.quanonia.wchathelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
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

public class ImageGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private List<ImageItem> items;
    private LayoutInflater inflater;
    protected Context context;
    protected GridView gridView;
    private int screenWidth;

    private boolean editMode = false;
    /**
     * The constructor replaces this with the caller's map reference, so the caller and this
     * adapter read the same entries. Keys are grid positions, and a missing key counts as
     * unchecked.
     */
    private Map<Integer, Boolean> checkedItems = new HashMap<>();
    /**
     * Static, so every instance and getCheckStates share one map, and each constructor call swaps
     * in a new map keyed by position.
     */
    private static HashMap<Integer, Boolean> checkStates;
    /**
     * Holds the holder of the cell that getView bound most recently. Each call overwrites it, so
     * it only describes the current call's cell.
     */
    private ImageItemHolder currentHolder;

    public ImageGridAdapter(Context context, List<ImageItem> items, GridView gridView, Map<Integer, Boolean> checkedItems, int screenWidth) {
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
        // notifyDataSetChanged makes the grid call getView again for the visible cells, and that
        // is how the checkbox containers appear or disappear.
        this.notifyDataSetChanged();
    }

    /**
     * Puts false for positions 0 to items.size()-1, so a 3-item list gives {0=false, 1=false,
     * 2=false}. Positions added to items later have no key, and getView treats them as unchecked.
     */
    private void initCheckStates(){
        for(int i = 0; i < items.size(); i++){
            checkStates.put(i, false);
        }
    }

    //返回数据item的数量
    @Override
    public int getCount() {
        return items.size();
    }
    //返回指定的item
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    //返回item的id
    @Override
    public long getItemId(int position) {
        // Ids follow position, not item identity.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null convertView means there is no cell to recycle, so the layout is inflated and its
        // views are cached in a holder stored as the tag. The else branch reads that holder back.
        if(convertView == null){
            currentHolder = new ImageItemHolder();
            convertView = inflater.inflate(R.layout.grid_item_img, null);
            currentHolder.image = (MyImageView) convertView.findViewById(R.id.grid_item);
            currentHolder.checkBoxContainer = (FrameLayout) convertView.findViewById(R.id.show_img_checkbox);
            currentHolder.checkBox = (CheckBox) convertView.findViewById(R.id.img_checkbox);
            convertView.setTag(currentHolder);

            ViewGroup.LayoutParams params = currentHolder.image.getLayoutParams();
            // Integer division, so a screenWidth of 1000 gives 333 px cells. This is set only on
            // inflation, and recycled views keep it.
            params.height = screenWidth/3;
            currentHolder.image.setLayoutParams(params);
        } else{
            currentHolder = (ImageItemHolder) convertView.getTag();
        }

        // This runs on every bind because a recycled cell may still carry the visibility from its
        // previous position.
        if(editMode){
            currentHolder.checkBoxContainer.setVisibility(View.VISIBLE);
        }
        else{
            currentHolder.checkBoxContainer.setVisibility(View.GONE);
        }

        // A missing key counts as unchecked, so unboxing null cannot throw.
        if(checkStates.get(position) == null){
            currentHolder.checkBox.setChecked(false);
        }
        else{
            currentHolder.checkBox.setChecked(checkStates.get(position));
        }
        // This is applied last, so the caller's checkedItems decides the box's final state.
        currentHolder.checkBox.setChecked(checkedItems.get(position) == null? false:checkedItems.get(position));
        String path;
        // When items is null or has no entry at position, Picasso is pointed at the fixed relative
        // name below instead of an item path.
        if (items != null && items.size() > position) {
            path = items.get(position).getPath();
        } else {
            path = "camera_default";
        }
        Picasso.with(context).load(new File(path)).into(currentHolder.image);
        return convertView;
    }

    // 得到头部ID
    @Override
    public long getHeaderId(int position) {
        // Consecutive items that return the same header id share one header, and the title comes
        // from the item at the given position.
        return items.get(position).getHeaderId();
    }

    // 得到头部View
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ImageHeaderHolder headerHolder;
        if (convertView == null) {
            headerHolder = new ImageHeaderHolder();
            convertView = inflater.inflate(R.layout.header, parent, false);
            headerHolder.title = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (ImageHeaderHolder) convertView.getTag();
        }

        // An empty list hides the title instead of reading items.get(position).
        if (items.size() > 0) {
            headerHolder.title.setText(items.get(position).getHeaderTitle());
        } else {
            headerHolder.title.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Returns the static map that the most recently constructed adapter filled.
     */
    public static HashMap<Integer, Boolean> getCheckStates(){
        return checkStates;
    }

    /**
     * View holder cached as each cell's tag, so rebinding skips the findViewById lookups.
     */
    public static class ImageItemHolder {
        public MyImageView image;
        public FrameLayout checkBoxContainer;
        public CheckBox checkBox;
    }

    public static class ImageHeaderHolder {
        public TextView title;
    }

}
