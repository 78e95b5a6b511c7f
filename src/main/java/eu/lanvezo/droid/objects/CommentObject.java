/*
 * Plain data holder for one comment in the list, with no constructor and only getters, apart from
 * a few setters. Only page and the reaction values like, dislike, love and mLDL can be changed
 * after the object has been filled, so these are the only values the client updates in place.
 */
package eu.lanvezo.droid.objects;

/**
 * Un commento della lista listComment. uuid è l'autore, uuid_comment il commento; message è
 * codificato URL; page è la pagina da cui è arrivato, impostata dal client.
 */
public class CommentObject {
    /**
     * Reaction values are strings. PostRequest uses "1", "2" and "3" for like, dislike and love,
     * the same codes it says mLDL uses.
     */
    private String uuid_comment, uuid, firstName, lastName, profileImage, md5ProfileImage, date, message, multimedia, multimedia_type, like, dislike, love, mLDL;
    /**
     * Stays 0 until setPage is called.
     */
    int page;

    public String getUuid_comment() {
        return uuid_comment;
    }

    public String getUuid() {
        return uuid;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    /**
     * The getter's name differs from its field, md5ProfileImage.
     */
    public String getProfileImageMd5() {
        return md5ProfileImage;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public String getMultimedia() {
        return multimedia;
    }

    public String getMultimedia_type() {
        return multimedia_type;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getDislike() {
        return dislike;
    }

    public void setDislike(String dislike) {
        this.dislike = dislike;
    }

    public String getLove() {
        return love;
    }

    public void setLove(String love) {
        this.love = love;
    }

    public String getMLDL() {
        return mLDL;
    }

    public void setMLDL(String mLDL) {
        this.mLDL = mLDL;
    }
}
