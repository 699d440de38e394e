package us.galvafen.body.scanner.naked.smokers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Picture chooser: a tap on one of the body pictures opens the scan screen with that picture's
 * drawable id in the int extra "photo".
 */
public class SelectingActivity extends Activity {

    private int[] photoViews = new int[]{R.id.photo1, R.id.photo2, R.id.photo3};
    private int[] photoResources = new int[]{R.drawable.body1, R.drawable.body2, R.drawable.body3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selecting);

        for (int i = 0; i < photoViews.length; i++) {
            final int photo = photoResources[i];
            findViewById(photoViews[i]).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), ScanActivity.class)
                            .putExtra("photo", photo));
                }
            });
        }
    }
}
