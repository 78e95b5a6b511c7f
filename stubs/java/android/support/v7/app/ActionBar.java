// Stand-in for AppCompat v7 ActionBar, its Tab and TabListener (not served): wraps the platform android.app.ActionBar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * Forwards each call to the wrapped platform action bar, but newTab, getTabAt and every listener
 * callback wrap the platform tab in a fresh Tab, so comparing tabs with == fails here where
 * AppCompat hands back the same Tab object.
 */
public class ActionBar {
	public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;

	private final android.app.ActionBar bar;

	public ActionBar(android.app.ActionBar bar) { this.bar = bar; }

	public void show() { bar.show(); }

	public void hide() { bar.hide(); }

	public void setDisplayShowHomeEnabled(boolean showHome) { bar.setDisplayShowHomeEnabled(showHome); }

	public void setDisplayHomeAsUpEnabled(boolean homeAsUp) { bar.setDisplayHomeAsUpEnabled(homeAsUp); }

	public void setDisplayShowTitleEnabled(boolean showTitle) { bar.setDisplayShowTitleEnabled(showTitle); }

	public void setHomeButtonEnabled(boolean homeButton) { bar.setHomeButtonEnabled(homeButton); }

	public void setNavigationMode(int navigationMode) { bar.setNavigationMode(navigationMode); }

	public Tab newTab() { return new Tab(bar.newTab()); }

	public void addTab(Tab tab) { bar.addTab(tab.tab); }

	public void setSelectedNavigationItem(int position) { bar.setSelectedNavigationItem(position); }

	public Tab getTabAt(int index) { return new Tab(bar.getTabAt(index)); }

	public static class Tab {
		final android.app.ActionBar.Tab tab;

		Tab(android.app.ActionBar.Tab tab) { this.tab = tab; }

		public Tab setIcon(Drawable icon) { tab.setIcon(icon); return this; }

		public Tab setTabListener(TabListener listener) { tab.setTabListener(listener); return this; }

		public Tab setCustomView(View view) { tab.setCustomView(view); return this; }

		public int getPosition() { return tab.getPosition(); }

		public View getCustomView() { return tab.getCustomView(); }
	}

	/** The platform listener's callbacks reach the support-typed ones; the code never uses the transaction. */
	public interface TabListener extends android.app.ActionBar.TabListener {
		void onTabSelected(Tab tab, FragmentTransaction ft);

		void onTabUnselected(Tab tab, FragmentTransaction ft);

		void onTabReselected(Tab tab, FragmentTransaction ft);

		@Override default void onTabSelected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) { onTabSelected(new Tab(tab), null); }

		@Override default void onTabUnselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) { onTabUnselected(new Tab(tab), null); }

		@Override default void onTabReselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) { onTabReselected(new Tab(tab), null); }
	}
}
