// Bridge: Universal Image Loader FadeInBitmapDisplayer under the name the code uses.
package com.b.a.b.c;

import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b extends FadeInBitmapDisplayer {
	public b(int durationMillis, boolean fromNetwork, boolean fromDisk, boolean fromMemory) {
		super(durationMillis, fromNetwork, fromDisk, fromMemory);
	}

	public static void a(View view, int durationMillis) { animate(view, durationMillis); }
}
