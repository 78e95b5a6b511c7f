package eu.lanvezo.droid.objects;

/**
 * Risposta di check: la sessione dell'utente autenticato in object.
 */
public class LoginResult {
    String returncode;
    String returnmessage;
    private LanveZoSession object;

    public String getReturncode() {
        return returncode;
    }

    public LanveZoSession getObject() {
        return object;
    }
}
