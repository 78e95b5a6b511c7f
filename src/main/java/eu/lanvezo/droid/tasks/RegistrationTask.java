package eu.lanvezo.droid.tasks;

import android.os.AsyncTask;
import android.util.Log;

import eu.lanvezo.droid.ResultCallback;

import org.b.c.a.q;
import org.b.c.b.c_2;
import org.b.c.b.j;
import org.b.e.a.k;

public class RegistrationTask extends AsyncTask<String, Void, String>{

	private ResultCallback listener;
	
	public RegistrationTask(ResultCallback listener){
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return registerUser(params);
	}
	
	@Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
    
	//Codice che definisce un task per registrare un utente.
	protected String registerUser(String... params){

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
		
		//Compilo la mappa da inviare al server
		final org.b.d.h httpPostVar = new org.b.d.g<>();
		httpPostVar.a("name", 		  params[0]);
		httpPostVar.a("pwd", 	          params[1]);
		httpPostVar.a("FirstName", 	  params[2]);
		httpPostVar.a("LastName", 	  params[3]);
		httpPostVar.a("Sex", 			  params[4]);
		httpPostVar.a("DateBirth", 	  params[5]);
		httpPostVar.a("DateRegistration", 	  params[6]);
		httpPostVar.a("IdLanguage", 	  "1");
		httpPostVar.a("ProfilePicImg",  params[7]);
		httpPostVar.a("Md5ProfileImage",  params[8]);
		httpPostVar.a("IdRegisteredFrom", "11");
		httpPostVar.a("uuid", "1");
		
		String result = null;
		try{
			    result = restTemplate.a("http://203.0.113.10:80/ServerLanveZo/v1/User", httpPostVar, String.class);
		}catch(org.b.e.a.j ex){
			    Log.e("RegistrationTask", ex.toString(), ex);
		}

    	return result;
	}
	
	protected void deliverResult(String result){
        listener.onResult(2, result);
    }
	
}
