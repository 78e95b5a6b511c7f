package eu.lanvezo.droid.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.RequestParams;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.activities.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Task asincrono che scorre la lista locale
 * dei friends loggati, ed effettua una richiesta al server.
 * Inoltre si occupa anche di scaricare la lista dei friends dal server.
 */
public class CheckOnlineAndFriendsTask extends AsyncTask<Void, Void, Boolean>{

	private WeakReference<android.support.v7.app.ActionBarActivity> activityRef;
	
	public CheckOnlineAndFriendsTask(WeakReference<android.support.v7.app.ActionBarActivity> activity){
		activityRef = activity;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return checkOnlineAndFriends(params);
	}
	
	@Override
    protected void onPostExecute(Boolean result) {
        notifyMainActivity(result);
    }
    
	//Codice che definisce un task per scaricare tutti i dati che occorrono per definire lo stato
	//di connessione e delle amicizie di tutti i contatti loggati.
	protected Boolean checkOnlineAndFriends(Void... params){
		try {
			//Se non c'è rete esce subito.
			if(!AppState.isNetworkAvailable(activityRef.get())){
				return false;
			}
			
			//Copio la lista degli uuid prima di scorrerla.
			ArrayList<String> uuidsListCopy = new ArrayList<String>(AppState.uuidsList);
			
			//controllo i loggati
			SyncHttpClient httpClient = new SyncHttpClient();
			for(String uuidFriend : uuidsListCopy){
				httpClient.get("http://203.0.113.10:80/ServerLanveZo/v1/getOnline", new RequestParams("uuid", uuidFriend), new OnlineStatusCallback(this));
			}
			//controllo questo profilo
			httpClient.get("http://203.0.113.10:80/ServerLanveZo/v1/getOnline", new RequestParams("uuid", AppState.userUuid), new OnlineStatusCallback(this));

			//scarico la lista degli amici
			httpClient.get("http://203.0.113.10:80/ServerLanveZo/v1/getTrustedFriends", new RequestParams("uuid", AppState.userUuid), new FriendsListCallback(this));
			
		} catch (Exception e) {
			Log.e("LANVEZO_CHECKO&F_TASK", "Exception nel run() del CheckOnlineAndFriends", e);
		}
		
		return true;
	}
    
    protected void notifyMainActivity(Boolean result){
    	if(result)
    		MainActivity.refreshTabFragments(activityRef);
    }
	
}
