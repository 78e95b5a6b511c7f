/*
 * Shows the notification preferences from the preferences XML and applies each change as soon as
 * it is made. The listener is registered only between onResume and onPause. A change to
 * notifications_sound updates only the sound, any other key rebuilds the notification setup, and
 * in both cases the notifications already shown are posted again with the new settings.
 */
package eu.lanvezo.droid.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.NotificationHelper;
import eu.lanvezo.droid.R;

/**
 * Impostazioni delle notifiche, con le chiavi lette da AppState.initNotifications.
 */
public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * addPreferencesFromResource on PreferenceActivity is deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppState.initialize(this);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because the listener is registered here and removed in onPause, changes made while this
		// screen is not in the foreground are not handled here.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if("notifications_sound".equals(key))
			AppState.updateNotificationSound(preferences, this);
		else	// attivazione, LED e vibrazione: il builder delle notifiche viene rifatto
			AppState.initNotifications(this);
		NotificationHelper.showAllNotifications(this);	// le notifiche presenti prendono le nuove impostazioni
	}
}
