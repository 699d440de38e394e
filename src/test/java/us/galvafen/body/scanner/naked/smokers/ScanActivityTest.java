/*
 * Follows the path from the launcher through the picture chooser to the scan screen, then checks
 * the scan itself. It checks the camera preview with the chosen effect, the timed radar phase, the
 * revealed picture, storing into the media store and the ad loads after. Robolectric never creates
 * a surface, so createSurface calls the view's own holder callbacks and reads its camera by
 * reflection. Time moves only through the main looper's idleFor, so the scan's timed steps run
 * without waiting.
 */
package us.galvafen.body.scanner.naked.smokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class ScanActivityTest extends AppTest {

    /** From the launcher's select button, through the picture chooser, to the scan screen. */
    private ScanActivity scanScreen(LauncherActivity launcher, int picture) throws Exception {
        // Each start() pauses the activity before it, as a device would when the next screen
        // opens.
        launcher.findViewById(R.id.imageView1).performClick();
        SelectingActivity selecting = start(shadowOf(launcher).getNextStartedActivity());
        selecting.findViewById(picture).performClick();
        return start(shadowOf(selecting).getNextStartedActivity());
    }

    /** The host never creates a surface: fire its callbacks as a device does. */
    private static Camera createSurface(ScanActivity scan) throws Exception {
        CameraView view = scan.findViewById(R.id.body);
        // CameraView adds itself as a holder callback in its constructor, so this loop reaches its
        // surfaceCreated, which opens the camera and starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        return cameraOf(view);
    }

    private static void scanFor(ScanActivity scan, int seconds) {
        scan.findViewById(R.id.ok).performClick();
        // idleFor runs every posted step due within that many seconds. For example, 6 covers the
        // whole scan and 5 stops inside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private int storedPictures() {
        // Each MediaStore.insertImage call is recorded as one insert on the shadow resolver.
        return shadowOf(app.getContentResolver()).getInsertStatements().size();
    }

    @Test
    public void selectOpensChooserWhosePictureReachesTheScan() throws Exception {
        LauncherActivity launcher = launch();
        launcher.findViewById(R.id.imageView1).performClick();
        // The select click alone has already freed the launcher's camera.
        assertNull(cameraOf(launcher));
        Intent selecting = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SelectingActivity.class.getName(), selecting.getComponent().getClassName());
        SelectingActivity chooser = start(selecting);
        chooser.findViewById(R.id.photo2).performClick();
        Intent scanning = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scanning.getComponent().getClassName());
        // photo2 is index 1 of the view ids, so it carries body2, index 1 of the drawables.
        assertEquals(R.drawable.body2, scanning.getIntExtra("photo", 0));

        ImageView result = start(scanning).findViewById(R.id.result);
        assertEquals(R.drawable.body2, shadowOf(result.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scanPreviewsWithEffectThenRevealsAndStoresThePicture() throws Exception {
        offerEffects("none,mono,sepia");
        LauncherActivity launcher = launch();
        ((Spinner) launcher.findViewById(R.id.spinner1)).setSelection(2);
        ScanActivity scan = scanScreen(launcher, R.id.photo3);
        Camera camera = createSurface(scan);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals("sepia", camera.getParameters().getColorEffect());

        View radar = scan.findViewById(R.id.radar);
        ImageView result = scan.findViewById(R.id.result);
        // At 5 s the radar is still shown and animated, ok is hidden, and the result is not yet
        // visible. The picture is already stored as a JPEG, because storing happens when the scan
        // starts.
        scanFor(scan, 5);
        assertEquals(View.VISIBLE, radar.getVisibility());
        assertNotNull(radar.getAnimation());
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.ok).getVisibility());
        assertEquals(View.INVISIBLE, result.getVisibility());
        assertEquals(1, storedPictures());
        assertEquals("image/jpeg", shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));

        // One more second, 6 s in all, swaps the radar for the chosen picture, hides the shadow
        // and shows the again button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, radar.getVisibility());
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(R.drawable.body3, shadowOf(result.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.shadow).getVisibility());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.again).getVisibility());

        // The Interstitial stub logs every loadAd. Four more seconds must add exactly one load.
        long loads = adRequests("Interstitial", "loadAd");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(loads + 1, adRequests("Interstitial", "loadAd"));
    }

    @Test
    public void withSaveOffNothingIsStored() throws Exception {
        // With "save" false, even a scan run to its end inserts nothing.
        prefs.edit().putBoolean("save", false).commit();
        scanFor(scanScreen(launch(), R.id.photo1), 6);
        assertEquals(0, storedPictures());
    }

    @Test
    public void againFreesCameraAndReturnsToLauncher() throws Exception {
        ScanActivity scan = scanScreen(launch(), R.id.photo1);
        Camera camera = createSurface(scan);
        scanFor(scan, 6);
        // The again button must release the camera that the surface opened and start the launcher.
        scan.findViewById(R.id.again).performClick();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuGivesInfoAndRate() throws Exception {
        ScanActivity scan = scanScreen(launch(), R.id.photo1);
        // The scan screen's menu gives the same Info dialog and market rate link as the
        // launcher's.
        shadowOf(scan).clickMenuItem(R.id.action_settings);
        assertEquals("Info", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        shadowOf(scan).clickMenuItem(R.id.action_settings2);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(scan).getNextStartedActivity().getDataString());
    }

    @Test
    public void pausingFreesTheCamera() throws Exception {
        ScanActivity scan = scanScreen(launch(), R.id.photo1);
        Camera camera = createSurface(scan);
        // Pausing through the controller alone must release the scan's camera.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }
}
