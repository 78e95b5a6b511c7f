package eu.lanvezo.droid.objects;

/**
 * Risposta di wall, getPost e getLastPosts: una pagina di post in object.
 */
public class WallResult {
    String returncode;
    String returnmessage;
    private WallObject[] object;

    public String getReturncode() {
        return returncode;
    }

    public String getReturnmessage() {
        return returnmessage;
    }

    public WallObject[] getObject() {
        return object;
    }
}
