/*
 * Starts playback as soon as a source is set and can restart itself when playback ends. setLooping
 * installs the completion listener, so restarting only happens after it has been called at least
 * once. The flag is read at completion time, so a later setLooping(false) stops the restart.
 */
package com.daldenix.screencallerid.themecaller;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Plays a video from setSource and, after setLooping(true), starts it again when it ends.
 */
public class MyVideoView extends VideoView {
    private boolean looping;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSource(Uri uri) {
        setVideoURI(uri);
        start();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        // Each call replaces any completion listener set before.
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (MyVideoView.this.looping) {
                    start();
                }
            }
        });
    }
}
