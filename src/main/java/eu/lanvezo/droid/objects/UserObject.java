/*
 * Stores a user's account and profile fields as strings. One constructor fills them from a
 * ProfileData plus the credentials held by AppState; normalizeFields then swaps nulls for empty
 * strings or "X"; equals and hashCode compare only uuid. Because uuid stays null when no
 * credentials exist, normalizeFields or setUuid has to run before the object is compared, hashed
 * or put in a hash-based collection.
 */
package eu.lanvezo.droid.objects;

import eu.lanvezo.droid.AppState;

import java.io.Serializable;

/**
 * Used for storing User's data.
 */
public class UserObject implements Serializable{
    /**
     * Tag string kept as a constant for callers; nothing in this class reads it.
     */
    public static final String TAG = "USER_OBJECT";
	String uuid;
	String email;
	String passwd;
	String dateLastAccess;
	String firstName;
	String lastName;
	String sex;
	String dataBirth;
	String dataRegistration;
	String profileImageB64;
	String profilePicImg;
    String md5ProfileImage;
    String idLanguage;
    String idRegisteredFrom;

	public UserObject(){}
    
    public UserObject(ProfileData data){
        // The credentials array is read by position: index 0 is the email, 1 the password, 2 the
        // uuid. Without credentials only the email comes from the profile data, and uuid and
        // passwd stay null.
        String[] credentials = AppState.getCredentials();
        if(credentials != null){
            uuid = credentials[2];
            email = credentials[0];
            passwd = credentials[1];
        }else{
            email = data.getEmail();
        }
        firstName = data.getName();
        lastName = data.getSurname();
        // Gender maps as follows: "male" gives "M", any other non-null value, such as "female" or
        // "", gives "F", and null gives "X".
        if(data.getGender() != null){
            if(data.getGender().equals("male")){
                sex = "M";
            }else{
                sex = "F";
            }
        }else{
            sex = "X";
        }
        
        dataBirth = data.getBirthday();
        dataRegistration = "";
        // The image field and its md5 are both built from the same avatar string, read twice from
        // data.
        profileImageB64 = data.getAvatarString();
        md5ProfileImage = AppState.md5(data.getAvatarString());
        // Fixed values set for every profile built this way; they are not taken from data.
        idLanguage = "1";
        idRegisteredFrom = "11";
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getPasswd()
    {
        return passwd;
    }

    public void setPasswd(String passwd)
    {
        this.passwd = passwd;
    }

    public String getDateLastAccess()
    {
        return dateLastAccess;
    }

    public void setDateLastAccess(String dateLastAccess)
    {
        this.dateLastAccess = dateLastAccess;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getSex()
    {
        return sex;
    }

    public void setSex(String sex)
    {
        this.sex = sex;
    }

    public String getDataBirth()
    {
        return dataBirth;
    }

    public void setDataBirth(String dataBirth)
    {
        this.dataBirth = dataBirth;
    }

    public String getDataRegistration()
    {
        return dataRegistration;
    }

    public void setDataRegistration(String dataRegistration)
    {
        this.dataRegistration = dataRegistration;
    }

    public String getProfileImageB64()
    {
        return profileImageB64;
    }

    public String getProfilePicImg() {
        return profilePicImg;
    }

    public void setProfilePicImg(String profilePicImg) {
        this.profilePicImg = profilePicImg;
    }

    public String getMd5ProfileImage() {
        return md5ProfileImage;
    }

    public void setMd5ProfileImage(String md5ProfileImage) {
        this.md5ProfileImage = md5ProfileImage;
    }

    public String getIdLanguage() {
        return idLanguage;
    }

    public void setIdLanguage(String idLanguage) {
        this.idLanguage = idLanguage;
    }

    public String getIdRegisteredFrom() {
        return idRegisteredFrom;
    }

    public void setIdRegisteredFrom(String idRegisteredFrom) {
        this.idRegisteredFrom = idRegisteredFrom;
    }

    /**
     * Normalize this object fields in case of null values.
     */
    public void normalizeFields(){
        // profileImageB64, idLanguage and idRegisteredFrom are left as they are, so they can still
        // be null afterwards; sex falls back to "X", the same value the constructor uses for a
        // missing gender.
        if(uuid == null){
            uuid = "";
        }
        if(email == null){
            email = "";
        }
        if(passwd == null){
            passwd = "";
        }
        if(firstName == null){
            firstName = "";
        }

        if(lastName == null){
            lastName = "";
        }
        if(sex == null){
            sex = "X";
        }
        if(dataBirth == null){
            dataBirth = "";
        }
        if(dataRegistration == null){
            dataRegistration = "";
        }
        if(profilePicImg == null){
            profilePicImg = "";
        }
        if(md5ProfileImage == null){
            md5ProfileImage = "";
        }
        if(dateLastAccess == null){
            dateLastAccess = "";
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if(this == o){
            result = true;
        }else if(o == null || getClass() != o.getClass()){
            result = false;
        }else{
            UserObject object = (UserObject) o;
            // getUuid() must be non-null on this object; if only the argument's uuid is null, the
            // result is false.
            result = getUuid().equals(object.getUuid());
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both use uuid alone; a null uuid throws here.
        return getUuid().hashCode();
    }
}
