/*
 * Pairs a logged-on flag with a uuid; the no-argument constructor leaves them false and null until
 * the setters are called.
 */
package eu.lanvezo.droid.objects;

public class LanveZoSession {
    boolean loggedOn;
    String uuid;

    public LanveZoSession() {
    }

    public LanveZoSession(boolean loggedOn, String uuid) {
        this.loggedOn = loggedOn;
        this.uuid = uuid;
    }

    public boolean isLoggedOn() {
        return loggedOn;
    }

    public void setLoggedOn(boolean loggedOn) {
        this.loggedOn = loggedOn;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
