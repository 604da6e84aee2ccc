/*
 * Holds the player's age and gender. The setters store values exactly as given, with no check on
 * the age range or on the listed gender strings.
 */
package com.zalteza.zapr.basesdk.model;

/**
 * What the game tells the ad about its player, for targeting: age and gender ("m", "male", "f" or "female").
 */
public class UserInfo {

    private int mAge;
    private String mGender;

    public void setAge(int age) {
        mAge = age;
    }

    public void setGender(String gender) {
        mGender = gender;
    }
}
