// Stand-in for support-v4 21's NotificationCompat.Builder (only 19.1.0 is served as a jar): the served builder, with the
// category, colour and show-when that 19.1.0 lacks put on the platform Notification after build.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat21 {
	public static class Builder extends NotificationCompat.Builder {
		private String category;
		private int color;
		private boolean showWhen = true;

		public Builder(Context context) { super(context); }

		@Override public Builder setSmallIcon(int icon) { super.setSmallIcon(icon); return this; }
		@Override public Builder setLargeIcon(Bitmap icon) { super.setLargeIcon(icon); return this; }
		@Override public Builder setPriority(int priority) { super.setPriority(priority); return this; }
		@Override public Builder setAutoCancel(boolean autoCancel) { super.setAutoCancel(autoCancel); return this; }
		public Builder setCategory(String category) { this.category = category; return this; }
		public Builder setColor(int argb) { color = argb; return this; }
		public Builder setShowWhen(boolean show) { showWhen = show; return this; }

		@Override
		public Notification build() {
			Notification notification = super.build();
			notification.category = category;
			notification.color = color;
			notification.extras.putBoolean(Notification.EXTRA_SHOW_WHEN, showWhen);
			return notification;
		}
	}
}
