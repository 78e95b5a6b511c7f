// Bridge: support-v4 NotificationCompat.BigTextStyle under the name the code uses.
package android.support.v4.app;

public class am extends NotificationCompat.BigTextStyle {
	public am a(CharSequence text) { bigText(text); return this; }
}
