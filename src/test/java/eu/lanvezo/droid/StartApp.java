/*
 * Starts MainActivity with a launcher intent. If it starts another activity and finishes, that
 * activity is built from the recorded intent. The screen's decor view is measured and drawn at
 * 480x800 into target/screen.png, and the visible texts are printed depth-first. NATIVE graphics
 * mode makes the drawing produce real pixels.
 */
package eu.lanvezo.droid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.lanvezo.droid.activities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does (its launcher activity) against the backend stand-in, follows the screen it hands
 * over to, then writes that screen as target/screen.png and prints its texts. Not part of the test run:
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		waitUntil("the first screen", () -> true);
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The next screen is followed only when MainActivity both started an activity and is
		// finishing. Otherwise MainActivity itself is drawn.
		if(next != null && screen.isFinishing())
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

		View root = screen.getWindow().getDecorView();
		// Exact specs force the 480x800 size whatever the views ask for.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap png = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(png));
		try(FileOutputStream out = new FileOutputStream("target/screen.png")) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " (target/screen.png)");
		printTexts(root);
	}

	static void printTexts(View view) {
		// Views that are not VISIBLE are skipped together with all their children.
		if(view.getVisibility() != View.VISIBLE)
			return;
		if(view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty fields print their hint in brackets instead. Fields with neither text nor hint
			// print nothing.
			if(text.getText().length() > 0)
				System.out.println("  " + text.getText());
			else if(text.getHint() != null)
				System.out.println("  [" + text.getHint() + "]");
		}
		if(view instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
