/*
 * Checks Common's catalogue fetch and its listings of Common.folder. getServerList returns the
 * nine Data entries in server order. getDownloadedGifList and setLabelList return the files
 * present in the folder. Files are compared as sets, so the order of a listing is not fixed.
 */
package com.daldenix.screencallerid.themecaller.utils;

import android.os.Environment;

import com.daldenix.screencallerid.themecaller.Host;
import com.daldenix.screencallerid.themecaller.server.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

/** The catalogue through Retrofit, and the lists of downloaded files. */
@RunWith(RobolectricTestRunner.class)
public class CommonServerTest {

    @Test
    public void serverListIsTheAnswer() throws Exception {
        Host.startServer();
        List<Data> list = Common.getServerList();
        assertEquals(Arrays.asList("Theme02", "Theme03", "Theme04Video", "Theme05", "Theme06Video",
                "Theme07", "Theme08", "Theme09Video", "Theme10"),
                list.stream().map(Data::getLabel).collect(Collectors.toList()));
        // Entry 2 is the first video theme; its image URL keeps the .mp4 name on the local server
        // at port 8080.
        assertEquals("http://localhost:8080/themes/Theme04Video.mp4", list.get(2).getImage());
    }

    @Test
    public void downloadedListsShowTheFolder() throws Exception {
        Common.folder = new File(Environment.getExternalStorageDirectory(), "Gif Files");
        assertTrue(Common.getDownloadedGifList().isEmpty()); // no folder before the first download
        // mkdirs must create the folder, so it must not exist before this test.
        assertTrue(Common.folder.mkdirs());
        Set<File> files = new HashSet<>(Arrays.asList(
                new File(Common.folder, "Theme02.gif"), new File(Common.folder, "Theme04Video.mp4")));
        for (File f : files) assertTrue(f.createNewFile());
        assertEquals(files, new HashSet<>(Common.getDownloadedGifList()));
        // Labels without extensions map to the files on disk: Theme02 to the .gif file and
        // Theme04Video to the .mp4 file.
        assertEquals(files, new HashSet<>(Common.setLabelList(Arrays.asList("Theme02", "Theme04Video"))));
    }
}
