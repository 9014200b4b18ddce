package com.quanonia.wchathelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quanonia.wchathelper.Activity.MainActivity;
import com.quanonia.wchathelper.Activity.StoragePaths;
import com.quanonia.wchathelper.bean.ImageItem;
import com.quanonia.wchathelper.e.ServerConfig;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does, with its update check pointed at this machine, and makes the
 * messenger's files in Robolectric's external storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final long DAY = 24L * 60 * 60 * 1000;
    /** Noon in Shanghai on three days, newest first. */
    protected static final long DAY3 = 1700020800000L, DAY2 = DAY3 - DAY, DAY1 = DAY3 - 2 * DAY;

    protected File microMsg;
    protected MainActivity activity;

    @Before
    public void pointUpdateCheckAtThisMachine() throws Exception {
        // Nothing listens on port 1: the update check fails at once.
        setBaseUrl("http://127.0.0.1:1/");
        microMsg = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg");
        // StoragePaths keeps the first test's folder: empty it of earlier tests' exports.
        File[] exported = new File(StoragePaths.exportDir).listFiles();
        for (int i = 0; exported != null && i < exported.length; i++) {
            exported[i].delete();
        }
    }

    protected static void setBaseUrl(String url) throws Exception {
        Field baseUrl = ServerConfig.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        baseUrl.set(null, url);
    }

    protected MainActivity launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    /** Taps a tab and waits for its grid's scan to reply. */
    protected GridView openTab(int tabId, int gridId) throws Exception {
        activity.findViewById(tabId).performClick();
        idle();
        final GridView grid = (GridView) activity.findViewById(gridId);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    /** Taps an item of the bottom menu. */
    protected void menu(int id) {
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background threads finish and post back, for at most five seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** A user folder as UserDirFilter accepts it: a name over 20 characters. */
    protected File userDir(String name) {
        return new File(microMsg, name + "0123456789abcdef0123456789");
    }

    protected static File write(File file, int bytes, long modified) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 0; i < bytes; i++) {
            out.write(i);
        }
        out.close();
        file.setLastModified(modified);
        return file;
    }

    /** The fragment's own items, without the grid's headers. */
    protected static StickyGridHeadersBaseAdapter items(GridView grid) {
        return ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
    }

    protected static String path(GridView grid, int index) {
        return ((ImageItem) items(grid).getItem(index)).getPath();
    }

    protected static String headerTitle(GridView grid, int header) {
        return ((TextView) items(grid).getHeaderView(header, null, grid)).getText().toString();
    }

    /** The grid position of an item's cell: headers and their fillers take positions too. */
    private static int cell(GridView grid, int index) {
        Object item = items(grid).getItem(index);
        int position = 0;
        while (grid.getAdapter().getItem(position) != item) {
            position++;
        }
        return position;
    }

    protected static View cellView(GridView grid, int index) {
        return grid.getChildAt(cell(grid, index) - grid.getFirstVisiblePosition());
    }

    protected static void tap(GridView grid, int index) {
        grid.performItemClick(cellView(grid, index), cell(grid, index), 0);
        idle();
    }

    protected static void longPress(GridView grid, int index) {
        ((StickyGridHeadersGridView) grid).onItemLongClick(grid, cellView(grid, index), cell(grid, index), 0);
        idle();
    }
}
