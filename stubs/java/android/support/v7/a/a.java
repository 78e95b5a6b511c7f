// Stand-in for AppCompat v7 ActionBar (not served): wraps the platform android.app.ActionBar.
package android.support.v7.a;

import android.app.ActionBar;

public class a {
	private final ActionBar bar;

	public a(ActionBar bar) { this.bar = bar; }

	public void c() { bar.show(); }

	public void d() { bar.hide(); }

	public void a(boolean showHome) { bar.setDisplayShowHomeEnabled(showHome); }

	public void b(boolean homeAsUp) { bar.setDisplayHomeAsUpEnabled(homeAsUp); }

	public void c(boolean showTitle) { bar.setDisplayShowTitleEnabled(showTitle); }

	public void d(boolean homeButton) { bar.setHomeButtonEnabled(homeButton); }

	public void b(int navigationMode) { bar.setNavigationMode(navigationMode); }

	public e b() { return new e(bar.newTab()); }

	public void a(e tab) { bar.addTab(tab.tab); }

	public void a(int position) { bar.setSelectedNavigationItem(position); }

	public e c(int index) { return new e(bar.getTabAt(index)); }
}
