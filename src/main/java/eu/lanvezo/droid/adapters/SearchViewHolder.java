/*
 * Used by WallAdapter to keep a row's avatar, name and uuid.
 */
package eu.lanvezo.droid.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class SearchViewHolder {
    ImageView avatarView;
    TextView nameView;
    String uuid;
}
