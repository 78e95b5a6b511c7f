// STAND-IN for push delivery (Google Cloud Messaging), which cannot be had here: hands a push, i.e. its data bundle
// (collapse_key, postUuid, uuidNotification, firstName, lastName, postAuthorUuid, message, profileImage,
// md5ProfileImage, date), to the app's LanveZoIntentsCatcherService as a RECEIVE intent and runs the service as
// Android would. Used by the tests under Robolectric.
package stub;

import android.content.Intent;
import android.os.Bundle;

import eu.lanvezo.droid.services.LanveZoIntentsCatcherService;

import org.robolectric.Robolectric;

public class PushStandIn {

	public static void push(Bundle data) {
		Robolectric.buildService(LanveZoIntentsCatcherService.class, new Intent(LanveZoIntentsCatcherService.ACTION_PUSH).putExtras(data))
				.create().startCommand(0, 1).destroy();
	}
}
