// Stand-in for com.sromku.simple.fb.entities.Profile (Simple Facebook library): the signed-in user's profile.
package com.sromku.simple.fb.entities;

/**
 * Only these five fields are kept, while the library's profile also carries the id, name and other
 * fields.
 */
public class Profile {
    private final String firstName;
    private final String lastName;
    private final String birthday;
    private final String gender;
    private final String email;

    /** birthday as MM/DD/YYYY, gender "male" or "female". */
    public Profile(String firstName, String lastName, String birthday, String gender, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.birthday = birthday;
        this.gender = gender;
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }
}
