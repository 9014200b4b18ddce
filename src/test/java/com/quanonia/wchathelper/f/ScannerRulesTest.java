/*
 * Checks the filename filters for pictures and videos, what ImageScanner and VideoScanner gather
 * from user folders under MicroMsg, and the comparator that orders items by day name, newest
 * first.
 */
package com.quanonia.wchathelper.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quanonia.wchathelper.AppTestBase;
import com.quanonia.wchathelper.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The rules under the pictures and videos tabs: which files count, and the newest day first.
 */
public class ScannerRulesTest extends AppTestBase {

    @Test
    public void filtersGoBySuffixInAnyCase() {
        ImageFileFilter pictures = new ImageFileFilter();
        for (String name : new String[] {"a.jpg", "a.JPEG", "a.Png", "a.gif"}) {
            // accept is given a null folder, so only the name is judged.
            assertTrue(name, pictures.accept(null, name));
        }
        assertFalse(pictures.accept(null, "a.mp4"));
        // The suffix must end the name, so jpg.txt is rejected.
        assertFalse(pictures.accept(null, "jpg.txt"));
        Mp4Filter videos = new Mp4Filter();
        assertTrue(videos.accept(null, "a.MP4"));
        assertFalse(videos.accept(null, "mp4.jpg"));
    }

    @Test
    public void videoScannerTakesUpperCaseVideosAndSkipsEmptyOnes() throws Exception {
        File dir = new File(userDir("user"), "video");
        write(new File(dir, "CLIP.MP4"), 10, DAY1);
        write(new File(dir, "empty.mp4"), 0, DAY1);
        // Collecting is called directly, without any screen, and the result is read from items.
        VideoScanner scanner = new VideoScanner(null);
        scanner.collectVideos();
        assertEquals(1, scanner.items.size());
        // Of the two files, only the 10-byte upper-case one is kept, with its modification time.
        assertEquals(DAY1, scanner.items.get(0).getModifiedTime());
    }

    @Test
    public void scannersPassOverAUserFolderWithoutImage2OrVideoAndAStrayFile() throws Exception {
        // A user folder with neither image2 nor video must not break either scan.
        userDir("new").mkdirs();
        // Pictures are taken from two levels below image2; stray.jpg, one level up, is passed
        // over, so only a.jpg counts.
        File month = new File(userDir("user"), "image2/ab/cd");
        write(new File(month, "a.jpg"), 10, DAY1);
        write(new File(month.getParentFile(), "stray.jpg"), 10, DAY1);
        write(new File(userDir("user"), "video/v.mp4"), 10, DAY1);
        ImageScanner pictures = new ImageScanner(null);
        pictures.collectImages();
        assertEquals(1, pictures.items.size());
        VideoScanner videos = new VideoScanner(null);
        videos.collectVideos();
        assertEquals(1, videos.items.size());
    }

    @Test
    public void reverseOrderComparatorPutsTheNewestDayFirst() {
        List<ImageItem> items = new ArrayList<>();
        for (String day : new String[] {"2023年11月13日", "2024年01月02日", "2023年11月15日"}) {
            items.add(new ImageItem("/p", day));
        }
        // Sorting uses only the day names the items carry.
        Collections.sort(items, new ReverseOrderComparator());
        List<String> days = new ArrayList<>();
        for (ImageItem item : items) {
            days.add(item.getName());
        }
        assertEquals(Arrays.asList("2024年01月02日", "2023年11月15日", "2023年11月13日"), days);
    }
}
