// Stand-in for the emojicon library's EmojiconTextView (not served): a plain TextView.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
	public EmojiconTextView(Context context, AttributeSet attrs) { super(context, attrs); }
}
