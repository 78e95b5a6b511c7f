/*
 * Handles one intent per start and then stops itself. A push becomes a notification when
 * notifications are active. The open action removes the stored notification and brings
 * MainActivity forward with the same extras; the clear action only removes the notification.
 * AppState is initialized first on every start because each branch reads it.
 */
package eu.lanvezo.droid.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.NotificationHelper;
import eu.lanvezo.droid.activities.MainActivity;

/**
 * Riceve i push (azione RECEIVE, i dati del push come extra) e gli intent delle notifiche:
 * SHOW_POST apre il post in MainActivity, CLEAR_NOTIFICATION dimentica la notifica.
 */
public class LanveZoIntentsCatcherService extends Service {

	public static final String ACTION_PUSH = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppState.initialize(this);
		// A null intent or a missing action becomes "", so the equals calls cannot throw and no
		// branch matches.
		String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
		if(action.equals(ACTION_PUSH)) {
			if(AppState.notificationsActive && intent.getExtras() != null) {
				// The avatar fetch starts before the notification is built from the push extras,
				// with the sender taken from the "from" extra.
				NotificationHelper.fetchAvatar(intent.getStringExtra("profileImage"), intent.getStringExtra("md5ProfileImage"), this);
				NotificationHelper.showNotification(intent.getStringExtra("from"), intent.getExtras(), this);
			}
		} else if(action.equals("eu.lanvezo.droid.intent.SHOW_POST")) {
			AppState.removeNotification(intent.getStringExtra("notificationRefUuid"));
			// NEW_TASK is needed to start an activity from a service. CLEAR_TOP reuses an existing
			// MainActivity and clears the activities above it.
			startActivity(new Intent(this, MainActivity.class).setAction(action).putExtras(intent.getExtras())
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else if(action.equals("eu.lanvezo.droid.intent.CLEAR_NOTIFICATION")) {
			AppState.removeNotification(intent.getStringExtra("notificationRefUuid"));
		}
		// stopSelf(startId) stops the service only if no later start has arrived; START_NOT_STICKY
		// keeps the system from restarting it after it is killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
