package eu.lanvezo.droid.objects;

/**
 * Profilo restituito da Google (oauth2/v1/userinfo). picture contiene all'arrivo l'url
 * dell'immagine e, dopo setAvatar, l'immagine stessa in base64.
 */
public class ProfileData {
    String email, given_name, family_name, gender, birthday, picture;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return given_name;
    }

    public String getSurname() {
        return family_name;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAvatarString() {
        return picture;
    }

    public void setAvatar(String avatar) {
        this.picture = avatar;
    }
}
