/*
 * Shows a full-screen themed caller overlay while a call rings, looks up the caller's name and
 * photo, and can blink the camera flash until the call state changes. onCreate builds the overlay,
 * reads the caller's number from the static number field, and uses userInfo to find a per-contact
 * theme in the Repository contact list. If there is no match, it uses the general theme stored in
 * SharedPre. A FlashThread chain posted on the shared handler toggles the flash. A PHONE_STATE
 * receiver, or the overlay buttons, tear everything down through removeCallScreen,
 * stopBlinkingFlash and stopSelf.
 */
package com.daldenix.screencallerid.themecaller;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.internal.telephony.ITelephony;
import com.daldenix.screencallerid.themecaller.call_attend.NotificationReceiverService;
import com.daldenix.screencallerid.themecaller.contact.Model;
import com.daldenix.screencallerid.themecaller.flash.CameraSupport;
import com.daldenix.screencallerid.themecaller.server.Data;
import com.daldenix.screencallerid.themecaller.storage.Repository;
import com.daldenix.screencallerid.themecaller.utils.Common;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MyService extends Service implements View.OnClickListener {

    /**
     * Flash timing: each on/off toggle is flashSleep ms apart, and flashCount is the number of
     * off-switches in a burst before the longer pause.
     */
    public static int flashSleep = 400;
    public static int flashCount = 3;
    private Button attend;
    private Button cancel;
    private CircleImageView profileImage;
    private TextView nameText;
    private TextView numberText;
    private SurfaceHolder mFirstSurface;
    private SurfaceHolder mActiveSurface;
    private GifImageView gifImage;
    private int theme;
    private MyVideoView videoView;
    private int themePosition;
    private int themeIndex;
    private List<Data> promoDataList;
    /**
     * Must hold the caller's number before onCreate runs, because userInfo reads it there.
     * userInfo also rewrites it to the national-number form.
     */
    public static String number;
    private String incomingNumber;
    /**
     * Set by userInfo when the incoming number matches a saved contact; onCreate uses it to pick
     * specificTheme over generalTheme.
     */
    private boolean isExist;
    private ImageView cancel_callscreen;
    private ImageView back;
    /**
     * Current flash state as tracked by flashOnOff; it starts false, so the first toggle switches
     * the flash on.
     */
    private boolean isFlashOn;
    private TelephonyManager telephonyManager;
    private ITelephony telephonyService;
    private AudioManager audioManager;
    private boolean call_on;
    private NotificationManager manager;
    private WindowManager windowManager;
    CameraSupport cameraSupport;
    private Bitmap profileBitmap;
    private SharedPre sharedPre;
    private LayoutInflater inflater;

    /**
     * Handler() binds to the looper of the thread building the service. The blink chain and the
     * onClick delays run on that looper.
     */
    public MyService() {
        Thread.currentThread().interrupt();
        handler = new Handler();
        blinkFlashRunnable = new FlashThread();
    }

    /**
     * Cancels the pending blink post and then turns off and releases the camera. Camera errors are
     * only printed, so this can run both from onClick and again from onDestroy.
     */
    public void stopBlinkingFlash() {
        isFlashOn = true;
        handler.removeCallbacks(blinkFlashRunnable);
        try {
            cameraSupport.stopFlash();
            cameraSupport.release();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        stopFlash = true;

    }

    /**
     * Toggles the flash once. count rises only on the on-to-off switch, so count equals the number
     * of completed blinks in the current burst.
     */
    private void flashOnOff() throws Exception {
        if (isFlashOn) {
            try {
                cameraSupport.stopFlash();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            count++;
            isFlashOn = false;
        } else {
            try {
                cameraSupport.startFlash();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            isFlashOn = true;
        }


    }


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // On API 26 and above the service creates a silent, light-free channel and goes foreground
        // with an empty notification with id 101. Any failure is printed and setup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {

                String channelId = "my_channel_101";
                String channelName = "Channel human readable title";
                NotificationChannel channel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_DEFAULT);

                manager = getSystemService(NotificationManager.class);

                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setLightColor(Color.GRAY);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                if (manager != null) {
                    manager.createNotificationChannel(channel);
                }
                startForeground(101, new NotificationCompat.Builder(this, channelId).setContentTitle("").setDefaults(0).setSound(null).setCategory(Notification.CATEGORY_SERVICE).setContentText("").build());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The Repository must be initialised before findAll and findAllPromo are used.
        Repository.INSTANCE.init(this);
        sharedPre = new SharedPre(this);
        list = Repository.INSTANCE.findAll();
        promoDataList = new ArrayList<>();

        // Promo entries that specificTheme indexes with themeIndex - 2.
        promoDataList = Repository.INSTANCE.findAllPromo();

        // Inflated without a parent; its window layout comes from the params built in
        // addCallScreen.
        callScreen = LayoutInflater.from(this).inflate(R.layout.caller_screen, null, false);
        callScreen.findViewById(R.id.cancel).setOnClickListener(this);
        callScreen.findViewById(R.id.attend).setOnClickListener(this);

        videoView = callScreen.findViewById(R.id.video_view);
        videoViewOreo = callScreen.findViewById(R.id.video_oreo);
        nameText = callScreen.findViewById(R.id.name);
        numberText = callScreen.findViewById(R.id.number);
        gifImage = callScreen.findViewById(R.id.demo_image);
        profileImage = callScreen.findViewById(R.id.profile_image);

        cancel_callscreen = callScreen.findViewById(R.id.exit_callscreen);
        back = callScreen.findViewById(R.id.back);
        cancel_callscreen.setOnClickListener(this);
        back.setOnClickListener(this);
        // The overlay is added here, before callFlash, because callFlash only starts the flash
        // while callScreen is VISIBLE.
        addCallScreen();
        // Read before userInfo and generalTheme, which is the only method that uses it.
        themePosition = sharedPre.getThemeValue();
        userInfo();
        if (isExist) {
            specificTheme();
        } else {
            generalTheme();
        }
        callFlash();
        try {
            // The receiver closes the overlay once the phone goes idle or off-hook;
            // removeCallScreen unregisters it.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void addCallScreen() {
        try {
            windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
            // Hides the navigation and status bars. From KitKat, the sticky immersive flag keeps
            // them hidden after a swipe.
            int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            // API 26 and above only allow TYPE_APPLICATION_OVERLAY for app windows; older versions
            // use TYPE_SYSTEM_ERROR so the screen draws above the dialer. The flags let it show
            // over the lock screen.
            int layoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, layoutType, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.OPAQUE);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // The immersive visibility flags are applied on versions below 16 and from 21 up, and
            // skipped on 16 to 20.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                params.systemUiVisibility = visibility;
            }
            windowManager.addView(callScreen, params);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Hides the overlay, detaches it from the window manager and unregisters the phone-state
     * receiver. Exceptions from each step are swallowed, so a second call (for example from
     * onDestroy after onClick) does nothing harmful.
     */
    private void removeCallScreen() {

        try {
            callScreen.setVisibility(View.GONE);
            callScreen.invalidate();
            if (callScreen != null) {

                windowManager.removeView(callScreen);
                synchronized (windowManager) {
                    windowManager.notify();
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
            callScreen = null;
        }
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    private View callScreen;
    private WindowManager.LayoutParams params;

    /**
     * Runs FlashThread directly on the calling thread. The first flash toggle happens at once, and
     * later toggles follow on the handler.
     */
    public void startBlinkingFlash() {
        blinkFlashRunnable.run();
    }

    List<Model> list;
    private VideoView videoViewOreo;

    /**
     * Reloads the saved contacts on each start request; the theme itself was already chosen in
     * onCreate.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        list = Repository.INSTANCE.findAll();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Theme when the caller has no saved entry: 0 and 1 are the bundled GIFs. Any other value
     * plays the downloaded file named in SharedPre, as an .mp4 if the name contains "Video" and
     * otherwise as a .gif.
     */
    private void generalTheme() {
        if (themePosition == 0) {
            defaultOne();
        } else if (themePosition == 1) {
            defaultTwo();
        } else {
            File fileExist;
            if (sharedPre.getGifName().contains("Video")) {
                fileExist = videoFile(sharedPre.getGifName());
            } else {
                fileExist = gifFile(sharedPre.getGifName());

            }
            if (fileExist.exists()) {
                if (sharedPre.getGifName().contains("Video")) {
                    setVideo(fileExist);
                } else {
                    setGif(fileExist);
                }
            } else {
                // A missing file leaves the views as the layout defines them.
                Log.i("TAG", "this general gif is not downloaded");
            }
        }
    }

    /**
     * Only one of the three media views is left visible. On API 22 exactly, the MyVideoView with
     * its own looping is used; on every other version the stock VideoView is used.
     */
    private void setVideo(File fileExist) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            videoView.setVisibility(View.VISIBLE);
            gifImage.setVisibility(View.GONE);
            videoViewOreo.setVisibility(View.GONE);

            videoView.setSource(Uri.fromFile(fileExist));
            videoView.setLooping(true);

        } else {
            gifImage.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            videoViewOreo.setVisibility(View.VISIBLE);
            videoViewOreo.setVideoURI(Uri.parse(fileExist.getPath()));
            videoViewOreo.start();
            // The stock VideoView has no looping flag here, so it restarts itself each time
            // playback completes.
            videoViewOreo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoViewOreo.start();
                }
            });


        }
    }

    /**
     * Per-contact theme. Index 0 and 1 are the built-in GIFs, and index n >= 2 maps to
     * promoDataList entry n - 2. For example, themeIndex 4 uses entry 2.
     */
    private void specificTheme() {
        isExist = false;
        if (themeIndex == 0) {
            defaultOne();
        } else if (themeIndex == 1) {
            defaultTwo();
        } else {
            File fileExist;
            Data data = promoDataList.get(themeIndex - 2);
            if (data.getLabel().contains("Video")) {
                fileExist = videoFile(data.getLabel());
            } else {
                fileExist = gifFile(data.getLabel());
            }
            if (fileExist.exists()) {
                if (data.getLabel().contains("Video")) {
                    setVideo(fileExist);
                } else {
                    setGif(fileExist);
                }
            }

        }
    }

    /**
     * Fills in the caller's name and photo, normalises the number and searches the saved contacts
     * for a per-contact theme. getContactName returns "" when nothing matches, so the name text is
     * then blank.
     */
    private void userInfo() {
        String name = getContactName(number, this);
        profileBitmap = retrieveContactPhoto(this, number);
        if (profileBitmap != null) {
            profileImage.setImageBitmap(profileBitmap);
        } else {
            profileImage.setImageResource(R.drawable.child_default);
        }

        if (name != null) {
            nameText.setText(name);
        } else {
            nameText.setText("");
        }
        // Set before the reformatting below, so the screen shows the number as received.
        numberText.setText(number);
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

            try {
                // Parses with the region of calling code 92. PhoneNumber's text looks like
                // "Country Code: 92 National Number: 3001234567", so cutting from "Number:" and
                // removing "Number: " leaves "3001234567". A parse failure leaves number
                // unchanged.
                number = String.valueOf(phoneNumberUtil.parse(number, phoneNumberUtil.getRegionCodeForCountryCode(92)));
                number = number.substring(number.indexOf("Number:"), number.length());
                number = number.replace("Number: ", "");
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            incomingNumber = number.replace(" ", "");

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The first contact whose stored number equals incomingNumber supplies theme and
        // themeIndex. A contact that does not match resets isExist to false, but the loop stops at
        // the first match.
        for (int i = 0; i < list.size(); i++) {
            Model model = list.get(i);
            if (incomingNumber != null) {
                if (incomingNumber.equals(model.getNumber())) {

                    theme = model.getTheme();
                    themeIndex = model.getThemePosition();
                    isExist = true;
                    break;
                } else {
                    isExist = false;
                }
            }

        }
    }

    /**
     * Shared by flashOnOff and the blink runnable; it counts completed blinks within one burst.
     */
    int count = 0;
    Runnable blinkFlashRunnable;

    /**
     * Starts the blink chain. It reassigns blinkFlashRunnable to the posted inner runnable so that
     * removeCallbacks in stopBlinkingFlash cancels the post that is actually pending.
     */
    class FlashThread implements Runnable {
        public FlashThread() {
        }

        @Override
        public void run() {
            count = 0;
            try {
                cameraSupport.startFlash();
                flashOnOff();
                handler.postDelayed(blinkFlashRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // Bursts with the defaults: toggles are 400 ms apart, so three on/off
                        // blinks take 2.4 s. Once count reaches 3, the runnable waits 600 ms with
                        // the flash off, resets count, and the cycle repeats until the callbacks
                        // are removed.
                        if (count < flashCount) {
                            handler.postDelayed(this, flashSleep);
                            blinkFlashRunnable = this;
                            try {
                                flashOnOff();
                            } catch (Exception e) {
                                // A toggle failure only removes a pending post. Because the
                                // runnable posts itself before toggling, this stops the chain.
                                handler.removeCallbacks(this);
                            }

                        } else {
                            blinkFlashRunnable = this;
                            handler.postDelayed(this, flashSleep + 200);
                            count = 0;
                        }
                    }
                }, flashSleep);
            } catch (Throwable throwable) {
                try {
                    throwable.printStackTrace();
                    Toast.makeText(MyService.this, "Flash on Call and SMS did not work because camera is being used by other app.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Handler handler;
    boolean stopFlash = false;

    /**
     * Runs only when the flash option is on in SharedPre and the overlay is visible. A failed open
     * is printed, and the blink start then reports its own failure.
     */
    private void callFlash() {
        if (sharedPre.getFlashScreen()) {
            if (callScreen.getVisibility() == View.VISIBLE) {
                cameraSupport = CameraSupport.getCamera(this);
                try {
                    cameraSupport.open();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                startBlinkingFlash();
            }

        }
    }

    /**
     * Shows a downloaded GIF file; a file that cannot be decoded leaves the image empty.
     */
    private void setGif(File fileExist) {
        videoViewOreo.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        gifImage.setVisibility(View.VISIBLE);
        try {
            GifDrawable gifFromResource = new GifDrawable(fileExist);
            gifImage.setImageDrawable(gifFromResource);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void defaultTwo() {
        videoViewOreo.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        gifImage.setVisibility(View.VISIBLE);
        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(),
                    R.raw.gif2);
            gifImage.setImageDrawable(gifFromResource);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built-in theme 0 uses the bundled gif1 resource, and defaultTwo does the same with gif2 for
     * theme 1.
     */
    private void defaultOne() {
        videoViewOreo.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        gifImage.setVisibility(View.VISIBLE);
        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(),
                    R.raw.gif1);
            gifImage.setImageDrawable(gifFromResource);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * PHONE_STATE broadcasts carry the call state in the "state" extra. Idle (call ended or
     * rejected) or off-hook (answered) both close the overlay and stop the service.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().getString("state").equals(TelephonyManager.EXTRA_STATE_IDLE) || intent.getExtras().getString("state").equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                removeCallScreen();
                stopSelf();
            }
        }
    };

    /**
     * Looks up the contact ID for the number, keeping the ID of the last matching row, and loads
     * that contact's photo. It falls back to the bundled child_default image.
     */
    public Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};

        Cursor cursor =
                contentResolver.query(uri, projection, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }

        // Decoded first so it is returned whenever the lookup or decode below fails.
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.child_default);

        try {
            // With no matching contact, contactId is null and new Long(null) throws. The catch
            // then returns the default photo. A null stream also leaves the default in place.
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));

            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
            }

            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return photo;
    }

    /**
     * Returns the display name of the first PhoneLookup match, or "" when the query yields no rows
     * or no cursor.
     */
    public String getContactName(final String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

        String contactName = "";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }

        return contactName;
    }


    /**
     * Returns the longer side of the physical display in pixels. It uses getRealSize from API 17,
     * reflective raw width and height on 14 to 16 (0 if they fail), and throws below 14.
     */
    static int getPoint(final Display display) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final Point point = new Point();
            display.getRealSize(point);
            return Math.max(point.x, point.y);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                final int x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                final int y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                return Math.max(x, y);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Attend and cancel delay hiding the overlay by 700 ms after acting on the call. Back and exit
     * close at once and also stop the flash; they do not touch the call.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // stopSelf is called before the answer key is sent; the delayed hide runs on the
            // handler made here.
            case R.id.attend:
                stopSelf();
                sendHeadsetHookLollipop();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callScreen != null) {
                            callScreen.setVisibility(View.GONE);
                        }
                    }
                }, 700);
                break;
            // The call is ended first, and the service stops only after the 700 ms delay along
            // with the hide.
            case R.id.cancel:
                cancelCall();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callScreen != null) {
                            callScreen.setVisibility(View.GONE);
                        }
                        stopSelf();
                    }
                }, 700);
                break;
            case R.id.back:
                callScreen.setVisibility(View.GONE);
                stopBlinkingFlash();
                removeCallScreen();
                stopSelf();
                break;
            case R.id.exit_callscreen:
                callScreen.setVisibility(View.GONE);
                stopBlinkingFlash();
                removeCallScreen();
                stopSelf();
                break;
        }
    }

    /**
     * Answers the ringing call by sending a headset-hook press to the telecom media session.
     * getActiveSessions needs this app's notification listener to be enabled; without it, the
     * SecurityException is logged and nothing is sent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void sendHeadsetHookLollipop() {

        MediaSessionManager mediaSessionManager = (MediaSessionManager) getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
        ComponentName componentName = new ComponentName(getApplicationContext(), NotificationReceiverService.class);

        try {
            List<MediaController> mediaControllerList = mediaSessionManager.getActiveSessions(componentName);
            for (MediaController mediaController : mediaControllerList) {
                // Only the session owned by the telecom package receives the key down/up pair, and
                // the search stops after the first such session.
                if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
                    mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                    mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Log.i("TAG", "Permission error. Access to notification not granted to the app.");
        }
    }

    /**
     * Mutes the ring stream, obtains ITelephony through the hidden getITelephony method on
     * TelephonyManager, and calls endCall. It unmutes afterwards even when the reflection or
     * endCall throws.
     */
    public void cancelCall() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_RING, true);

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        Class classTelephony;
        try {
            classTelephony = Class.forName(telephonyManager.getClass().getName());
            Method method = classTelephony.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            telephonyService = (ITelephony) method.invoke(telephonyManager);
            telephonyService.endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioManager.setStreamMute(AudioManager.STREAM_RING, false);
    }


    /**
     * Downloaded themes live in Common.folder as the label plus ".gif" or ".mp4"; the File objects
     * are built whether or not the file exists.
     */
    public File gifFile(String label) {
        return new File(Common.folder, label + ".gif");
    }

    public File videoFile(String label) {
        return new File(Common.folder, label + ".mp4");
    }

    /**
     * Removes the overlay and receiver, cancels the pending blink post and releases the camera.
     */
    @Override
    public void onDestroy() {
        removeCallScreen();
        handler.removeCallbacks(blinkFlashRunnable);
        stopBlinkingFlash();
        Log.i("TAG", "onDestroy");
        super.onDestroy();
    }

}
