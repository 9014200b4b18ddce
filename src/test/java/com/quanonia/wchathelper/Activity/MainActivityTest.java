/*
 * Starts the activity and checks that the container holds the clean fragment first. It then checks
 * that each tab tap swaps in that tab's own fragment, ending back on the clean tab.
 */
package com.quanonia.wchathelper.Activity;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.quanonia.wchathelper.AppTestBase;
import com.quanonia.wchathelper.R;
import com.quanonia.wchathelper.image.CleanFragment;
import com.quanonia.wchathelper.image.ImageListFragment;
import com.quanonia.wchathelper.image.VideoFragment;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void showsTheCleanTabFirstAndEachTabItsFragment() {
        MainActivity activity = launch();
        assertTrue(shown(activity) instanceof CleanFragment);
        activity.findViewById(R.id.ll_tupian).performClick();
        // The tap only schedules the fragment transaction; idling the main looper lets it run
        // before the container is read.
        idle();
        assertTrue(shown(activity) instanceof ImageListFragment);
        activity.findViewById(R.id.ll_shiping).performClick();
        idle();
        assertTrue(shown(activity) instanceof VideoFragment);
        activity.findViewById(R.id.ll_qingli).performClick();
        idle();
        assertTrue(shown(activity) instanceof CleanFragment);
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
