/*
 * Same shape as the rank result but over WallObject items: the array passed in or set is held by
 * reference, and returncode and returnmessage have only getters.
 */
package eu.lanvezo.droid.objects;

public class SearchUsersResult {
    String returncode;
    String returnmessage;
    private WallObject[] object;

    public SearchUsersResult()
    {
    }

    public SearchUsersResult(WallObject[] object) {
        this.object = object;
    }

    public String getReturnmessage()
    {
        return returnmessage;
    }

    public String getReturncode()
    {
        return returncode;
    }

    public WallObject[] getObject() {
        return object;
    }

    public void setObject(WallObject[] object) {
        this.object = object;
    }
}
