/*
 * Backs a ViewPager with one zoomable image page per ImageItem. instantiateItem inflates a page,
 * has Picasso load the item's file into its TouchImageView and adds the page to the container, and
 * destroyItem removes that same view again.
 */
package com.quanonia.wchathelper.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanonia.wchathelper.R;
import com.quanonia.wchathelper.Ui.TouchImageView;
import com.quanonia.wchathelper.bean.ImageItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private ArrayList<ImageItem> images;
    private Context context;

    public ImagePagerAdapter(Context context, ArrayList<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    //必须重写的方法
    @Override
    public int getCount() {
        // A null list gives zero pages rather than throwing.
        return images != null ? images.size() : 0;
    }

    //必须重写的方法
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page matches only its own
        // key.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.view, null);
        TouchImageView imageView = (TouchImageView) view.findViewById(R.id.image_view);
        Picasso.with(context).load(new File(images.get(position).getPath())).into(imageView);
        // The page goes into the container before it is returned, and destroyItem later removes
        // this same view.
        container.addView(view, 0);
        return view;
    }
}
