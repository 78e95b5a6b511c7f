package eu.lanvezo.droid.tasks;

import android.util.Log;

import com.a.a.a.n;

import eu.lanvezo.droid.AppState;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class FriendsListCallback extends n{
	
	final CheckOnlineAndFriendsTask task;

    /**
     * Constructor.
     *
     * @param aCheckOnlineAndFriendsTask owner task
     */
    public FriendsListCallback(final CheckOnlineAndFriendsTask aCheckOnlineAndFriendsTask) {
        super();
        this.task = aCheckOnlineAndFriendsTask;
    }

    @Override
    public void a(final int pStatusCode, final Header[] pHeader, final JSONObject response){
    	try{
    		if(response.getString("returncode").equals("0")){
    			JSONArray friendsJson = response.getJSONArray("object");
    			List<String> friendsListLocal = new ArrayList<String>();
    			for(int i = 0; i<friendsJson.length(); i++){
    				String uuid = (String) friendsJson.get(i);
    				friendsListLocal.add(uuid);
    			}
    			
    			if(friendsListLocal.isEmpty()) 
    				friendsListLocal.add("NO_FRIENDS");
    			
    			AppState.friendsList.clear();
    			AppState.friendsList.addAll(friendsListLocal);
    		}
    	}catch (Exception e) {
    		Log.e("LANVEZO_CHECKO&F_TASK", "Exception nell'onSuccess", e);
    	}
    }

    @Override
    public void a(final int aStatusCode, final Header[] aHeaders, final Throwable e, final JSONObject response) {
        Log.e("LANVEZO_CHECKO&F_TASK", "Errore nel recuperare la lista degli amici: " + 
        		(response==null? "null": response), e);
    }

    @Override
    public void a(final int aStatusCode, final Header[] aHeaders, final String s, final Throwable e) {
        Log.e("LANVEZO_CHECKO&F_TASK", "Errore nel recuperare la lista degli amici.", e);
    }
	
	@Override
	public void a(int bytesWritten, int totalSize) {
		;
	}

}
