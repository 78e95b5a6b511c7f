/*
 * Carries the generic type List<WallObject> to Gson so RankingFragment.onResult can parse a JSON
 * array.
 */
package eu.lanvezo.droid.fragments;

import com.google.gson.reflect.TypeToken;

import eu.lanvezo.droid.objects.WallObject;

import java.util.List;

class WallObjectListType extends TypeToken<List<WallObject>> {

	final RankingFragment fragment;
	
	WallObjectListType(RankingFragment fragment) {
		this.fragment = fragment;
	}
	
}
