/*
 * Shows a single image in a zoomable TouchImageView, loaded from the URL passed in the "imageUrl"
 * intent extra; the move listener does nothing.
 */
package backyard.de.afcoach.Social;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import backyard.de.Utilities.TouchImageView;
import backyard.de.afcoach.R;

public class NewsFeedImageViewerActivity extends AppCompatActivity
{
    private TouchImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageviewer);

        image = findViewById(R.id.img);

        // Null when the extra is missing; the value goes straight to setImageUrl.
        String imageUrl = (String)getIntent().getSerializableExtra("imageUrl");

        image.setImageUrl(imageUrl);

        image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener()
        {
            @Override
            public void onMove()
            {

            }
        });
    }
}
