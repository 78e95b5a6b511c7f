// Bridge: Universal Image Loader ImageLoaderConfiguration.Builder under the name the code uses.
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class h extends ImageLoaderConfiguration.Builder {
	public h(Context context) { super(context); }

	public h a(DisplayImageOptions options) { defaultDisplayImageOptions(options); return this; }

	public h a(ImageDownloader downloader) { imageDownloader(downloader); return this; }

	public h a(DiskCache cache) { diskCache(cache); return this; }

	public h a(int fileCount) { diskCacheFileCount(fileCount); return this; }

	public ImageLoaderConfiguration a() { return build(); }
}
