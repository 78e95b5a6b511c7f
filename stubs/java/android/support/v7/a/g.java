// Stand-in for AppCompat v7 ActionBarActivity (not served): support-v4 FragmentActivity with the platform action bar.
package android.support.v7.a;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.m;

public class g extends FragmentActivity {
	public a g() { return new a(getActionBar()); }

	public m f() { return new m(getSupportFragmentManager()); }

	public boolean a(int featureId) { return requestWindowFeature(featureId); }

	public void d() { supportInvalidateOptionsMenu(); }
}
