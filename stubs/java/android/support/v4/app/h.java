// Bridge: support-v4 DialogFragment under the name the code uses.
package android.support.v4.app;

public class h extends DialogFragment {
	public void show(m manager, String tag) { show(manager.manager, tag); }
}
