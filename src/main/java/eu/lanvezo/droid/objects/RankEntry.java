/*
 * Holds one row of the ranking: a user's identity, avatar data and integer score, all of them
 * read-only through getters.
 */
package eu.lanvezo.droid.objects;

/**
 * Una riga della classifica (getRanking).
 */
public class RankEntry {
    String uuid, firstName, lastName, profileImage, md5ProfileImage;
    /**
     * The only numeric field; it keeps the default 0 if it is never set.
     */
    int score;

    public String getUuid() {
        return uuid;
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

    public String getMd5ProfileImage() {
        return md5ProfileImage;
    }

    public int getScore() {
        return score;
    }
}
