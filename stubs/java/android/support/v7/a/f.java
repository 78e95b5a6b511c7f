// Stand-in for AppCompat v7 ActionBar.TabListener (not served): the platform TabListener, whose callbacks
// reach the code's a (selected), b (unselected) and c (reselected); the code never uses the transaction.
package android.support.v7.a;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.app.s;

public interface f extends ActionBar.TabListener {
	void a(e tab, s ft);

	void b(e tab, s ft);

	void c(e tab, s ft);

	@Override default void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) { a(new e(tab), null); }

	@Override default void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { b(new e(tab), null); }

	@Override default void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { c(new e(tab), null); }
}
