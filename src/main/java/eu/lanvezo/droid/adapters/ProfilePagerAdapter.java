/*
 * Provides three pages to a FragmentPagerAdapter: WallFragment, SearchFragment and RankingFragment
 * at positions 0 to 2. Each fragment that getItem builds is recorded in the public fragments array
 * under its position, so other code can reach a live page.
 */
package eu.lanvezo.droid.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import eu.lanvezo.droid.fragments.RankingFragment;
import eu.lanvezo.droid.fragments.SearchFragment;
import eu.lanvezo.droid.fragments.WallFragment;

import java.lang.ref.WeakReference;

public class ProfilePagerAdapter extends FragmentPagerAdapter {

    /**
     * Weak references never keep a fragment alive. Entries are added when getItem builds one and
     * removed in destroyItem.
     */
    public SparseArray<WeakReference<Fragment>> fragments = new SparseArray<WeakReference<Fragment>>(3);

    public ProfilePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Only positions 0, 1 and 2 build a fragment. Any other position returns null and records
     * nothing.
     */
    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (i) {
            case 0:
                fragment = new WallFragment();
                fragments.put(i, new WeakReference<Fragment>(fragment));
                break;
            case 1:
                fragment = new SearchFragment();
                fragments.put(i, new WeakReference<Fragment>(fragment));
                break;
            case 2:
                fragment = new RankingFragment();
                fragments.put(i, new WeakReference<Fragment>(fragment));
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Matches the three indexes that getItem handles.
        return 3;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        super.destroyItem(container, position, object);
        // The entry is removed after the superclass has handled the fragment, so the array holds
        // no entry for a destroyed position.
        fragments.remove(position);

    }

}
