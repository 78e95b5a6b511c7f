// Bridge: Universal Image Loader ImageLoadingListener; the code implements its callbacks under the names a/b.
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public interface a extends ImageLoadingListener {
	void a(String uri, View view);

	void a(String uri, View view, Bitmap bitmap);

	void a(String uri, View view, com.b.a.b.a.b reason);

	void b(String uri, View view);

	@Override default void onLoadingStarted(String uri, View view) { a(uri, view); }

	@Override default void onLoadingComplete(String uri, View view, Bitmap bitmap) { a(uri, view, bitmap); }

	@Override default void onLoadingFailed(String uri, View view, FailReason reason) { a(uri, view, new com.b.a.b.a.b(reason)); }

	@Override default void onLoadingCancelled(String uri, View view) { b(uri, view); }
}
