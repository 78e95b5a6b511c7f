/*
 * Callback contract of five methods. Only onBinary returns a value, a boolean, and it takes the
 * uuid after the data.
 */
package eu.lanvezo.droid.adapters;

public interface EventListener {
    public void onMessage(String uuid, String message);
    public void onObject(Object object);
    public void onEvent(String uuid, int action, String[] strings);
    public void onMessageList(String uuid, String[] data);
    public boolean onBinary(byte[] data, String uuid);
}
