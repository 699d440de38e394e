/*
 * Runs the start screen. It counts launches in shared preferences, opens the camera on each resume
 * to list its color effects, and stores the chosen effect and a save flag in the same preferences.
 * For each listed package that is not installed, an icon is added to a row. A background thread
 * wakes every five seconds and posts a bounce or up-down animation on a random icon to the main
 * thread. Three interstitial sources are chained so that a failure in one falls back to another.
 * On every third launch a background task fetches a text config, and if it names an uninstalled
 * package a second task downloads an image and shows it in a dialog.
 */
package us.galvafen.body.scanner.naked.smokers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LauncherActivity extends Activity {

    private Spinner effectSpinner;
    private ImageView infoButton;
    private Camera camera;
    private CheckBox saveCheckBox;
    private TextView effectsLabel;
    private ImageView selectButton;
    private ImageView shareButton;
    private SharedPreferences prefs;
    private LinearLayout houseAppsLayout;
    private Animation bounceAnimation;
    private Animation showAnimation;
    private Animation upDownAnimation;
    /**
     * packageNames and iconResources are parallel arrays: entry i of one pairs with entry i of the
     * other, so both must keep the same length and order.
     */
    private String[] packageNames = new String[]{"us.smokers.fakecall", "us.universalapps.smoke.virtual.cigarette", "us.universalapps.virtua.lighter.cigarette"};
    private int[] iconResources = new int[]{R.drawable.fakecall, R.drawable.cigarette, R.drawable.lighter};
    /**
     * Shared by every animation loop, which keeps running only while this still points at its own
     * thread. Assigning a new thread here makes any older loop exit after its current sleep.
     */
    private static Thread animationThread;
    /**
     * Cleared in onPause and set again in onResume. Each animation loop checks it before every
     * sleep.
     */
    private boolean running = true;
    /**
     * Flipped on the main thread after each posted animation, so bounce and up-down animations
     * alternate.
     */
    private boolean useFirstAnimation = true;
    /**
     * Filled in onCreate and never empty afterwards, because either the fallback button or at
     * least one app icon is added. The random pick depends on this, since nextInt needs a positive
     * bound.
     */
    private List<ImageView> appIcons = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Milliseconds each animation loop sleeps between posts.
     */
    private int animationDelay = 5000;
    private Context context = this;
    private Interstitial appnextInterstitial;
    private InterstitialAd adMobInterstitial;
    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    public void onBackPressed() {
        // Lets the StartApp ad object handle the back press first; the default handling then
        // finishes the activity.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so that
     * exception is the false answer.
     */
    private boolean isPackageInstalled(String pkgName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onPause() {

        try {
            if (camera != null) {
                // Releasing frees the camera for other opens. Nulling the field keeps later
                // release calls from touching a released object.
                camera.release();
                camera = null;
            }
        } catch (Exception ignored) {
        }

        // Stops the animation loop; the thread exits at its next check, after the sleep in
        // progress.
        running = false;

        super.onPause();
    }

    @Override
    protected void onResume() {

        // A fresh animation thread is started only after onPause has stopped the last one, and
        // replacing animationThread ends the old loop even if it is still sleeping; on the first
        // resume running is still true from onCreate, so no second thread is made.
        if (!running) {
            running = true;
            animationThread = null;

            if (bounceAnimation != null && appIcons != null) {

                animationThread = new Thread(new Runnable() {
                    public void run() {

                        while (running && animationThread == Thread.currentThread()) {

                            try {
                                Thread.sleep(animationDelay);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int icon = new Random().nextInt(appIcons.size());
                                        if (useFirstAnimation) {
                                            appIcons.get(icon).startAnimation(bounceAnimation);
                                        } else {
                                            appIcons.get(icon).startAnimation(upDownAnimation);
                                        }

                                        useFirstAnimation = !useFirstAnimation;

                                    }
                                });
                            } catch (Exception ignored) {
                            }
                        }

                    }
                });
                animationThread.start();
            }
        }

        try {
            // Camera.open returns null when there is no back-facing camera. The getParameters call
            // then throws, and the catch below hides the effect controls.
            camera = Camera.open();

            final List<String> effects = camera.getParameters()
                    .getSupportedColorEffects();

            // When there is no effect list, or an empty one, the spinner and its label are hidden
            // instead of showing an empty choice.
            if (effects == null || effects.size() == 0) {
                effectSpinner.setVisibility(View.INVISIBLE);
                effectsLabel.setVisibility(View.INVISIBLE);
            } else {
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        this, R.layout.spinner_row, effects);
                effectSpinner.setAdapter(adapter);

                effectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        // commit writes synchronously. Example: picking the row at position 2
                        // stores effects.get(2) under "effects".
                        prefs.edit().putString("effects", effects.get(pos))
                                .commit();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        } catch (Exception e) {
            // Any failure while opening the camera or reading its parameters leaves the effect
            // controls hidden.
            effectSpinner.setVisibility(View.INVISIBLE);
            effectsLabel.setVisibility(View.INVISIBLE);
        }

        super.onResume();
    }

    private void showAd() {
        // appnextInterstitial is created in onCreate only on API 14 and up, so this check keeps
        // older devices on the AdMob-only branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // Appnext is preferred. After it is shown, loadAd starts fetching the next ad so a
            // later call has one ready.
            if (appnextInterstitial.isAdLoaded()) {
                appnextInterstitial.showAd();
                appnextInterstitial.loadAd();
            } else {
                // With no Appnext ad ready, AdMob is shown if it has loaded. Both sources are then
                // asked for fresh ads.
                if (adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                }

                AdRequest adRequest = new AdRequest.Builder().build();
                adMobInterstitial.loadAd(adRequest);
                appnextInterstitial.loadAd();
            }

        } else {
            if (adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            adMobInterstitial.loadAd(adRequest);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The StartApp SDK is initialised before any StartAppAd call in this activity, including
        // the splash and back-press handling below.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // Reads the launch count from before this launch's increment; a missing key counts as 0.
        // Example: counts 0, 3 and 6 (the first, fourth and seventh launches) run AdConfigTask,
        // while counts 1, 2, 4 and 5 show the splash instead.
        if (prefs.getLong("runned", 0) % 3 == 0) {
            AdConfigTask adConfigTask = new AdConfigTask(this);
            adConfigTask.execute(new String[]{"http://promo.example/ads.html"});
        } else {
            StartAppAd.showSplash(this, savedInstanceState,
                    new SplashConfig()
                            .setTheme(SplashConfig.Theme.GLOOMY)
            );
        }

        // The increment comes after the check, so the very first launch reads 0 and takes the
        // config branch.
        prefs.edit().putLong("runned", prefs.getLong("runned", 0) + 1).commit();

        setContentView(R.layout.launcher);

        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
        // When an AdMob load fails, a StartApp ad is shown and a new one is requested in its
        // place.
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                startAppAd.showAd();
                startAppAd.loadAd();
                super.onAdFailedToLoad(errorCode);
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            appnextInterstitial = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
            appnextInterstitial.loadAd();
            // An Appnext error falls back to AdMob: show it if it is loaded, then request another.
            appnextInterstitial.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String s) {
                    if (adMobInterstitial.isLoaded()) {
                        adMobInterstitial.show();
                    }

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adMobInterstitial.loadAd(adRequest);
                }
            });
        }

        effectSpinner = findViewById(R.id.spinner1);
        effectsLabel = findViewById(R.id.textView1);
        selectButton = findViewById(R.id.imageView1);
        shareButton = findViewById(R.id.imageView2);
        infoButton = findViewById(R.id.imageView3);

        selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A camera held open here blocks any other Camera.open until it is released, so it
                // is freed before leaving.
                if (camera != null) {
                    camera.release();
                    camera = null;
                }

                startActivity(new Intent(getApplicationContext(),
                        SelectingActivity.class));

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Shares a plain-text link to this app's store page, built from the package
                    // name. If starting the chooser throws, showAd runs instead.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    final String appPackageName = context.getPackageName();
                    String link = "https://play.google.com/store/apps/details?id=" + appPackageName;
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                    startActivity(Intent.createChooser(sendIntent, "Share via"));

                } catch (Exception e) {
                    showAd();
                }
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showInfoDialog();
            }
        });

        saveCheckBox = findViewById(R.id.checkBox1);
        // Defaults to true when nothing is stored yet. Each toggle is written at once under
        // "save".
        saveCheckBox.setChecked(prefs.getBoolean("save", true));
        saveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("save", isChecked).commit();
            }
        });

        showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_from_corner);
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        upDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_down);
        houseAppsLayout = findViewById(R.id.houseapps);

        final List<String> packagesToDisplay = new ArrayList<>();
        final List<Integer> resourcesToDisplay = new ArrayList<>();

        // load icons

        for (int i = 0; i < packageNames.length; i++) {
            if (!isPackageInstalled(packageNames[i], getApplicationContext())) {
                packagesToDisplay.add(packageNames[i]);
                resourcesToDisplay.add(iconResources[i]);
            }
        }

        // show icons

        if (packagesToDisplay.size() == 0) {
            // Used when every listed package is installed: a single full-size button takes the
            // whole row.
            final ImageView appDayButton = new ImageView(this);
            appDayButton.setImageResource(R.drawable.appdayoff);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            lp.setMargins(30, 30, 30, 30);
            appDayButton.setLayoutParams(lp);
            appDayButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // The image swaps to the pressed look on touch down and back on release, and
                    // the release also shows an ad.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        appDayButton.setImageResource(R.drawable.appdayon);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        appDayButton.setImageResource(R.drawable.appdayoff);
                        showAd();
                    }
                    // Returning true consumes the touch, so this view goes on to receive the
                    // ACTION_UP that follows ACTION_DOWN.
                    return true;
                }
            });

            appIcons.add(appDayButton);
            houseAppsLayout.addView(appDayButton);
            houseAppsLayout.startAnimation(showAnimation);
        } else {
            for (int i = 0; i < packagesToDisplay.size(); i++) {
                // Adds at most four icons. A zero width with weight 1 lets the icons share the row
                // equally.
                if (i < 4) {
                    ImageView appIcon = new ImageView(this);
                    appIcon.setImageResource(resourcesToDisplay.get(i));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    lp.setMargins(30, 30, 30, 30);
                    appIcon.setLayoutParams(lp);
                    // The index is copied into a final local so the listener can use it to look up
                    // its package. If no app can handle the market URI, showAd runs instead.
                    final int index = i;
                    appIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            try {
                                final Intent intent = new Intent(Intent.ACTION_VIEW)
                                        .setData(Uri.parse(String.format("market://details?id=%s", packagesToDisplay.get(index))));
                                startActivity(intent);

                            } catch (Exception e) {
                                showAd();
                            }

                        }
                    });
                    appIcons.add(appIcon);
                    houseAppsLayout.addView(appIcon);
                    houseAppsLayout.startAnimation(showAnimation);
                }
            }
        }

        // First animation thread. The first onResume does not start another one, because running
        // is still true at that point.
        animationThread = new Thread(new Runnable() {
            public void run() {

                // The loop ends when onPause clears running or onResume starts a new thread; a
                // sleep already in progress still finishes and posts one more animation first.
                while (running && animationThread == Thread.currentThread()) {

                    try {
                        Thread.sleep(animationDelay);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: with three icons, nextInt(3) picks index 0, 1 or 2.
                                int icon = new Random().nextInt(appIcons.size());
                                if (useFirstAnimation) {
                                    appIcons.get(icon).startAnimation(bounceAnimation);
                                } else {
                                    appIcons.get(icon).startAnimation(upDownAnimation);
                                }

                                useFirstAnimation = !useFirstAnimation;

                            }
                        });
                    } catch (Exception ignored) {
                    }
                }

            }
        });
        animationThread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The dialog is not cancelable, so back presses and outside taps are ignored. Only the confirm
     * button closes it, and that also shows an ad.
     */
    private void showInfoDialog() {
        new AlertDialog.Builder(context)
                .setTitle("Info")
                .setMessage("This is naked scanner simulator. You can fool friends that you can check what they have under clothes!")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showAd();
                    }
                })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            showInfoDialog();
            return true;
        }

        // Opens this app's own market details page. If no app can handle the URI, showAd runs
        // instead.
        if (id == R.id.action_settings2) {
            try {

                final String appPackageName = getPackageName();

                final Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(String.format("market://details?id=%s", appPackageName)));
                startActivity(intent);
            } catch (Exception e) {
                showAd();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Raw AsyncTask. The network read runs in doInBackground off the main thread, and handleConfig
     * then runs on the main thread with the text, or with null on failure.
     */
    private class AdConfigTask extends AsyncTask {

        private Context appContext;

        @Override
        protected Object doInBackground(Object... params) {

            // execute was given a String[], so the varargs array is that same array and the cast
            // holds.
            return fetchConfig((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {

            handleConfig((String) result);
        }

        public AdConfigTask(Context context) {

            appContext = context;
        }

        protected String fetchConfig(String... urls) {
            InputStream inputStream = null;
            try {
                // Only the first URL is used. Any exception, including a timeout, yields null; the
                // stream is closed in finally either way.
                URL url = new URL(urls[0]);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                // Reads time out after 10 s and connecting after 15 s, so a stalled server ends
                // the task with null instead of hanging it.
                httpConnection.setReadTimeout(10000 /* milliseconds */);
                httpConnection.setConnectTimeout(15000 /* milliseconds */);
                httpConnection.setRequestMethod("GET");
                httpConnection.setDoInput(true);
                httpConnection.connect();
                inputStream = httpConnection.getInputStream();

                // At most the first 1000 characters of the response are kept.
                return readStream(inputStream, 1000);

            } catch (Exception e) {
                return null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        public String readStream(InputStream stream, int maxLength) throws IOException, UnsupportedEncodingException {

            Reader reader = new InputStreamReader(stream, "UTF-8");
            char[] rawBuffer = new char[maxLength];
            // A single read may return fewer chars than asked, so reading goes on until the
            // buffer is full or the stream ends; the string holds only the chars read.
            int length = 0;
            int count;
            // Example with maxLength 1000: a first read of 600 chars leaves length at 600, and the
            // next read asks for the remaining 400 at offset 600. A 300-char response stops at end
            // of stream with length 300.
            while (length < maxLength && (count = reader.read(rawBuffer, length, maxLength - length)) != -1) {
                length += count;
            }
            return new String(rawBuffer, 0, length);
        }

        protected void handleConfig(String result) {

            try {
                if (result != null && result.length() > 0) {
                    // Takes the text before the first space, then the part after the first "=".
                    // Example: "id=com.x.y more" gives "com.x.y". Text without "=" throws an index
                    // error, which the catch below ignores.
                    String packageName = result.split(" ")[0].split("=")[1];

                    if (!isPackageInstalled(packageName, appContext)) {
                        // download icon and show when ready
                        IconDownloadTask iconDownloadTask = new IconDownloadTask(packageName, appContext);
                        iconDownloadTask.execute(new String[]{"http://promo.example/ads.png"});
                    }
                }
            } catch (Exception ignored) {
            }
        }

        private boolean isPackageInstalled(String pkgName, Context context) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /**
     * Downloads an image in doInBackground, then shows it with the package name in a BitmapDialog
     * on the main thread.
     */
    private class IconDownloadTask extends AsyncTask {

        private Context appContext;
        private String packageName;

        @Override
        protected Object doInBackground(Object... params) {

            return downloadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {

            showIcon((Bitmap) result);
        }

        public IconDownloadTask(String packageName, Context context) {

            appContext = context;
            this.packageName = packageName;
        }

        protected Bitmap downloadBitmap(String... urls) {

            // icon stays null if the download throws IOException or if decodeStream cannot decode
            // the bytes. The connection is disconnected in finally in every case.
            Bitmap icon = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                icon = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return icon;
        }

        protected void showIcon(Bitmap icon) {

            // Skipped when there is no image, or when the activity is finishing, since a dialog
            // cannot be attached to a finishing window. The cast works because the context passed
            // down from LauncherActivity is the activity itself.
            if (icon != null && !((Activity) appContext).isFinishing()) {

                //show dialog
                BitmapDialog bitmapDialog = new BitmapDialog();
                bitmapDialog.show((Activity) appContext, packageName, icon);
            }
        }
    }
}
