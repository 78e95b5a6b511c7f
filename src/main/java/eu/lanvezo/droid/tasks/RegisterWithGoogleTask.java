package eu.lanvezo.droid.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.google.a.ao;

import eu.lanvezo.droid.ResultCallback;
import eu.lanvezo.droid.objects.ProfileData;

import java.io.InputStream;
import java.net.URL;

import org.a.a.a.a_2;
import org.b.c.a.q;
import org.b.c.b.j;
import org.b.e.a.k;

@SuppressLint("NewApi") 
public class RegisterWithGoogleTask extends AsyncTask<String, Void, String>{

	private ResultCallback listener;
	
	public RegisterWithGoogleTask(ResultCallback listener){
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return fetchGoogleProfile(params);
	}
	
	@Override
    protected void onPostExecute(String result) {
		deliverResult(result);
    }
    
	//Codice che definisce un task per scaricare i dati del profilo da Google.
	//In questo task trasferisce l'AccessToken, per questo usa HTTPS.
	protected String fetchGoogleProfile(String... params){
		
		k restTemplate = new k(false);
		restTemplate.c().add(new j());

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
		String content = null;
		try{
			content = restTemplate.a("https://www.googleapis.com/oauth2/v1/userinfo?access_token={token}&access_token_type=bearer", String.class, params[0]);
        }catch(org.b.e.a.j ex){
        	Log.e("RegisterWithGoogleTask", ex.toString(), ex);
        }
		
    	//Genero un ProfileData per tutti i campi (ed in particolare l'avatarString).
		ao gson = new ao();
		String result;
    	ProfileData profileData = gson.a(content, ProfileData.class);
    	
        // download the file
        InputStream input = null;
        byte data[] = null;
        try {
                input = new URL(profileData.getAvatarString()).openStream();
                data = a_2.a(input);
        } catch (Exception e) {
        	Log.e("REGISTER_W/_GOOGLE_TASK", "Exception nel recuperare l'immagine dell'utente da google", e);
        } finally {
        	try {
        		if(input != null)
        			input.close();
        	} catch (Exception e) { }
        }
        
        if(data != null){
        	profileData.setAvatar(org.b.d.a.a.a(data));
        	result = gson.a(profileData);
        }else{
        	result = "Errore";
        }

		return result;
	}
	
	protected void deliverResult(String result){
        listener.onResult(1, result);
    }
	
}
