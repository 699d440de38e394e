package us.galvafen.body.scanner.naked.smokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import promo.PromoServer;

public class PromoTest extends AppTest {

    @Test
    public void firstLaunchShowsPromoWhoseTapOpensItsStorePage() throws Exception {
        LauncherActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("com.example.promo.app", shadowOf(dialog).getTitle());
        ImageView image = (ImageView) shadowOf(dialog).getView();
        // A width of 200 shows that the bitmap is the served ads.png.
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertEquals("market://details?id=com.example.promo.app",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noPromoWhenServerIsDownConfigHasNoPackageOrAppIsInstalled() throws Exception {
        // With the server stopped the fetch fails, and nothing is shown.
        promo.stop(0);
        launch();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // This config has no package name but keeps the real image, so only the missing package
        // can stop the dialog.
        File folder = Files.createTempDirectory("promo").toFile();
        Files.writeString(new File(folder, "ads.html").toPath(), "no config here");
        Files.copy(new File("stubs/promo/ads.png").toPath(), new File(folder, "ads.png").toPath());
        promo = PromoServer.start(folder);
        // Resetting "runned" to 0 makes the next launch a first launch again, so the promo is
        // fetched again.
        prefs.edit().putLong("runned", 0).commit();
        launch();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // The installed package is the one that the stub config names. Even with the full stub
        // served again, the dialog is skipped.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.promo.app";
        shadowOf(app.getPackageManager()).installPackage(info);
        promo.stop(0);
        promo = PromoServer.start(new File("stubs/promo"));
        prefs.edit().putLong("runned", 0).commit();
        launch();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
