/*
 * Holds the data of one notification: its ids, type, texts, date, author names and avatar URL,
 * plus a counter that increaseNumber raises by one. The no-argument constructor seeds notifId and
 * intentId from the clock and starts the counter at 1. The full constructor takes notifId and
 * number from the caller and leaves intentId at 0. equals and hashCode both use notifId, intentId,
 * type, notifUuid, date and number, so two notifications that differ only in title, text, ticker,
 * names or avatar are equal.
 */
package eu.lanvezo.droid.objects;

import java.io.Serializable;

/**
 * Internal object used for store Notification's information
 */
public class LanveZoNotification implements Serializable{
    private String title;
    private int type, notifId, intentId, number;
    private String notifUuid;
    private String postAuthorUuid;
    private String text;
    private String ticker;
    private long date;
    private String firstName;
    private String lastName;
    private String avatarUrl;

    public LanveZoNotification() {
        // The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative
        // and repeats about every 49.7 days (2^32 ms); two objects made in the same millisecond
        // get the same notifId and intentId.
        notifId = (int) System.currentTimeMillis();
        intentId = (int) System.currentTimeMillis();
        number = 1;
    }

    /**
     * intentId is not a parameter and stays 0 here, yet equals and hashCode still compare it, so
     * it matters when matching objects built both ways.
     */
    public LanveZoNotification(int notifId, int type, String notifUuid, String postAuthorUuid, String title, String text, String ticker, long date, String firstName, String lastName, String avatarUrl, int number) {
        this.notifId = notifId;
        this.type = type;
        this.notifUuid = notifUuid;
        this.postAuthorUuid = postAuthorUuid;
        this.title = title;
        this.text = text;
        this.ticker = ticker;
        this.date = date;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatarUrl = avatarUrl;
        this.number = number;
    }

    public void increaseNumber() { this.number++; }

    public int getNotifId() {
        return notifId;
    }

    public void setNotifId(int notifId) {
        this.notifId = notifId;
    }

    public int getIntentId() {
        return intentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNotifUuid() {
        return notifUuid;
    }

    public void setNotifUuid(String notifUuid) {
        this.notifUuid = notifUuid;
    }

    public String getPostAuthorUuid() {
        return postAuthorUuid;
    }

    public void setPostAuthorUuid(String postAuthorUuid) {
        this.postAuthorUuid = postAuthorUuid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(this == o){
            result = true;
        }else if(o == null || getClass() != o.getClass()){
            result = false;
        }else{
            LanveZoNotification notification = (LanveZoNotification) o;
            // The argument's notifUuid must be non-null or this throws NullPointerException; a
            // null notifUuid on this object alone just makes the result false.
            if(notification.getNotifId() != notifId || notification.getIntentId() != intentId ||
                    notification.getType() != type || !notification.getNotifUuid().equals(notifUuid) ||
                    notification.getDate() != date || notification.getNumber() != number){
                result = false;
            }else{
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = notifId;
        result = 31 * result + intentId;
        result = 31 * result + type;
        // notifUuid must be non-null here as well.
        result = 31 * result + notifUuid.hashCode();
        // Folds the 64-bit date into 32 bits by XOR of its high and low halves, e.g. date
        // 4294967297 (high half 1, low half 1) becomes 1 ^ 1 = 0.
        result = 31 * result + (int) (date ^ (date >>> 32));
        result = 31*result + number;
        return result;
    }
}
