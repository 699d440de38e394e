package us.galvafen.body.scanner.naked.smokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LauncherActivityTest extends AppTest {

    @Test
    public void startCountsLaunchesAndFetchesPromoOrAsksForSplash() throws Exception {
        LauncherActivity activity = launch();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The launch counter is a long under "runned". A fresh store reads 0, so one launch leaves
        // 1.
        assertEquals(1, prefs.getLong("runned", 0));
        // The first launch fetched the promo config, which names an app that is not installed.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // No splash request may be logged on the first launch.
        assertFalse(adAsked("showSplash"));
        // What the launcher screen shows on a first start, for the README's start command.
        System.out.println("Launcher screen: effects spinner shown " + activity.findViewById(R.id.spinner1).isShown()
                + ", save " + ((CheckBox) activity.findViewById(R.id.checkBox1)).isChecked()
                + ", promoted apps " + ((LinearLayout) activity.findViewById(R.id.houseapps)).getChildCount()
                + ", promo dialog for " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // A second launch pauses the first activity through the controller. The dialog count
        // staying at 1 means no new promo dialog appeared, while a splash request is now logged.
        launch();
        assertEquals(2, prefs.getLong("runned", 0));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(adAsked("showSplash"));
    }

    @Test
    public void chosenEffectIsStored() throws Exception {
        // This must run before launch so that the camera opened by the launcher lists three
        // effects. "none,mono,sepia" gives spinner entries 0 to 2, so selection 2 is "sepia".
        offerEffects("none,mono,sepia");
        LauncherActivity activity = launch();
        Spinner spinner = activity.findViewById(R.id.spinner1);
        assertEquals(3, spinner.getAdapter().getCount());
        spinner.setSelection(2);
        // Idling the main looper lets any posted selection callback run before the preference is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sepia", prefs.getString("effects", null));
    }

    @Test
    public void withoutEffectsTheSpinnerIsHidden() throws Exception {
        // Without offerEffects the camera lists no effects. The spinner and its label textView1
        // are expected to be INVISIBLE rather than GONE.
        LauncherActivity activity = launch();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.spinner1).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textView1).getVisibility());
    }

    @Test
    public void saveBoxStartsOnAndStoresChanges() throws Exception {
        // "save" reads true when missing, so the box starts checked. One click stores false.
        CheckBox save = launch().findViewById(R.id.checkBox1);
        assertTrue(save.isChecked());
        save.performClick();
        assertFalse(prefs.getBoolean("save", true));
    }

    @Test
    public void shareOffersStoreLink() throws Exception {
        LauncherActivity activity = launch();
        // imageView2 starts a chooser, and the real send intent is unwrapped from its EXTRA_INTENT
        // extra.
        activity.findViewById(R.id.imageView2).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the https store link built from the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void infoButtonAndMenuShowInfoWhoseOkAsksForAnAd() throws Exception {
        LauncherActivity activity = launch();
        // imageView3 is the info button. The OK click asks for an ad only once the main looper has
        // run its posted work.
        activity.findViewById(R.id.imageView3).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(info).getTitle());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adAsked("showAd"));

        // The action_settings menu item must open the same "Info" dialog.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        assertEquals("Info", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void rateOpensStorePage() throws Exception {
        LauncherActivity activity = launch();
        // action_settings2 is the rate item. It starts a view of the market: details URI for this
        // app.
        shadowOf(activity).clickMenuItem(R.id.action_settings2);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void promotedIconsOpenTheirStorePagesAndAnimate() throws Exception {
        LauncherActivity activity = launch();
        LinearLayout icons = activity.findViewById(R.id.houseapps);
        // None of the three promoted packages is installed, so all three icons are shown. Index 1
        // is the virtual cigarette app.
        assertEquals(3, icons.getChildCount());
        icons.getChildAt(1).performClick();
        assertEquals("market://details?id=us.universalapps.smoke.virtual.cigarette",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Every 5 s the animation thread posts the start of one icon's animation, bounce first.
        Thread.sleep(5500);
        // Real time is slept because the animation runs on its own thread. The loop then runs
        // main-looper tasks one at a time, checking every icon after each, until one has an
        // animation or the queue is empty.
        Animation started = null;
        while (started == null && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            for (int i = 0; i < icons.getChildCount() && started == null; i++) {
                started = icons.getChildAt(i).getAnimation();
            }
        }
        assertTrue(started instanceof ScaleAnimation);
    }

    @Test
    public void withAllAppsInstalledOnePlaceholderAsksForAnAd() throws Exception {
        // Installing all three promoted packages leaves a single child, the placeholder.
        for (String name : new String[]{"us.smokers.fakecall", "us.universalapps.smoke.virtual.cigarette",
                "us.universalapps.virtua.lighter.cigarette"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        LinearLayout icons = launch().findViewById(R.id.houseapps);
        assertEquals(1, icons.getChildCount());
        ImageView placeholder = (ImageView) icons.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Both touch events share one timestamp at point (1,1). The press only swaps in appdayon
        // and asks for no ad.
        placeholder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.drawable.appdayon, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
        assertFalse(adAsked("showAd"));
        // The release swaps in appdayoff and logs a StartApp showAd request.
        placeholder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(R.drawable.appdayoff, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
        assertTrue(adAsked("showAd"));
    }

    @Test
    public void backRunsStartAppHookAndCloses() throws Exception {
        LauncherActivity activity = launch();
        // Back must log the StartApp back hook and finish the activity.
        activity.onBackPressed();
        assertTrue(adAsked("onBackPressed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausingFreesTheCamera() throws Exception {
        LauncherActivity activity = launch();
        // The launcher holds a camera once set up, and pausing through the controller sets the
        // field back to null.
        assertNotNull(cameraOf(activity));
        controller.pause();
        assertNull(cameraOf(activity));
    }
}
