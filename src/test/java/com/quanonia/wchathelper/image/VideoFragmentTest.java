/*
 * Drives the videos tab the same way: each test writes mp4 files with same-named jpg thumbnails
 * under two users' video folders, opens the tab, acts on the grid and checks the adapter, started
 * intents, dialogs, toasts and files. The grid shows thumbnail paths, while playing, exporting,
 * deleting and sharing act on the mp4 beside each thumbnail. Tests therefore check the grid
 * through thumbnail() and everything else through the video files.
 */
package com.quanonia.wchathelper.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.quanonia.wchathelper.Activity.StoragePaths;
import com.quanonia.wchathelper.AppTestBase;
import com.quanonia.wchathelper.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The videos tab: list, play, select, export, delete and share.
 */
public class VideoFragmentTest extends AppTestBase {
    /**
     * These are the three videos the grid should list; v1 and v3 share the newest day, and v2 is
     * alone on the oldest.
     */
    private File v1, v2, v3;
    /**
     * Grid of the open videos tab, set by open.
     */
    private GridView grid;

    @Before
    public void makeVideos() throws Exception {
        File alice = new File(userDir("alice"), "video");
        File bob = new File(userDir("bob"), "video");
        // No DAY2 video is made, so only two headers appear; the zero-byte mp4 and the text file
        // must stay out of the list.
        v1 = video(alice, "v1", 10, DAY3);
        v2 = video(alice, "v2", 20, DAY1);
        v3 = video(bob, "v3", 30, DAY3);
        write(new File(alice, "empty.mp4"), 0, DAY3);
        write(new File(alice, "notes.txt"), 5, DAY3);
    }

    @Test
    public void listsTheVideosByDayWithTheirThumbnails() throws Exception {
        open();
        assertEquals(3, items(grid).getCount());
        assertEquals(2, items(grid).getNumHeaders());
        assertEquals("2023年11月15日", headerTitle(grid, 0));
        assertEquals("2023年11月13日", headerTitle(grid, 1));
        // Cells show the jpg beside each video; v1 and v3 share a day, so their order is compared
        // as a set.
        assertEquals(new HashSet<>(Arrays.asList(thumbnail(v1), thumbnail(v3))),
                new HashSet<>(Arrays.asList(path(grid, 0), path(grid, 1))));
        assertEquals(thumbnail(v2), path(grid, 2));
        assertEquals(View.GONE, activity.findViewById(R.id.friend_txt_video).getVisibility());
    }

    @Test
    public void showsTheEmptyTextWithoutVideos() throws Exception {
        // Only the mp4 files go; their thumbnails and the empty mp4 remain, yet the empty text
        // shows, so a thumbnail on its own is not listed as a video.
        v1.delete();
        v2.delete();
        v3.delete();
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.friend_txt_video).getVisibility());
    }

    @Test
    public void aTapPlaysTheVideo() throws Exception {
        open();
        // Index 2 is v2; playback gets the mp4 file URI with type video/mp4, not the thumbnail
        // path.
        tap(grid, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("file", intent.getData().getScheme());
        assertEquals(v2.getPath(), intent.getData().getPath());
        assertEquals("video/mp4", intent.getType());
    }

    @Test
    public void selectModeTicksAndBackLeavesIt() throws Exception {
        open();
        longPress(grid, 0);
        // Unlike the pictures tab, the popup hides the share-to-moments item for videos.
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(View.GONE, shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_friend).getVisibility());
        View back = activity.findViewById(R.id.shiping_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, checkBox(0).getVisibility());
        tap(grid, 1);
        assertTrue(checkBox(1).isChecked());
        tap(grid, 1);
        assertFalse(checkBox(1).isChecked());
        menu(R.id.menu_all_choose);
        for (int i = 0; i < 3; i++) {
            assertTrue(checkBox(i).isChecked());
        }
        // Leaving select mode hides the boxes and clears the ticks that all-choose set.
        back.performClick();
        idle();
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.GONE, checkBox(0).getVisibility());
        assertFalse(checkBox(0).isChecked());
    }

    @Test
    public void exportCopiesTheTickedVideos() throws Exception {
        open();
        longPress(grid, 0);
        menu(R.id.menu_export);
        assertEquals("你未选中视频", ShadowToast.getTextOfLatestToast());

        // Only v2.mp4 reaches the export folder, with the same bytes; its thumbnail is not copied.
        tap(grid, 2);
        menu(R.id.menu_export);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertArrayEquals(new String[] {"v2.mp4"}, new File(StoragePaths.exportDir).list());
        assertArrayEquals(Files.readAllBytes(v2.toPath()),
                Files.readAllBytes(new File(StoragePaths.exportDir, "v2.mp4").toPath()));
    }

    @Test
    public void deleteRemovesTheTickedVideos() throws Exception {
        open();
        longPress(grid, 0);
        tap(grid, 2);
        menu(R.id.menu_delete);
        // The test waits on the file itself, then expects the grid to have dropped to two.
        waitFor(() -> !v2.exists());
        assertEquals(2, items(grid).getCount());
        assertTrue(v1.exists() && v3.exists());
    }

    @Test
    public void shareSendsTheTickedVideos() throws Exception {
        open();
        longPress(grid, 0);
        // Sharing one ticked video sends its mp4 URI inside a chooser, not the thumbnail.
        tap(grid, 2);
        menu(R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(v2)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Writes a one-byte jpg thumbnail with the same stem and time as the video, then the video
     * itself, and returns the mp4 so tests can delete or compare it.
     */
    private static File video(File dir, String name, int bytes, long modified) throws Exception {
        write(new File(dir, name + ".jpg"), 1, modified);
        return write(new File(dir, name + ".mp4"), bytes, modified);
    }

    /**
     * Maps a video to the thumbnail path the grid shows, for example .../v2.mp4 to .../v2.jpg.
     */
    private static String thumbnail(File video) {
        return video.getPath().replace(".mp4", ".jpg");
    }

    /**
     * Launches the activity, opens the videos tab and keeps its grid.
     */
    private void open() throws Exception {
        launch();
        grid = openTab(R.id.ll_shiping, R.id.video_grid);
    }

    private CheckBox checkBox(int index) {
        // Here video_checkbox serves both the visibility checks and the tick checks.
        return (CheckBox) cellView(grid, index).findViewById(R.id.video_checkbox);
    }
}
