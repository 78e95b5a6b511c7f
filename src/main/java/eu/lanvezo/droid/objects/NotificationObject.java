/*
 * Plain holder for one notification. Every value is a string and only status has a setter, so
 * marking a notification as read changes it from "0" to "1" in place.
 */
package eu.lanvezo.droid.objects;

/**
 * Una notifica della lista listNotifications. status: "0" da leggere, "1" letta; collapseKey:
 * "new_comment" o "new_reply"; message codificato URL; date "yyyy-MM-dd HH:mm:ss.S".
 */
public class NotificationObject {
    /**
     * The fields are package-private and there is no constructor, so whatever builds the object
     * fills them directly.
     */
    String uuidNotification, uuid, postUuid, collapseKey, firstName, lastName, status, date, message, profileImage, md5ProfileImage;

    public String getUuidNotification() {
        return uuidNotification;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPostUuid() {
        return postUuid;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getMd5ProfileImage() {
        return md5ProfileImage;
    }
}
