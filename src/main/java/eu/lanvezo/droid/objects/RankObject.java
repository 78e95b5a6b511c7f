/*
 * Wraps an array of RankEntry items with a return code and message; this class keeps the array
 * reference it is given, and the code and message fields have no setters.
 */
package eu.lanvezo.droid.objects;

/**
 * Internal Class holding a Rank's list result.
 */
public class RankObject
{
    String returncode;
    String returnmessage;
    private RankEntry[] object;


    public RankObject()
    {
    }
    
    public RankObject(RankEntry[] object) {
        this.object = object;
    }

    public RankEntry[] getObject() {
        return object;
    }

    public void setObject(RankEntry[] object) {
        this.object = object;
    }

    public String getReturnmessage() {
        return returnmessage;
    }

    public String getReturncode() {
        return returncode;
    }
}
