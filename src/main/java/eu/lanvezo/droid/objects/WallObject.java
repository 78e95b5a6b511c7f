/*
 * Holds a user's uuid, names, profile image and its md5, optionally with one WallPost and a page
 * number. Besides the field-by-field constructor, it can be built from a RankEntry or a
 * UserObject, copying just the five user fields, so post stays null and page stays 0. equals and
 * hashCode use those five fields only and ignore post and page.
 */
package eu.lanvezo.droid.objects;

import java.io.Serializable;

public class WallObject implements Serializable {
    String uuid, md5ProfileImage;
    String firstName;
    String lastName;
    String profileImage;
    WallPost post;
    /**
     * Stays 0 unless set by the seven-argument constructor or setPage.
     */
    int page;

    public WallObject() {
    }

    public WallObject(String firstName, String lastName, String profileImage, String md5ProfileImage, String uuid, int page, WallPost post) {
    	this.firstName = firstName;
        this.lastName = lastName;
        this.profileImage = profileImage;
        this.md5ProfileImage = md5ProfileImage;
        this.uuid = uuid;
        this.page = page;
        this.post = post;
    }

    public WallObject(RankEntry entry){
        this.uuid = entry.getUuid();
        this.firstName = entry.getFirstName();
        this.lastName = entry.getLastName();
        this.profileImage = entry.getProfileImage();
        this.md5ProfileImage = entry.getMd5ProfileImage();

    }

    public WallObject(UserObject object){
        this.uuid = object.getUuid();
        this.firstName = object.getFirstName();
        this.lastName = object.getLastName();
        // profileImage takes the user's profilePicImg, not profileImageB64.
        this.profileImage = object.getProfilePicImg();
        this.md5ProfileImage = object.getMd5ProfileImage();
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

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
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

    public WallPost getPost() {
        return post;
    }

    public void setPost(WallPost post) {
        this.post = post;
    }

    /**
     * These accessors use the name ProfileImageMd5 for the md5ProfileImage field.
     */
    public String getProfileImageMd5() {
        return md5ProfileImage;
    }

    public void setProfileImageMd5(String md5ProfileImage) {
        this.md5ProfileImage = md5ProfileImage;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(this == o){
            result = true;
        }else if(o == null || getClass() != o.getClass()){
            result = false;
        }else{
            WallObject object = (WallObject) o;
            // Each of the argument's five fields must be non-null or this throws; a null field on
            // this object just makes the result false.
            if(!object.getUuid().equals(uuid) || !object.getFirstName().equals(firstName) ||
                    !object.getLastName().equals(lastName) || !object.getProfileImage().equals(profileImage) ||
                    !object.getProfileImageMd5().equals(md5ProfileImage)){
                result = false;
            }else{
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // firstName and uuid must be non-null here, while the other three fields count as 0 when
        // null.
        int result = getFirstName().hashCode();
        result = 31 * result + (getLastName() != null ? getLastName().hashCode(): 0);
        result = 31 * result + (getProfileImage() != null ? getProfileImage().hashCode() : 0);
        result = 31 * result + (md5ProfileImage != null ? md5ProfileImage.hashCode() : 0);
        result = 31 * result + getUuid().hashCode();
        return result;
    }
}
