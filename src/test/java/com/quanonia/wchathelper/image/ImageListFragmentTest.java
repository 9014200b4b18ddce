/*
 * Drives the pictures tab end to end through the launched activity. Each test writes files under
 * two users' image folders, opens the tab to get its grid, acts through tap, longPress and menu,
 * and then checks the grid adapter, the started intents, dialogs and toasts, and the files on
 * disk. open and reopen reassign the shared grid field, so every check reads the grid from the
 * latest opening. Each test enters select mode with a long press before it ticks cells or uses the
 * menu.
 */
package com.quanonia.wchathelper.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.quanonia.wchathelper.Activity.ShowImage;
import com.quanonia.wchathelper.Activity.StoragePaths;
import com.quanonia.wchathelper.AppTestBase;
import com.quanonia.wchathelper.R;
import com.quanonia.wchathelper.bean.ImageItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The pictures tab: list, view, select, export, delete, share and share to moments.
 */
public class ImageListFragmentTest extends AppTestBase {
    /**
     * These are the pictures the tests expect in the grid; the zero-byte and text files made
     * beside them are left unnamed because no test finds them listed.
     */
    private File a1, a2, b1, b2;
    /**
     * Grid of the currently open pictures tab; open and reopen replace it, so a reference taken
     * before a reopen must not be used after it.
     */
    private GridView grid;

    @Before
    public void makePictures() throws Exception {
        // Pictures sit under both users' folders, so the single list shows they are gathered
        // across users. Three days with a1 and b2 sharing the newest give header counts of 2, 1
        // and 1. b1.JPG checks that an upper-case extension still counts, while empty.jpg and
        // note.txt must be skipped.
        File alice = new File(userDir("alice"), "image2/ab/cd");
        File bob = new File(userDir("bob"), "image2/ef/gh");
        a1 = write(new File(alice, "a1.jpg"), 10, DAY3);
        a2 = write(new File(alice, "a2.png"), 20, DAY1);
        write(new File(alice, "empty.jpg"), 0, DAY3);
        write(new File(alice, "note.txt"), 5, DAY3);
        b1 = write(new File(bob, "b1.JPG"), 30, DAY2);
        b2 = write(new File(bob, "b2.gif"), 40, DAY3);
    }

    @Test
    public void listsThePicturesByDayNewestFirst() throws Exception {
        open();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Four items, not six: the zero-byte JPG and the text file are dropped.
        assertEquals(4, items(grid).getCount());
        assertEquals(3, items(grid).getNumHeaders());
        // Headers run newest day first: DAY3, then DAY2, then DAY1.
        assertEquals("2023年11月15日", headerTitle(grid, 0));
        assertEquals("2023年11月14日", headerTitle(grid, 1));
        assertEquals("2023年11月13日", headerTitle(grid, 2));
        assertArrayEquals(new int[] {2, 1, 1}, new int[] {items(grid).getCountForHeader(0),
                items(grid).getCountForHeader(1), items(grid).getCountForHeader(2)});
        // a1 and b2 share a day and their order within it is not fixed, so the first two cells are
        // compared as a set.
        assertEquals(new HashSet<>(Arrays.asList(a1.getPath(), b2.getPath())),
                new HashSet<>(Arrays.asList(path(grid, 0), path(grid, 1))));
        assertEquals(b1.getPath(), path(grid, 2));
        assertEquals(a2.getPath(), path(grid, 3));
        assertEquals(View.GONE, activity.findViewById(R.id.friend_txt).getVisibility());
    }

    @Test
    public void showsTheEmptyTextWithoutPictures() throws Exception {
        // empty.jpg and note.txt are left behind, yet the empty text shows, so files that are not
        // listed do not count as content.
        for (File picture : new File[] {a1, a2, b1, b2}) {
            picture.delete();
        }
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.friend_txt).getVisibility());
    }

    @Test
    public void aTapShowsThePictureFullScreenAmongTheOthers() throws Exception {
        open();
        // Index 2 is b1, the only DAY2 picture; the viewer receives all four paths and opens on
        // page 2, so the tapped position carries through to the pager.
        tap(grid, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImage.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, ((List<?>) intent.getSerializableExtra(ImageListFragment.EXTRA_IMAGE_SRC)).size());

        ShowImage show = Robolectric.buildActivity(ShowImage.class, intent).setup().get();
        ViewPager pager = (ViewPager) show.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void selectModeTicksAndBackLeavesIt() throws Exception {
        open();
        // A long press enters select mode: the action popup opens, the back button shows and each
        // cell reveals its tick box.
        longPress(grid, 0);
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        View back = activity.findViewById(R.id.zhaopian_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, cellView(grid, 0).findViewById(R.id.show_img_checkbox).getVisibility());
        // Two taps on one cell tick and then untick it, so in select mode a tap toggles instead of
        // opening the viewer.
        tap(grid, 1);
        assertTrue(checkBox(1).isChecked());
        tap(grid, 1);
        assertFalse(checkBox(1).isChecked());
        menu(R.id.menu_all_choose);
        for (int i = 0; i < 4; i++) {
            assertTrue(checkBox(i).isChecked());
        }
        // Leaving select mode hides the popup and the boxes and also clears the ticks, checked
        // here on cell 0, which all-choose had ticked.
        back.performClick();
        idle();
        assertEquals(View.GONE, back.getVisibility());
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(View.GONE, cellView(grid, 0).findViewById(R.id.show_img_checkbox).getVisibility());
        assertFalse(checkBox(0).isChecked());
    }

    @Test
    public void exportCopiesTheTickedPictures() throws Exception {
        open();
        longPress(grid, 0);
        // Exporting with nothing ticked only warns and writes nothing to the export folder.
        menu(R.id.menu_export);
        assertEquals("你未选中图片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(StoragePaths.exportDir).list().length);

        tap(grid, 2);
        menu(R.id.menu_export);
        // The export result dialog does not appear at once, so the test waits for it before
        // checking that only b1.JPG was copied, with its name and bytes unchanged.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("图片已导入SD卡的/WChatHelper/export/路径下",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertArrayEquals(new String[] {"b1.JPG"}, new File(StoragePaths.exportDir).list());
        assertArrayEquals(Files.readAllBytes(b1.toPath()),
                Files.readAllBytes(new File(StoragePaths.exportDir, "b1.JPG").toPath()));
    }

    @Test
    public void deleteRemovesTheTickedPictures() throws Exception {
        open();
        longPress(grid, 0);
        tap(grid, 2);
        menu(R.id.menu_delete);
        // Deleting b1 shrinks the list to three once the deletion finishes; a2 then moves up from
        // index 3 to 2.
        waitFor(() -> items(grid).getCount() == 3);
        assertFalse(b1.exists());
        assertTrue(a1.exists() && a2.exists() && b2.exists());
        assertEquals(a2.getPath(), path(grid, 2));

        // Selecting all and deleting removes every listed file and brings back the empty text.
        longPress(grid, 0);
        menu(R.id.menu_all_choose);
        menu(R.id.menu_delete);
        waitFor(() -> items(grid).getCount() == 0);
        assertFalse(a1.exists() || a2.exists() || b2.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.friend_txt).getVisibility());
    }

    @Test
    public void shareSendsTheTickedPicturesButNotMoreThanNine() throws Exception {
        open();
        longPress(grid, 0);
        // Ticking b1 and then a2 yields a chooser around one multi-send intent whose streams are
        // the file URIs of b1, then a2.
        tap(grid, 2);
        tap(grid, 3);
        menu(R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(b1), Uri.fromFile(a2)),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Six more one-byte pictures make ten in all; reopen reloads the tab so that they appear.
        for (int i = 0; i < 6; i++) {
            write(new File(a1.getParentFile(), "more" + i + ".jpg"), 1, DAY1);
        }
        reopen();
        longPress(grid, 0);
        menu(R.id.menu_all_choose);
        menu(R.id.menu_share);
        // With ten ticked, sharing is refused with a dialog and no activity starts, because the
        // limit is nine.
        assertEquals("最多只能分享九张图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareToMomentsSendsTheTickedPicturesToTheMessenger() throws Exception {
        open();
        longPress(grid, 0);
        // Sharing to moments with nothing ticked only warns and starts nothing.
        menu(R.id.menu_friend);
        assertEquals("你未选中图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(grid, 3);
        // a2 alone goes to the messenger's timeline share screen through an explicit component, as
        // a multi-send intent with one stream.
        menu(R.id.menu_friend);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals(new ArrayList<>(Arrays.asList(Uri.fromFile(a2))),
                intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aDayKeepsItsHeaderAcrossAReload() throws Exception {
        open();
        // Record the header id of the newest day, then add b3.jpg on that day in the other user's
        // folder.
        long day3 = ((ImageItem) items(grid).getItem(0)).getHeaderId();
        write(new File(b1.getParentFile(), "b3.jpg"), 1, DAY3);
        reopen();
        // After the reload the newest day holds three pictures and all of them keep the recorded
        // id, so a day's header id stays the same across loads.
        assertEquals(3, items(grid).getNumHeaders());
        assertEquals(3, items(grid).getCountForHeader(0));
        for (int i = 0; i < 3; i++) {
            assertEquals(day3, ((ImageItem) items(grid).getItem(i)).getHeaderId());
        }
    }

    private void open() throws Exception {
        launch();
        // Launches the activity, opens the pictures tab by its button and keeps that tab's grid.
        grid = openTab(R.id.ll_tupian, R.id.asset_grid_img);
    }

    /** Another tab, then back: the pictures load again. */
    private void reopen() throws Exception {
        // Switching to the ll_qingli tab and letting it settle first makes the return to pictures
        // a fresh load.
        activity.findViewById(R.id.ll_qingli).performClick();
        idle();
        grid = openTab(R.id.ll_tupian, R.id.asset_grid_img);
    }

    private CheckBox checkBox(int index) {
        // This is the tick box itself, distinct from show_img_checkbox, whose visibility select
        // mode toggles.
        return (CheckBox) cellView(grid, index).findViewById(R.id.img_checkbox);
    }
}
