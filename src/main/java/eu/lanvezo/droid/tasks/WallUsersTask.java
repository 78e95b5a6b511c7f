/*
 * Loads profile data for a list of uuids and returns it as JSON wall entries to a ResultCallback
 * with code 1.
 */
package eu.lanvezo.droid.tasks;

import android.os.AsyncTask;

import com.loopj.android.http.SyncHttpClient;
import com.google.gson.Gson;

import eu.lanvezo.droid.ResultCallback;
import eu.lanvezo.droid.objects.WallObject;

import java.util.ArrayList;

public class WallUsersTask extends AsyncTask<ArrayList<String>, Void, ArrayList<WallObject>>{

	private ResultCallback listener;

    public WallUsersTask(ResultCallback callback){
		listener = callback;
	}

    @Override
    protected ArrayList<WallObject> doInBackground(ArrayList<String>... params) {
        return loadWallUsers(params);
    }

    @Override
    protected void onPostExecute(ArrayList<WallObject> result) {
        deliverWall(result);
    }

	//Richiede al server i dati di ogni utente della lista.
	protected ArrayList<WallObject> loadWallUsers(ArrayList<String>... params){
		ArrayList<String> uuidsList = params[0];
		ArrayList<WallObject> wallList = new ArrayList<WallObject>();
		
		// SyncHttpClient runs each request on this thread and calls its handler before get
		// returns, so wallList is complete when the loop ends. Its order follows the uuids, minus
		// the ones that failed.
		SyncHttpClient httpClient = new SyncHttpClient();
		String url;
		for(String friendUuid : uuidsList){
			url = "http://203.0.113.10:80/ServerLanveZo/v1/getUser?uuid="+friendUuid;
			httpClient.get(url, null, new WallUserCallback(this, wallList));
		}
		return wallList;
	}
    
    protected void deliverWall(ArrayList<WallObject> result){
        Gson gson = new Gson();
    	// An empty input list yields "[]".
    	String json = gson.toJson(result);
    	listener.onResult(1, json);
    }

}
