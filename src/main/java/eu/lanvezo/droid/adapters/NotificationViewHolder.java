/*
 * Caches a notification row's widgets, filled by NotificationAdapter.getView, plus the sender and
 * notification uuids.
 */
package eu.lanvezo.droid.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class NotificationViewHolder {
    View statusView;
    ImageView avatarView;
    TextView dateView;
    TextView titleView;
    TextView messageView;
    String uuid;
    String notificationUuid;

}
