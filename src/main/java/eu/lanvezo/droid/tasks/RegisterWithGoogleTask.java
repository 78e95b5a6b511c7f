/*
 * Fetches the Google user profile for an OAuth access token and downloads the avatar image it
 * points to. It returns the profile as JSON with the image embedded as Base64. The work runs in
 * doInBackground, and the result is passed to the ResultCallback on the UI thread.
 */
package eu.lanvezo.droid.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import eu.lanvezo.droid.ResultCallback;
import eu.lanvezo.droid.objects.ProfileData;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.support.Base64;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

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
		
		RestTemplate restTemplate = new RestTemplate(false);
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

		//Imposto i timeout di connessione e di lettura in base al client usato.
		ClientHttpRequestFactory factory = restTemplate.getRequestFactory();
		if (factory instanceof SimpleClientHttpRequestFactory) {
			Log.d("HTTP", "HttpUrlConnection is used");
			((SimpleClientHttpRequestFactory) factory).setConnectTimeout(15000);
			((SimpleClientHttpRequestFactory) factory).setReadTimeout(30000);
		} else if (factory instanceof HttpComponentsClientHttpRequestFactory) {
			Log.d("HTTP", "HttpClient is used");
			((HttpComponentsClientHttpRequestFactory) factory).setReadTimeout(30000);
			((HttpComponentsClientHttpRequestFactory) factory).setConnectTimeout(15000);
		}
		String content = null;
		try{
			// params[0] is the access token, sent in the query string of an HTTPS request. On a
			// RestClientException, content stays null.
			content = restTemplate.getForObject("https://www.googleapis.com/oauth2/v1/userinfo?access_token={token}&access_token_type=bearer", String.class, params[0]);
        }catch(RestClientException ex){
        	Log.e("RegisterWithGoogleTask", ex.toString(), ex);
        }
		
    	//Genero un ProfileData per tutti i campi (ed in particolare l'avatarString).
		Gson gson = new Gson();
		String result;
    	// With a null content, Gson yields a null profileData. The dereference below then throws
    	// inside the try, and the task ends with "Errore".
    	ProfileData profileData = gson.fromJson(content, ProfileData.class);
    	
        // download the file
        InputStream input = null;
        byte data[] = null;
        try {
                // The image is fetched from the URL held in the profile's avatarString and read
                // fully into memory. The stream is closed in the finally block, where close errors
                // are ignored.
                input = new URL(profileData.getAvatarString()).openStream();
                data = IOUtils.toByteArray(input);
        } catch (Exception e) {
        	Log.e("REGISTER_W/_GOOGLE_TASK", "Exception nel recuperare l'immagine dell'utente da google", e);
        } finally {
        	try {
        		if(input != null)
        			input.close();
        	} catch (Exception e) { }
        }
        
        // Any failure along the way, for the profile or the image, leaves data null, so the caller
        // gets the literal string "Errore" instead of JSON.
        if(data != null){
        	profileData.setAvatar(Base64.encodeBytes(data));
        	result = gson.toJson(profileData);
        }else{
        	result = "Errore";
        }

		return result;
	}
	
	protected void deliverResult(String result){
        // Success and failure both report code 1, so the listener tells them apart only by the
        // "Errore" string.
        listener.onResult(1, result);
    }
	
}
