// Stand-in for AppCompat v7 ActionBar.Tab (not served): wraps the platform android.app.ActionBar.Tab.
package android.support.v7.a;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;

public class e {
	final ActionBar.Tab tab;

	e(ActionBar.Tab tab) { this.tab = tab; }

	public e a(Drawable icon) { tab.setIcon(icon); return this; }

	public e a(f listener) { tab.setTabListener(listener); return this; }

	public e a(View view) { tab.setCustomView(view); return this; }

	public int a() { return tab.getPosition(); }

	public View d() { return tab.getCustomView(); }
}
