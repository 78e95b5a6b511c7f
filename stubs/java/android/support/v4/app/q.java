// Bridge: support-v4 FragmentPagerAdapter; the code implements it under the names a/b.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class q extends FragmentPagerAdapter {
	public q(m fm) { super(fm.manager); }

	public abstract Fragment a(int position);

	public abstract int b();

	public void a(ViewGroup container, int position, Object object) { super.destroyItem(container, position, object); }

	@Override public Fragment getItem(int position) { return a(position); }

	@Override public int getCount() { return b(); }

	@Override public void destroyItem(ViewGroup container, int position, Object object) { a(container, position, object); }
}
