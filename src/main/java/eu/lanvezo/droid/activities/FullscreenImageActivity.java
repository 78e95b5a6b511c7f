/*
 * Shows one image full screen. A null or empty imageUrl extra falls back to the bundled default
 * avatar; any other value is loaded through the shared ImageLoader with its default options. A tap
 * on the image closes the activity.
 */
package eu.lanvezo.droid.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;

/**
 * Mostra a schermo intero l'immagine all'URL dell'extra "imageUrl" (vuoto: avatar predefinito);
 * un tocco la chiude.
 */
public class FullscreenImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppState is initialized before the layout is set or the ImageLoader is used, as in the
		// other activities.
		AppState.initialize(this);
		setContentView(R.layout.activity_fullscreen_image);
		ImageView imageView = (ImageView) findViewById(R.id.fullscreenImageView);
		String imageUrl = getIntent().getStringExtra("imageUrl");
		if(imageUrl == null || imageUrl.isEmpty())
			imageView.setImageResource(R.drawable.default_avatar);
		else
			ImageLoader.getInstance().displayImage(imageUrl, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
