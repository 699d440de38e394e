package us.galvafen.body.scanner.naked.smokers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Live camera preview of the scan screen, with the colour effect chosen on the launcher screen;
 * it also keeps the chosen picture and stores it in the gallery when a scan starts.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private SharedPreferences prefs;
    private int body = 0;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        getHolder().addCallback(this);
    }

    public void setBody(int body) {
        this.body = body;
    }

    public void startScan() {
        // Saving is on by default, as the launcher's check box shows.
        if (prefs.getBoolean("save", true)) {
            MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                    BitmapFactory.decodeResource(getResources(), body), "scan", "scan");
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            String effect = prefs.getString("effects", null);
            if (effect != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setColorEffect(effect);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // Without a camera, or with one held by another app, the scan runs without a preview.
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }
}
