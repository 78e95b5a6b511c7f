// Bridge: support-v4 FragmentManager under the name the code uses (wraps the activity's manager).
package android.support.v4.app;

public class m {
	public final FragmentManager manager;

	public m(FragmentManager manager) { this.manager = manager; }

	public Fragment a(String tag) { return manager.findFragmentByTag(tag); }
}
