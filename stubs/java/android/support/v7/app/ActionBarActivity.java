// Stand-in for AppCompat v7 ActionBarActivity (not served): support-v4 FragmentActivity with the platform action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
	public ActionBar getSupportActionBar() { return new ActionBar(getActionBar()); }

	public boolean supportRequestWindowFeature(int featureId) { return requestWindowFeature(featureId); }
}
