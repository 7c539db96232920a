/*
 * Supplies the lists the theme screens draw from: fixed id lists for the bundled GIF and picture
 * themes, the files found in a "Gif Files" folder at the root of external storage, and a promotion
 * list fetched with a blocking Retrofit call. The fetched list is kept in a static field, so a
 * failed fetch still returns the last good list. All members are static, and no method depends on
 * another having run first.
 */
package com.daldenix.screencallerid.themecaller.utils;

import android.os.Environment;
import android.util.Log;

import com.daldenix.screencallerid.themecaller.R;
import com.daldenix.screencallerid.themecaller.server.Data;
import com.daldenix.screencallerid.themecaller.server.DataList;
import com.daldenix.screencallerid.themecaller.server.RetroClient;
import com.daldenix.screencallerid.themecaller.theme.ThemeModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class Common {
    /**
     * Resolved once, when the class loads, and read by getDownloadedGifList and, through it, by
     * setLabelList.
     */
    public static File folder = new File(Environment.getExternalStorageDirectory(), "Gif Files");

    /**
     * Returns a new list on each call, holding the two GIF ids in a fixed order.
     */
    public static List<Integer> getThemeGifList() {
        List<Integer> list = new ArrayList<>();
        list.add(R.raw.gif1);
        list.add(R.raw.gif2);
        return list;
    }

    public static List<File> getDownloadedGifList() {
        List<File> downloadedList;
        // listFiles() returns null when the folder is missing or unreadable, which lists nothing.
        // The list has no guaranteed order.
        File[] files = folder.listFiles();
        // Arrays.asList gives a fixed-size list, so add or remove on a non-empty result throws
        // UnsupportedOperationException, while the empty case is an ordinary ArrayList; callers
        // must not change the result.
        downloadedList = files == null ? new ArrayList<File>() : Arrays.asList(files);
        return downloadedList;
    }

    public static List<File> setLabelList(List<String> list) {
        List<File> files;
        files = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ThemeModel themeModel = new ThemeModel();
        }
        List<ThemeModel> themeModels = new ArrayList<>();

        // The returned list is the folder listing alone, so it carries the same fixed-size rule as
        // getDownloadedGifList.
        files = getDownloadedGifList();
        return files;
    }

    /**
     * Eleven ids in order, so index i holds theme number i + 1; for example, index 0 is theme1 and
     * index 10 is theme11.
     */
    public static List<Integer> getThemeList() {
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.theme1);
        list.add(R.drawable.theme2);
        list.add(R.drawable.theme3);
        list.add(R.drawable.theme4);
        list.add(R.drawable.theme5);
        list.add(R.drawable.theme6);
        list.add(R.drawable.theme7);
        list.add(R.drawable.theme8);
        list.add(R.drawable.theme9);
        list.add(R.drawable.theme10);
        list.add(R.drawable.theme11);
        return list;
    }


    /**
     * Written only on a successful response, so an error status or an IOException leaves the
     * previous list in place.
     */
    private static List<Data> promoDataList;

    /**
     * Waits for the server's answer, so it must not run on the main thread. A failure returns the
     * list of the last successful answer, which is null until one arrives.
     */
    public static List<Data> getServerList() {
        Call<DataList> call = RetroClient.getApiService().getMyJSON();
        try {
            Response<DataList> response = call.execute();
            if (response.isSuccessful()) {
                Log.i("TAG", "response");
                // Replaces the whole cached list with the application list from the response body.
                promoDataList = response.body().getApplication();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return promoDataList;
    }
}
