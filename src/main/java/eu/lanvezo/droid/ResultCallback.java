/*
 * A callback that receives an integer result code and a message.
 */
package eu.lanvezo.droid;

public interface ResultCallback {
    void onResult(int resultCode,String resultMessage);
}
