/*
 * Wraps a bitmap in an ImageView and shows it in an alert dialog titled with the package name. A
 * tap on the image closes the dialog and asks a market app for that package's details page.
 */
package us.galvafen.body.scanner.naked.smokers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a promoted app's image under its package name; a tap on the image opens its store page.
 */
public class BitmapDialog {

    public void show(final Activity activity, final String packageName, Bitmap bitmap) {
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);

        // The dialog is a final local so that the click listener below can dismiss it. It is shown
        // only after the listener is attached.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(packageName)
                .setView(imageView)
                .create();

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // If no app handles market: links, startActivity throws. The error is swallowed,
                // and the dialog is already closed by then.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(String.format("market://details?id=%s", packageName))));
                } catch (Exception ignored) {
                }
            }
        });

        dialog.show();
    }
}
