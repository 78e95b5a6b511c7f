// Bridge: Universal Image Loader ImageLoader under the name the code uses (wraps the real singleton).
package com.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class f_2 {
	private static final f_2 INSTANCE = new f_2();

	public static f_2 a() { return INSTANCE; }

	public void a(ImageLoaderConfiguration config) { ImageLoader.getInstance().init(config); }

	public DiskCache b() { return ImageLoader.getInstance().getDiskCache(); }

	public void a(String uri, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, view, options, listener);
	}

	public void a(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
		ImageLoader.getInstance().loadImage(uri, options, listener);
	}

	public void a(ImageView view) { ImageLoader.getInstance().cancelDisplayTask(view); }
}
