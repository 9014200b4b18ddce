/*
 * Opens a pager over the image list passed in the intent and jumps to the passed position, or to
 * the first page when that extra is absent.
 */
package com.quanonia.wchathelper.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.quanonia.wchathelper.R;
import com.quanonia.wchathelper.adapter.ImagePagerAdapter;
import com.quanonia.wchathelper.bean.ImageItem;
import com.quanonia.wchathelper.image.ImageListFragment;

import java.util.ArrayList;

/**
 * Shows the pictures full screen, one a page, starting at the tapped one.
 */
public class ShowImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        // The list arrives serialized through the intent, which ImageItem's Serializable allows;
        // the cast is unchecked.
        ArrayList<ImageItem> images = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImageListFragment.EXTRA_IMAGE_SRC);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(this, images));
        pager.setCurrentItem(getIntent().getIntExtra(ImageListFragment.EXTRA_IMAGE_POSITION, 0));
    }
}
