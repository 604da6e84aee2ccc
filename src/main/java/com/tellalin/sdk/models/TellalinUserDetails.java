/*
 * Lets the game fill TellalinConfig's user fields through renamed setters. Each one forwards its
 * argument unchanged to the inherited setter, so the value lands in the same field either way.
 */
package com.tellalin.sdk.models;

import com.app.pokktsdk.TellalinConfig;

/**
 * The user's details: the user fields that TellalinConfig holds, three of them set under the names this
 * generation gives them. TellalinAds.setUserDetails takes them into the SDK's config.
 */
public class TellalinUserDetails extends TellalinConfig {

    public void setMobileNumber(String mobileNumber) {
        setMobileNo(mobileNumber);
    }

    public void setEducationInformation(String educationInformation) {
        setEducation(educationInformation);
    }

    public void setEmploymentStatus(String employmentStatus) {
        setEmployment(employmentStatus);
    }
}
