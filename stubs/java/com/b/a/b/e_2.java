// Bridge: Universal Image Loader DisplayImageOptions.Builder under the name the code uses.
package com.b.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class e_2 extends DisplayImageOptions.Builder {
	public e_2 a(boolean reset) { resetViewBeforeLoading(reset); return this; }

	public e_2 b(boolean inMemory) { cacheInMemory(inMemory); return this; }

	public e_2 c(boolean onDisk) { cacheOnDisk(onDisk); return this; }

	public e_2 d(boolean exif) { considerExifParams(exif); return this; }

	public e_2 a(ImageScaleType type) { imageScaleType(type); return this; }

	public e_2 a(Bitmap.Config config) { bitmapConfig(config); return this; }

	public e_2 a(BitmapDisplayer displayer) { displayer(displayer); return this; }

	public DisplayImageOptions a() { return build(); }
}
