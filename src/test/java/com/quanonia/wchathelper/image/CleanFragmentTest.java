/*
 * Builds a MicroMsg tree with a known byte count per category, launches the app and drives the
 * clean tab by tapping its views. It waits on the scan button's label to learn when each
 * background scan or clean has finished. Expected sizes go through CacheManager's format so they
 * match the screen.
 */
package com.quanonia.wchathelper.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quanonia.wchathelper.AppTestBase;
import com.quanonia.wchathelper.R;
import com.quanonia.wchathelper.f.CacheManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Scan, choose, clean and reset on the clean tab.
 */
public class CleanFragmentTest extends AppTestBase {
    /**
     * The result rows in category order, matched index by index with SIZES.
     */
    private static final int[] ROWS = {R.id.txt_wx, R.id.txt_fd, R.id.txt_es, R.id.txt_img, R.id.txt_video};
    // Cache, sns, favorite, image and music
    private static final long[] SIZES = {1000, 2048, 512, 3000, 50};

    private final CacheManager format = new CacheManager(null);
    private File user;

    @Before
    public void makeCaches() throws Exception {
        // Cache is the sum of four folders directly under MicroMsg: 100 + 200 + 300 + 400 = 1000.
        write(new File(microMsg, "Cache/a"), 100, DAY1);
        write(new File(microMsg, "CheckResUpdate/b"), 200, DAY1);
        write(new File(microMsg, "WebViewCache/sub/c"), 300, DAY1);
        write(new File(microMsg, "xlog/d"), 400, DAY1);
        user = userDir("user");
        // Moments take both sns and sfs/sns of the user folder: 1024 + 1024 = 2048.
        write(new File(user, "sns/x"), 1024, DAY1);
        write(new File(user, "sfs/sns/sub/y"), 1024, DAY1);
        write(new File(user, "favorite/f"), 512, DAY1);
        write(new File(user, "image/sub/i"), 3000, DAY1);
        write(new File(user, "music/m"), 50, DAY1);
        // Passed over: a name with "temp".
        write(new File(microMsg, "temp0123456789abcdefghijk/sns/z"), 999, DAY1);
        launch();
    }

    @Test
    public void scanShowsEachCategoryAndTheTotal() throws Exception {
        scan();
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(format.formatSize(SIZES[i]), text(ROWS[i]));
        }
        assertEquals(format.formatSize(1000 + 2048 + 512 + 3000 + 50), text(R.id.rubbish_totals));
        assertEquals(View.VISIBLE, view(R.id.clean).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.checkbox_wx).getVisibility());
        assertEquals(View.GONE, view(R.id.img_wx).getVisibility());
    }

    @Test
    public void tappingARowFlipsItsCheckbox() throws Exception {
        scan();
        CheckBox favorites = (CheckBox) view(R.id.checkbox_es);
        // Favorites starts unticked, unlike cache and moments.
        assertFalse(favorites.isChecked());
        view(R.id.ll_es).performClick();
        assertTrue(favorites.isChecked());
        view(R.id.ll_es).performClick();
        assertFalse(favorites.isChecked());
    }

    @Test
    public void cleanDeletesTheChosenCategoriesOnly() throws Exception {
        scan();
        // Cache and moments are ticked from the start; favorites is added, image and music are not.
        view(R.id.ll_es).performClick();
        clean();
        assertFalse(new File(microMsg, "Cache/a").exists());
        assertFalse(new File(microMsg, "WebViewCache/sub/c").exists());
        // Cleaning removes files but keeps folders, so WebViewCache/sub survives.
        assertTrue(new File(microMsg, "WebViewCache/sub").isDirectory());
        assertFalse(new File(user, "sfs/sns/sub/y").exists());
        assertFalse(new File(user, "favorite/f").exists());
        assertTrue(new File(user, "image/sub/i").exists());
        assertTrue(new File(user, "music/m").exists());
        // The temp folder was never counted, so it is left untouched.
        assertTrue(new File(microMsg, "temp0123456789abcdefghijk/sns/z").exists());
        assertEquals("0 B", text(R.id.txt_wx));
        assertEquals("0 B", text(R.id.txt_fd));
        assertEquals("0 B", text(R.id.txt_es));
        assertEquals(format.formatSize(3000), text(R.id.txt_img));
        assertEquals(format.formatSize(50), text(R.id.txt_video));
        // The total now shows what was cleaned, 1000 + 2048 + 512, not what is left.
        assertEquals(format.formatSize(1000 + 2048 + 512), text(R.id.rubbish_totals));
        assertEquals(View.VISIBLE, view(R.id.share).getVisibility());
        assertEquals(2, adRequests()); // one at start, one after the first clean
    }

    @Test
    public void shareResetsTheScreenAndASecondCleanAsksNoAd() throws Exception {
        scan();
        clean();
        // The share button returns the screen to its state before any scan.
        view(R.id.share).performClick();
        assertEquals("扫描", text(R.id.scan_btn));
        assertTrue(view(R.id.scan_btn).isClickable());
        assertEquals(View.GONE, view(R.id.rubbish_totals).getVisibility());
        assertEquals(View.GONE, view(R.id.find_rubbish).getVisibility());
        assertEquals(View.GONE, view(R.id.txt_wx).getVisibility());
        assertEquals(View.GONE, view(R.id.clean).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.broom_img).getVisibility());

        scan();
        clean();
        // Still two: the second scan and clean within the same launch ask for no further ad.
        assertEquals(2, adRequests());
    }

    @Test
    public void scanAndCleanFinishWhenMicroMsgIsMissingOrCannotBeListed() throws Exception {
        // With MicroMsg renamed away there is nothing to scan, so the total is zero and the clean
        // must still finish.
        assertTrue(microMsg.renameTo(new File(microMsg.getParentFile(), "moved")));
        scan();
        assertEquals("0 B", text(R.id.rubbish_totals));
        clean();
        view(R.id.share).performClick();
        // A plain file where MicroMsg stands: it exists, yet lists nothing.
        write(microMsg, 1, DAY1);
        // These calls pass only if both waits end before timing out.
        scan();
        clean();
    }

    private void scan() throws Exception {
        view(R.id.scan_btn).performClick();
        // The label change is the only signal that the background scan has ended.
        waitFor(() -> text(R.id.scan_btn).equals("扫描完成"));
    }

    private void clean() throws Exception {
        view(R.id.clean).performClick();
        waitFor(() -> text(R.id.scan_btn).equals("已清理"));
    }

    private long adRequests() {
        // Ad requests are counted through their onAdFailed log lines under the InterstitialAd tag,
        // one per request here.
        return ShadowLog.getLogsForTag("InterstitialAd").stream().filter(log -> log.msg.equals("onAdFailed")).count();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
