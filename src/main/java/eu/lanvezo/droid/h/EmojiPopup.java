/*
 * Shows a grid of emoji at the bottom of the screen and inserts the one the user taps into the
 * given EditText. The constructor does all the wiring: it builds the strings from a table of code
 * points, attaches the grid's click listener that edits the text, and makes the button toggle the
 * popup. The popup keeps no other state.
 */
package eu.lanvezo.droid.h;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * Tastiera di emoji (come testo) sopra il campo del commento: il bottone la apre e la chiude,
 * un emoji toccato viene inserito alla posizione del cursore.
 */
public class EmojiPopup extends PopupWindow {

	private static final int[] EMOJI = {
		0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F618, 0x1F61C, 0x1F60E, 0x1F622,
		0x1F62D, 0x1F620, 0x1F631, 0x1F634, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F,
		0x2764, 0x1F494, 0x1F525, 0x1F389, 0x1F382, 0x2600, 0x1F319, 0x2B50
	};

	public EmojiPopup(final View rootView, Context context, ImageView emoticonsButton, final EditText input) {
		super(context);
		String[] emoji = new String[EMOJI.length];
		// Character.toChars returns one or two chars per code point, so code points above 0xFFFF
		// become surrogate pairs and are inserted as a single emoji.
		for(int i = 0; i < EMOJI.length; i++)
			emoji[i] = new String(Character.toChars(EMOJI[i]));

		GridView grid = new GridView(context);
		grid.setNumColumns(8);
		grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emoji));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A missing cursor gives -1, which is clamped to 0. min and max order the range,
				// so a backward selection is also replaced; when start equals end the emoji is
				// simply inserted.
				int start = Math.max(input.getSelectionStart(), 0);
				int end = Math.max(input.getSelectionEnd(), 0);
				input.getText().replace(Math.min(start, end), Math.max(start, end), (String) parent.getItemAtPosition(position));
			}
		});
		setContentView(grid);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		emoticonsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button opens and closes the popup, which is shown in rootView's window
				// at the bottom edge.
				if(isShowing())
					dismiss();
				else
					showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}
		});
	}
}
