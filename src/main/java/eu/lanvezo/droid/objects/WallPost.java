/*
 * Holds one post as eleven string fields, set together by the full constructor; only message,
 * multimedia, multimedia_type, like, dislike, love and mLDL have setters. equals and hashCode
 * cover every field, treating message, multimedia and multimedia_type as possibly null and the
 * other eight as required. A post from the no-argument constructor starts with all fields null,
 * and date, uuid, uuid_wall and nComment have no setter, so it does not meet what equals and
 * hashCode need.
 */
package eu.lanvezo.droid.objects;

import java.io.Serializable;

/**
 * Internal object holding a post shown on Walls and in Post's details.
 */
public class WallPost implements Serializable{
    private String uuid, uuid_wall, like, dislike, love, message, nComment, mLDL, multimedia, multimedia_type, date;

	public WallPost(){}

    /**
     * Each argument goes to the field of the same name, in the same order as the field list; all
     * eleven are stored as given, nulls included.
     */
    public WallPost(String uuid, String uuid_wall, String like, String dislike, String love, String message, String nComment, String mLDL, String multimedia, String multimedia_type, String date) {
        this.uuid = uuid;
        this.uuid_wall = uuid_wall;
        this.like = like;
        this.dislike = dislike;
        this.love = love;
        this.message = message;
        this.nComment = nComment;
        this.mLDL = mLDL;
        this.multimedia = multimedia;
        this.multimedia_type = multimedia_type;
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMultimedia() {
        return multimedia;
    }

    public void setMultimedia(String multimedia) {
        this.multimedia = multimedia;
    }

    public String getMultimedia_type() {
        return multimedia_type;
    }

    public void setMultimedia_type(String multimedia_type) {
        this.multimedia_type = multimedia_type;
    }

    public String getDate() {
        return date;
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

    public String getNComment() {
        return nComment;
    }

    public String getMLDL() {
        return mLDL;
    }

    public void setMLDL(String mLDL) {
        this.mLDL = mLDL;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUuid_wall() {
        return uuid_wall;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(this == o){
            result = true;
        }else if(o == null || getClass() != o.getClass()){
            result = false;
        }else{
            WallPost post = (WallPost) o;
            // The two nullable fields checked here match when both are null or both are equal. For
            // the other eight, this object's value must be non-null, and a null on the argument's
            // side makes the result false.
            if((getMessage() != null ? !getMessage().equals(post.getMessage()) : post.getMessage() != null) ||
                    (getMultimedia() != null ? !getMultimedia().equals(post.getMultimedia()) : post.getMultimedia() != null) ||
                    !getDate().equals(post.getDate()) || !getLike().equals(post.getLike()) ||
                    !getDislike().equals(post.getDislike()) || !getLove().equals(post.getLove()) ||
                    !nComment.equals(post.nComment) || !mLDL.equals(post.mLDL) || !getUuid().equals(post.getUuid()) ||
                    !getUuid_wall().equals(post.getUuid_wall())){
                result = false;
            }else{
                // Reached only when the ten earlier fields match; multimedia_type then decides the
                // result with the same both-null-or-equal rule.
                result = (getMultimedia_type() != null ? getMultimedia_type().equals(post.getMultimedia_type()) : post.getMultimedia_type() == null) ? true : false;
            }

        }

        return result;
    }

    @Override
    public int hashCode() {
        // Field order and null handling mirror equals, so equal posts hash alike; e.g. a null
        // message starts the result at 0 before the multimedia step multiplies it by 31.
        int result = getMessage() != null ? getMessage().hashCode() : 0;
        result = 31 * result + (getMultimedia() != null ? getMultimedia().hashCode() : 0);
        result = 31 * result + getDate().hashCode();
        result = 31 * result + getLike().hashCode();
        result = 31 * result + getDislike().hashCode();
        result = 31 * result + getLove().hashCode();
        result = 31 * result + nComment.hashCode();
        result = 31 * result + mLDL.hashCode();
        result = 31 * result + getUuid().hashCode();
        result = 31 * result + getUuid_wall().hashCode();
        result = 31 * result + (getMultimedia_type() != null ? getMultimedia_type().hashCode() : 0);
        return result;
    }
}
