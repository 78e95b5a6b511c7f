package eu.lanvezo.droid.tasks;

import android.os.AsyncTask;
import android.util.Log;

import eu.lanvezo.droid.ResultCallback;

import org.b.c.a.q;
import org.b.c.b.c_2;
import org.b.c.b.j;
import org.b.e.a.k;

public class UpdateProfileTask extends AsyncTask<String, Void, String>{

	private ResultCallback listener;
	
	public UpdateProfileTask(ResultCallback listener){
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return updateUserProfile(params);
	}
	
	@Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
    
	//Codice che definisce un task per aggiornare i dati del profilo sul server.
	protected String updateUserProfile(String... params){
		k restTemplate = new k(false);
		restTemplate.c().add(new j());
		restTemplate.c().add(new c_2());

		//Imposto i timeout di connessione e di lettura in base al client usato.
		org.b.c.a.g factory = restTemplate.a();
		if (factory instanceof q) {
			Log.d("HTTP", "HttpUrlConnection is used");
			((q) factory).a(15000);
			((q) factory).b(30000);
		} else if (factory instanceof org.b.c.a.k) {
			Log.d("HTTP", "HttpClient is used");
			((org.b.c.a.k) factory).b(30000);
			((org.b.c.a.k) factory).a(15000);
		}
		
		String result = null;
		
		String[] keys = {"name", "pwd", "FirstName", "LastName", "Sex", 
				         "DateBirth", "DateRegistration", "IdLanguage",
				         "ProfilePicImg", "Md5ProfileImage", "IdRegisteredFrom", "uuid"};
		
		//Compilo la mappa da inviare al server
		final org.b.d.h httpPostVar = new org.b.d.g<>();
		for(int i=0; i<params.length; i++)
		    httpPostVar.a(keys[i], params[i]);
		
		try{
			    result = restTemplate.a("http://203.0.113.10:80/ServerLanveZo/v1/User", httpPostVar, String.class);
		}catch(org.b.e.a.j ex){
			    Log.e("UPDATE_PROFILE_TASK", ex.toString(), ex);
		}
    	
    	return result;
	}
	
	protected void deliverResult(String result){
		
		if(result != null)
            listener.onResult(0, result);
        else
        	listener.onResult(1, result);
    }
	
}
