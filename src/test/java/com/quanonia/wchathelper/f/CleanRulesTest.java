/*
 * Tests CacheManager's size format, its recursive sizing and its clearing on files written under
 * Robolectric's external storage. It also tests UserDirFilter's name rule and
 * CacheSizeCalculator's total for the categories chosen in shared preferences.
 */
package com.quanonia.wchathelper.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quanonia.wchathelper.AppTestBase;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules under the clean tab: sizes, their format, clearing, which folders are users', and
 * the size of the chosen categories.
 */
public class CleanRulesTest extends AppTestBase {
    /**
     * Built with a null context; these tests call only its size methods.
     */
    private final CacheManager cacheManager = new CacheManager(null);

    @Test
    public void formatSizeOnEachRange() {
        assertEquals("0 B", cacheManager.formatSize(0));
        // Zero has its own form with a space, while other values keep two decimals and a unit
        // letter. For example, 1536 is 1.5 times 1024, shown as 1.50K.
        assertEquals("500.00B", cacheManager.formatSize(500));
        assertEquals("1.50K", cacheManager.formatSize(1536));
        assertEquals("3.00M", cacheManager.formatSize(3L * 1024 * 1024));
        assertEquals("5.00G", cacheManager.formatSize(5L * 1024 * 1024 * 1024));
    }

    @Test
    public void computeSizeSumsNestedFoldersAndClearKeepsThem() throws Exception {
        File dir = new File(microMsg, "Cache");
        write(new File(dir, "a"), 10, DAY1);
        write(new File(dir, "sub/deeper/b"), 20, DAY1);
        // 10 + 20 bytes from two levels: sizing recurses into subfolders, and a missing folder
        // counts as 0 rather than failing.
        assertEquals(30, cacheManager.computeSize(dir));
        assertEquals(0, cacheManager.computeSize(new File(microMsg, "missing")));

        cacheManager.clearDirectory(dir);
        assertEquals(0, cacheManager.computeSize(dir));
        assertFalse(new File(dir, "sub/deeper/b").exists());
        // Clearing deletes files only; the emptied subfolders remain.
        assertTrue(new File(dir, "sub/deeper").isDirectory());
    }

    @Test
    public void userDirFilterWantsLongNamesWithoutTemp() {
        UserDirFilter filter = new UserDirFilter();
        // 21 characters pass and 20 do not, and a name containing temp fails even at 24.
        assertTrue(filter.accept(dir("abcdefghij0123456789X")));
        assertFalse(filter.accept(dir("abcdefghij0123456789")));
        assertFalse(filter.accept(dir("abcdefghijtemp0123456789")));
    }

    @Test
    public void selectedSizeFollowsTheSavedChoicesOrTheDefaults() throws Exception {
        // The 1 byte under xlog counts as cache and the 2 under sfs/sns as moments, so the
        // defaults give 3. The 8 image bytes are never chosen.
        write(new File(microMsg, "xlog/a"), 1, DAY1);
        File user = userDir("user");
        write(new File(user, "sfs/sns/a"), 2, DAY1);
        write(new File(user, "favorite/a"), 4, DAY1);
        write(new File(user, "image/a"), 8, DAY1);
        write(new File(user, "music/a"), 16, DAY1);
        Context context = RuntimeEnvironment.getApplication();
        final CacheSizeCalculator calculator = new CacheSizeCalculator(context);
        final boolean[] done = {false};
        // calculateAsync reports through its callback, so the flag is polled with waitFor, which
        // idles the main looper between checks.
        calculator.calculateAsync(() -> done[0] = true);
        waitFor(() -> done[0]);
        // Defaults: cache and moments.
        assertEquals("3.00B", calculator.getSelectedSize());

        // Changing the saved choices alters getSelectedSize's answer without another
        // calculateAsync run.
        context.getSharedPreferences(CleanManager.KEY_CLEAN_TYPE, Context.MODE_PRIVATE).edit()
                .putBoolean(CleanManager.KEY_CLEAN_WX, false)
                .putBoolean(CleanManager.KEY_CLEAN_FRIEND, false)
                .putBoolean(CleanManager.KEY_CLEAN_ES, true)
                .putBoolean(CleanManager.KEY_CLEAN_VIDEO, true)
                .apply();
        // Favorites, and music under the video flag.
        assertEquals("20.00B", calculator.getSelectedSize());
    }

    private File dir(String name) {
        File dir = new File(microMsg, name);
        dir.mkdirs();
        return dir;
    }
}
