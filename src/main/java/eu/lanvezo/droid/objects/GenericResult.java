/*
 * Carries a return code, a return message and an untyped payload; only the payload has a setter,
 * the other two are package-visible fields.
 */
package eu.lanvezo.droid.objects;

public class GenericResult {
    String returncode;
    String returnmessage;
    Object object;

    public String getReturncode() {
        return returncode;
    }

    public String getReturnmessage() {
        return returnmessage;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object obj) {
        object = obj;
    }
}
