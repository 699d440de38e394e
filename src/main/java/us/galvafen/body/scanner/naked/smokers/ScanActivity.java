/*
 * Runs the scan screen. It takes a drawable id from the "photo" extra and passes it to the camera
 * view and to a hidden result image. Confirm starts the camera view's scan while a radar image
 * sweeps up and down. Six seconds after the click the radar stops and the result image and again
 * button appear. At ten seconds an interstitial is shown unless the activity is finishing. The
 * camera view's camera is released on pause and before going back to the launcher.
 */
package us.galvafen.body.scanner.naked.smokers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class ScanActivity extends Activity implements View.OnClickListener {

    private ImageView shadowView;
    private ImageView confirmButton;
    private ImageView resultView;
    private CameraView cameraView;
    private ImageView againButton;
    private TranslateAnimation radarAnimation;
    private SharedPreferences prefs;
    private Activity activity = this;
    /**
     * The confirm click starts the scan only while this is false; the delayed result step sets it
     * to false again.
     */
    private boolean scanning = false;
    private Context context = this;
    /**
     * Drawable id from the "photo" extra; it stays 0 when the extra is missing.
     */
    private int photoResource = 0;
    private Interstitial appnextInterstitial;
    private InterstitialAd adMobInterstitial;
    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    public void onBackPressed() {
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    /**
     * Appnext is used only on API 14 and up, where onCreate created it; otherwise AdMob is used.
     * Whichever source is used is asked for a fresh ad afterwards.
     */
    private void showAd() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (appnextInterstitial.isAdLoaded()) {
                appnextInterstitial.showAd();
                appnextInterstitial.loadAd();
            } else {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Keeps the display awake while the scan animation runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

        setContentView(R.layout.scanning);

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            appnextInterstitial = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
            appnextInterstitial.loadAd();
            // On an Appnext error, a loaded AdMob ad is shown and a new AdMob ad is requested.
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

        prefs = getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("photo")) {
            photoResource = extras.getInt("photo");
        }

        confirmButton = findViewById(R.id.ok);
        shadowView = findViewById(R.id.shadow);
        resultView = findViewById(R.id.result);
        resultView.setVisibility(View.INVISIBLE);

        resultView.setImageResource(photoResource);

        cameraView = findViewById(R.id.body);
        radarView = findViewById(R.id.radar);
        againButton = findViewById(R.id.again);

        // The same drawable id goes to both the camera view and the result image, so the shown
        // result matches what the camera view was given.
        cameraView.setBody(photoResource);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!scanning) {
                    cameraView.startScan();
                    radarView.setVisibility(View.VISIBLE);
                    radarView.startAnimation(radarAnimation);
                    confirmButton.setVisibility(View.INVISIBLE);

                }

                // Both delays are counted from the click: the result appears at 6 s and the ad at
                // 10 s, which is 4 s after the result.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        scanning = false;
                        radarView.clearAnimation();
                        radarView.setVisibility(View.INVISIBLE);

                        resultView.setVisibility(View.VISIBLE);
                        shadowView.setVisibility(View.INVISIBLE);
                        againButton.setVisibility(View.VISIBLE);

                    }
                }, 6000);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // Skips the ad if the user has already left this screen.
                        if (!((Activity) context).isFinishing()) {
                            showAd();
                        }
                    }
                }, 10000);
            }
        });

        againButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (cameraView != null) {
                    // Frees the camera before the launcher starts, because LauncherActivity's
                    // onResume calls Camera.open.
                    cameraView.releaseCamera();
                }

                startActivity(new Intent(getApplicationContext(),
                        LauncherActivity.class));
            }
        });

        radarView.setVisibility(View.INVISIBLE);
        // Moves the radar from a y offset of -300 to +300 pixels over 2000 ms. REVERSE with
        // INFINITE repeats sends it back and forth, so one full down-and-up cycle takes 4000 ms,
        // until clearAnimation in the result step. The click listener reads this field at click
        // time, so setting it here after the listener is registered still works.
        radarAnimation = new TranslateAnimation(0.0f, 0.0f, -300.0f,
                300.0f);
        radarAnimation.setDuration(2000);
        radarAnimation.setRepeatMode(Animation.REVERSE);
        radarAnimation.setRepeatCount(Animation.INFINITE);
        radarAnimation.setFillAfter(false);

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onPause() {
        // Releasing the camera on pause lets other activities open it while this one is in the
        // background.
        if (cameraView != null) {
            cameraView.releaseCamera();
        }

        super.onPause();
    }

    /**
     * Assigned in onCreate before any click can reach the confirm listener that uses it.
     */
    private ImageView radarView;
}
