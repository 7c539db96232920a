/*
 * Shows one caller-screen theme picked by its grid position and lets the user download it or make
 * it the active theme. Positions 0 and 1 play gifs bundled as raw resources, and any higher
 * position maps to entry pos - 2 of the repository's promo list. For a promo entry, whether its
 * label contains "Video" decides between a .mp4 and a .gif file in Common.folder. onCreate picks
 * the button state from whether that file is already stored. onClick either starts
 * DownloadFileAsync or saves the position and label through SharedPre, and setGif plays the stored
 * file once it exists. The button's text doubles as its state, so onClick depends on the exact
 * strings set elsewhere.
 */
package com.daldenix.screencallerid.themecaller.theme;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daldenix.screencallerid.themecaller.R;
import com.daldenix.screencallerid.themecaller.SharedPre;
import com.daldenix.screencallerid.themecaller.server.Data;
import com.daldenix.screencallerid.themecaller.storage.Repository;
import com.daldenix.screencallerid.themecaller.utils.Common;
import com.lw.internalmarkiting.InternalMarkiting;
import com.lw.internalmarkiting.OnAdCloseListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Byte size of the file last fetched through downloadGIF, used by writeBytesToFile as the
     * divisor for its progress log. Being static, it is shared by every instance of this activity.
     */
    public static long totalLength;
    private Button applyTheme;
    private Button startBtn;
    private String gifUrl;
    /**
     * Grid position from the intent; it stays -1 only until onCreate reads it, and onCreate
     * defaults to 0 when the extra is missing.
     */
    int pos = -1;
    private SharedPre sharedPre;
    private List<Data> promoDataList;
    private List<Integer> promoImageList;
    private GifImageView gifImage;
    private ProgressBar progressBar;
    private VideoView videoView;
    private File gifFile;
    public String label;
    private boolean isLoaded = false;
    private TextView valuePercentage;
    private ProgressDialog mProgressDialog;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private static int count = 0;


    /**
     * Copies fromFile into Common.folder as name plus .mp4 when name contains "Video", else plus
     * .gif. An existing target is returned untouched without copying. Exceptions from the copy are
     * ignored, so the returned File may be partial or absent, and callers get the same path in
     * every case.
     */
    public File copyGifToStorage(File fromFile, String name) {
        Common.folder.mkdir();
        File toFile;
        if (name.contains("Video")) {
            Log.i("TAG", "video");
            toFile = new File(Common.folder, name + ".mp4");
        } else {
            Log.i("TAG", "gif");
            toFile = new File(Common.folder, name + ".gif");
        }
        if (toFile.exists()) return toFile;
        try {
            writeBytesToFile(new FileInputStream(fromFile.getPath()), toFile);
            return toFile;
        } catch (Exception e) {
        }
        return toFile;
    }

    @Override
    protected void onPause() {
        // Finishing on every pause means any pause, such as another activity coming to the front,
        // closes this preview instead of leaving it on the back stack.
        finish();
        super.onPause();
    }

    /**
     * Copies is into file in 2048-byte chunks, logging the running percentage against totalLength.
     * Once exactly totalLength bytes are written it switches the button to "Apply it" and hides
     * the spinner. Only the output stream is closed here; the input stays with the caller. Any
     * exception ends the copy quietly, including the division by zero when totalLength is 0.
     */
    public void writeBytesToFile(InputStream is, File file) throws IOException {
        FileOutputStream fos = null;
        try {
            byte[] data = new byte[2048];
            int nbread = 0;
            int written = 0;
            fos = new FileOutputStream(file);
            while ((nbread = is.read(data)) > -1) {
                fos.write(data, 0, nbread);
                written += nbread;
                // Example: with totalLength 4096, the first 2048-byte chunk gives 2048 * 100 /
                // 4096 = 50.
                Log.i("TAG", "progress : " + (int) (written * 100 / totalLength));

                // Only an exact match with totalLength triggers the button change; a copy that
                // stops short leaves the button as it was.
                if (written == totalLength) {
                    applyTheme.setTextColor(getResources().getColor(R.color.black));
                    applyTheme.setText("Apply it");
                    progressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
        } finally {
            if (fos != null) {
                fos.close();
                count=0;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        sharedPre = new SharedPre(this);
        applyTheme = findViewById(R.id.apply_theme);
        gifImage = findViewById(R.id.theme_preview);
        applyTheme.setOnClickListener(this);
        progressBar = findViewById(R.id.progress);
        videoView = findViewById(R.id.video_view);
        valuePercentage = findViewById(R.id.value);
        promoImageList = Common.getThemeList();
        pos = getIntent().getIntExtra("ITEM_POSITION", 0);
        // Stored position of the active theme; when it equals pos, the button gets the "Applied"
        // look.
        int themeValue = sharedPre.getThemeValue();
        Log.i("TAG", "pos : " + pos);
        GifDrawable gifFromResource;
        if (pos == 0) {
            videoView.setVisibility(View.GONE);
            gifImage.setVisibility(View.VISIBLE);
            applyTheme.setText("Apply it");
            applyTheme.setBackground(getResources().getDrawable(R.drawable.apply_btn));
            applyTheme.setTextColor(getResources().getColor(R.color.black));
            // The already-active bundled theme shows "Applied", but onClick still accepts a press
            // and saves it again.
            if (pos == themeValue) {
                applyTheme.setText("Applied");
                applyTheme.setBackground(getResources().getDrawable(R.drawable.dialog_save_bg));
                applyTheme.setTextColor(getResources().getColor(R.color.white));
            }
            try {
                gifFromResource = new GifDrawable(getResources(), R.raw.gif1);
                gifImage.setImageDrawable(gifFromResource);
            } catch (IOException e) {
                e.printStackTrace();
            } // load a local gif from /res/raw folder

        } else if (pos == 1) {
            videoView.setVisibility(View.GONE);
            gifImage.setVisibility(View.VISIBLE);
            applyTheme.setText("Apply it");
            applyTheme.setBackground(getResources().getDrawable(R.drawable.apply_btn));
            applyTheme.setTextColor(getResources().getColor(R.color.black));
            if (pos == themeValue) {
                applyTheme.setText("Applied");
                applyTheme.setBackground(getResources().getDrawable(R.drawable.dialog_save_bg));
                applyTheme.setTextColor(getResources().getColor(R.color.white));
            }
            try {
                gifFromResource = new GifDrawable(getResources(), R.raw.gif2);
                gifImage.setImageDrawable(gifFromResource);
            } catch (IOException e) {
                e.printStackTrace();
            } // load a local gif from /res/raw folder

        } else {
            promoDataList = Repository.INSTANCE.findAllPromo();
            Log.i("TAG", "list : " + promoDataList.size());


            // A promo list with fewer than pos - 1 entries makes get throw inside this try, which
            // only shows a toast and leaves the button with its layout defaults.
            try {
                // Promo entries follow the two bundled themes: pos 3 reads promo entry 1, while
                // the thumbnail below still uses promoImageList index 3.
                Data s = promoDataList.get(pos - 2);
                label = s.getLabel();
                gifUrl = s.getImage();

                // A label containing "Video" is stored as .mp4 and played in videoView; any other
                // label is a .gif shown in gifImage.
                if (label.contains("Video")) {
                    if (isVideoExist(label)) {
                        applyTheme.setBackground(getResources().getDrawable(R.drawable.apply_btn));
                        applyTheme.setTextColor(getResources().getColor(R.color.black));
                        applyTheme.setText("Apply it");
                        if (pos == themeValue) {
                            applyTheme.setText("Applied");
                            applyTheme.setBackground(getResources().getDrawable(R.drawable.dialog_save_bg));
                            applyTheme.setTextColor(getResources().getColor(R.color.white));
                        }
                        setGif(label);
                    } else {
                        // The file is not stored yet, so the grid thumbnail is shown and the
                        // button reads "Download", the exact text onClick checks for.
                        applyTheme.setTextColor(getResources().getColor(R.color.black));
                        applyTheme.setText("Download");
                        videoView.setVisibility(View.GONE);
                        gifImage.setVisibility(View.VISIBLE);
                        Glide.with(this)
                                .load(promoImageList.get(pos))
                                .into(gifImage);
                    }
                } else {


                    if (isFileExist(label)) {
                        applyTheme.setBackground(getResources().getDrawable(R.drawable.apply_btn));
                        applyTheme.setTextColor(getResources().getColor(R.color.black));
                        applyTheme.setText("Apply it");
                        if (pos == themeValue) {
                            applyTheme.setText("Applied");
                            applyTheme.setTextColor(getResources().getColor(R.color.white));
                            applyTheme.setBackgroundResource(R.drawable.dialog_save_bg);
                        }
                        setGif(label);
                    } else {
                        // Same fallback for a gif that is not stored yet.
                        applyTheme.setTextColor(getResources().getColor(R.color.black));
                        applyTheme.setText("Download");
                        videoView.setVisibility(View.GONE);
                        gifImage.setVisibility(View.VISIBLE);
                        Glide.with(this).load(promoImageList.get(pos)).into(gifImage);
                    }


                }


            } catch (Exception e) {
                Toast.makeText(this, "check internet connection,try again", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onBackPressed() {
       // Finishing waits for onAdClosed, so a back press only closes this screen once the
       // interstitial callback runs.
       InternalMarkiting.Builder.build(this, R.string.interstitial_id).showInterstitial(new OnAdCloseListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.apply_theme) {
            // Only the exact string "Download" starts a download; "Apply it" and "Applied" both
            // take the apply path.
            if (applyTheme.getText().equals("Download")) {
                startDownload();
            } else {
                applyTheme.setText("Applied");
                applyTheme.setTextColor(getResources().getColor(R.color.white));
                applyTheme.setBackground(getResources().getDrawable(R.drawable.dialog_save_bg));
                // Bundled positions 0 and 1 have no promo entry, so only the position is saved for
                // them and the stored gif name keeps its previous value.
                if (pos > 1) {
                    Data s = promoDataList.get(pos - 2);

                    sharedPre.setGifName(s.getLabel());
                    Log.i("TAG", "name : " + s.getLabel());
                }
                sharedPre.setThemeValue(pos);
            }
        }
    }

    /**
     * Fetches gifUrl into a file through Glide. It sets totalLength before copyGifToStorage so
     * that writeBytesToFile has its total, then plays the copy through setGif.
     */
    private void downloadGIF() {

        Glide.with(this)
                .download(gifUrl)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(PreviewActivity.this, "check internet connect and try again", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {


                        totalLength  = resource.length();
                        Log.i("TAG", "size  :" + resource.length());
                        copyGifToStorage(resource, label);
                        setGif(label);
                        return false;
                    }
                })
                .submit();
    }

    /**
     * Plays the stored file for name from Common.folder, using the same .mp4 or .gif rule as the
     * download path, so it expects the file to exist already. A gif that cannot be opened only
     * logs the IOException.
     */
    private void setGif(String name) {
        if (name.contains("Video")) {
            videoView.setVisibility(View.VISIBLE);
            gifImage.setVisibility(View.GONE);
            gifFile = new File(Common.folder, name + ".mp4");
            videoView.setVideoURI(Uri.parse(gifFile.getPath()));
            videoView.start();
            // Restarting the video on completion makes it loop.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoView.start();
                    videoView.setZOrderOnTop(true);
                }
            });
        } else {

            videoView.setVisibility(View.GONE);
            gifImage.setVisibility(View.VISIBLE);
            gifFile = new File(Common.folder, name + ".gif");
            GifDrawable gifFromResource = null;
            try {
                gifFromResource = new GifDrawable(gifFile);
                gifImage.setImageDrawable(gifFromResource);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isFileExist(String name) {
        return new File(Common.folder, name + ".gif").exists();
    }

    public boolean isVideoExist(String name) {
        return new File(Common.folder, name + ".mp4").exists();
    }

    private void startDownload() {
        new DownloadFileAsync().execute(gifUrl);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
                // Builds a horizontal, non-cancelable progress dialog and shows it itself before
                // returning it to the framework.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Downloading file..");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }
    }

    /**
     * Streams gifUrl into Common.folder and gives it the name setGif reads only once it is whole.
     * The button stays hidden until onPostExecute, which offers "Download" again after a failure.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hiding the button during the transfer keeps a second press from starting another
            // task; onPostExecute makes it visible again.
            applyTheme.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            valuePercentage.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... aurl) {

            // The target path follows the same label rule as setGif, so the finished file lands
            // under the name setGif reads.
            Common.folder.mkdir();
            File toFile;
            if (label.contains("Video")) {
                Log.i("TAG", "video");
                toFile = new File(Common.folder, label + ".mp4");
            } else {
                Log.i("TAG", "gif");
                toFile = new File(Common.folder, label + ".gif");
            }
            try {
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                // The length comes from this first connection, while the bytes are read through
                // the separate stream that url.openStream opens. A length of 0 or -1 means
                // unknown, and then no progress is published.
                int lenghtOfFile = conexion.getContentLength();

                // Bytes go to a .part sibling so isFileExist and isVideoExist never see a
                // half-written file; only a stream read to its end is renamed into place.
                File part = new File(toFile.getPath() + ".part");
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(part)) {

                    byte data[] = new byte[1024];

                    long total = 0;
                    int read;

                    while ((read = input.read(data)) != -1) {
                        total += read;
                        if (lenghtOfFile > 0) {
                            // Example: 262144 of 1048576 bytes gives (262144 * 100) / 1048576 =
                            // 25. total is a long, so the product does not overflow on large
                            // files.
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }
                        output.write(data, 0, read);
                    }

                    output.flush();
                }
                // A failed rename is turned into an exception so that it ends up in the same error
                // result as a network failure.
                if (!part.renameTo(toFile)) {
                    throw new IOException("cannot rename " + part);
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL, a broken connection or the rename, becomes
                // this non-null result.
                return e.toString();
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            // The percent arrives as text from publishProgress and is parsed back to an int for
            // the bar.
            progressBar.setProgress(Integer.parseInt(progress[0]));
            valuePercentage.setText(progress[0] + " %");
        }

        /**
         * error is null when the file was stored whole.
         */
        @Override
        protected void onPostExecute(String error) {
            progressBar.setVisibility(View.GONE);
            valuePercentage.setVisibility(View.GONE);
            applyTheme.setTextColor(getResources().getColor(R.color.black));
            applyTheme.setVisibility(View.VISIBLE);
            // After a failure the button reads "Download" again, so the next press restarts the
            // transfer from scratch.
            if (error != null) {
                applyTheme.setText("Download");
                Toast.makeText(PreviewActivity.this, "check internet connection,try again", Toast.LENGTH_SHORT).show();
                return;
            }
            applyTheme.setText("Apply it");
            setGif(label);
        }
    }


}
