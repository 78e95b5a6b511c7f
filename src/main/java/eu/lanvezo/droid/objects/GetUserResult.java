package eu.lanvezo.droid.objects;

/**
 * Risposta di getUser: l'utente richiesto in object.
 */
public class GetUserResult {
    String returncode;
    String returnmessage;
    private UserObject object;

    public String getReturncode() {
        return returncode;
    }

    public UserObject getObject() {
        return object;
    }
}
