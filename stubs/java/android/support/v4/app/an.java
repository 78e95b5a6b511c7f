// Bridge: support-v4 NotificationCompat.Builder under the name the code uses; category, colour and
// show-when (not in 19.1.0) are put on the platform Notification after build.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class an extends NotificationCompat.Builder {
	private String category;
	private int color;
	private boolean showWhen = true;

	public an(Context context) { super(context); }

	public an a(int icon) { setSmallIcon(icon); return this; }
	public an a(Bitmap icon) { setLargeIcon(icon); return this; }
	public an c(int priority) { setPriority(priority); return this; }
	public an setCategory(String category) { this.category = category; return this; }
	public an d(int argb) { color = argb; return this; }
	public an b(boolean autoCancel) { setAutoCancel(autoCancel); return this; }
	public an a(Uri sound) { setSound(sound); return this; }
	public an a(int argb, int onMs, int offMs) { setLights(argb, onMs, offMs); return this; }
	public an b(int defaults) { setDefaults(defaults); return this; }
	public an a(long[] pattern) { setVibrate(pattern); return this; }
	public an a(CharSequence title) { setContentTitle(title); return this; }
	public an b(CharSequence text) { setContentText(text); return this; }
	public an c(CharSequence ticker) { setTicker(ticker); return this; }
	public an a(NotificationCompat.Style style) { setStyle(style); return this; }
	public an a(long when) { setWhen(when); return this; }
	public an a(boolean show) { showWhen = show; return this; }
	public an b(PendingIntent intent) { setDeleteIntent(intent); return this; }
	public an a(PendingIntent intent) { setContentIntent(intent); return this; }

	public Notification a() {
		Notification notification = build();
		notification.category = category;
		notification.color = color;
		notification.extras.putBoolean(Notification.EXTRA_SHOW_WHEN, showWhen);
		return notification;
	}
}
