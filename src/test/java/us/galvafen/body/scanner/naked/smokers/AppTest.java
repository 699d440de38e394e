package us.galvafen.body.scanner.naked.smokers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;

import promo.PromoServer;

/**
 * Starts the app as its users do, from the manifest's launch intent, with the promo stand-in
 * serving stubs/promo; background tasks run at once so that their results are seen in order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
    protected HttpServer promo;
    protected ActivityController<? extends Activity> controller;

    @Before
    public void serve() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        promo = PromoServer.start(new File("stubs/promo"));
    }

    @After
    public void stop() {
        if (controller != null) {
            // Pausing ends the launcher's animation thread and frees the camera.
            controller.pause();
        }
        promo.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Starts the activity that the intent names; the one on screen before is paused. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws Exception {
        if (controller != null) {
            controller.pause();
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        controller = started;
        return started.get();
    }

    protected LauncherActivity launch() throws Exception {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Makes the camera that Camera.open() gives offer these colour effects. */
    protected static void offerEffects(String effects) {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("effect-values", effects);
        camera.setParameters(parameters);
        camera.release();
    }

    protected static Camera cameraOf(Object owner) throws Exception {
        Field field = owner.getClass().getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(owner);
    }

    /** Counts the requests that the ad stand-in of this tag has logged. */
    protected static long adRequests(String tag, String request) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(request)).count();
    }

    protected static boolean adAsked(String request) {
        return adRequests("StartAppAd", request) > 0;
    }
}
