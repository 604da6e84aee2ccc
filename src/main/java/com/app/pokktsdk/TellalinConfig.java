/*
 * Holds the app's SDK settings: credentials, an integration mode, a free-form user profile, an
 * analytics choice with its keys, and the server base URL. It is a plain mutable bean in which
 * every value goes in through a setter and out through a getter, with no validation, so callers
 * may store null or any text. Fields start as empty strings, the integration type starts as
 * INTEGRATION_TYPE_ALL, closeOnSuccessFlag starts false, and the analytics type stays null until
 * set. The class can be serialized and cloned, and clone returns a separate object holding the
 * same values.
 */
package com.app.pokktsdk;

import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.enums.TellalinIntegrationType;

import java.io.Serializable;

/**
 * The Class TellalinConfig.
 */
public class TellalinConfig implements Serializable, Cloneable {
	
	/** The application id. */
	private String applicationId = "";
	
	/** The security key. */
	private String securityKey = "";
	
	/** The integration type. */
	private TellalinIntegrationType integrationType = TellalinIntegrationType.INTEGRATION_TYPE_ALL;
	
	/** The third party user id. */
	private String thirdPartyUserId = "";
	
	/** The offer wall asset value. */
	private String offerWallAssetValue = "";
	
	/** The close on success flag. */
	private boolean closeOnSuccessFlag = false;

	/** The name. */
	private String name = "";
	
	/** The age. */
	private String age = "";
	
	/** The sex. */
	private String sex = "";
	
	/** The mobile no. */
	private String mobileNo = "";
	
	/** The email address. */
	private String emailAddress = "";
	
	/** The location. */
	private String location = "";
	
	/** The birthday. */
	private String birthday = "";
	
	/** The marital status. */
	private String maritalStatus = "";
	
	/** The facebook id. */
	private String facebookId = "";
	
	/** The twitter handle. */
	private String twitterHandle = "";
	
	/** The education. */
	private String education = "";
	
	/** The nationality. */
	private String nationality = "";
	
	/** The employment. */
	private String employment = "";
	
	/** The maturity rating. */
	private String maturityRating = "";
	
	/** The selected analytics type. */
	private AnalyticsType selectedAnalyticsType;
	
	/** The Flurry application key. */
	private String FlurryApplicationKey = "";
	
	/** The google analytics ID. */
	private String googleAnalyticsID = "";
	
	/** The mix panel project token. */
	private String mixPanelProjectToken = "";
	
	/** The base URL of the Tellalin server (a setting: the example and tests point it at a local server). */
	private String serverUrl = "";
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 3L;

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	protected TellalinConfig clone() throws CloneNotSupportedException {
		// Object.clone already copies every field into the new object, serverUrl included, so the
		// setter calls that follow reassign values the copy already holds; after this, setting a
		// field on either object never changes the other.
		TellalinConfig config = (TellalinConfig) super.clone();
		
		// serverUrl has no call in this list and reaches the copy only through super.clone above.
		config.setApplicationId(getApplicationId());
		config.setSecurityKey(getSecurityKey());
		config.setIntegrationType(getIntegrationType());
		config.setThirdPartyUserId(getThirdPartyUserId());
		config.setOfferWallAssetValue(getOfferWallAssetValue());
		// A primitive boolean, copied by value.
		config.setCloseOnSuccessFlag(isCloseOnSuccessFlag());
		config.setName(getName());
		config.setAge(getAge());
		config.setSex(getSex());
		config.setMobileNo(getMobileNo());
		config.setEmailAddress(getEmailAddress());
		config.setLocation(getLocation());
		config.setBirthday(getBirthday());
		config.setMaritalStatus(getMaritalStatus());
		config.setFacebookId(getFacebookId());
		config.setTwitterHandle(getTwitterHandle());
		config.setEducation(getEducation());
		config.setNationality(getNationality());
		config.setEmployment(getEmployment());
		config.setMaturityRating(getMaturityRating());
		// May copy null, because selectedAnalyticsType has no default value.
		config.setSelectedAnalyticsType(getSelectedAnalyticsType());
		config.setFlurryApplicationKey(getFlurryApplicationKey());
		config.setGoogleAnalyticsID(getGoogleAnalyticsID());
		config.setMixPanelProjectToken(getMixPanelProjectToken());

		// The return type is narrowed to TellalinConfig, so callers need no cast; because the
		// method stays protected, only this package and subclasses can call it, and they must
		// still handle CloneNotSupportedException even though the class implements Cloneable.
		return config;
	}

	/**
	 * Gets the age.
	 *
	 * @return the age
	 */
	public String getAge() {
		// Age is kept as text exactly as set, and no number parsing or range check happens here.
		return age;
	}

	/**
	 * Gets the application id.
	 *
	 * @return the application id
	 */
	public String getApplicationId() {
		// Returns an empty string, not null, until a value is set.
		return applicationId;
	}

	/**
	 * Gets the birthday.
	 *
	 * @return the birthday
	 */
	public String getBirthday() {
		// Returned as the same text that was stored, with no date format enforced.
		return birthday;
	}

	/**
	 * Gets the education.
	 *
	 * @return the education
	 */
	public String getEducation() {
		return education;
	}

	/**
	 * Gets the email address.
	 *
	 * @return the email address
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Gets the employment.
	 *
	 * @return the employment
	 */
	public String getEmployment() {
		return employment;
	}

	/**
	 * Gets the facebook id.
	 *
	 * @return the facebook id
	 */
	public String getFacebookId() {
		return facebookId;
	}

	/**
	 * Gets the flurry application key.
	 *
	 * @return the flurry application key
	 */
	public String getFlurryApplicationKey() {
		return FlurryApplicationKey;
	}

	/**
	 * Gets the google analytics id.
	 *
	 * @return the google analytics id
	 */
	public String getGoogleAnalyticsID() {
		return googleAnalyticsID;
	}

	/**
	 * Gets the integration type.
	 *
	 * @return the integration type
	 */
	public TellalinIntegrationType getIntegrationType() {
		// Returns INTEGRATION_TYPE_ALL when setIntegrationType was never called.
		return integrationType;
	}

	/**
	 * Gets the location.
	 *
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * Gets the marital status.
	 *
	 * @return the marital status
	 */
	public String getMaritalStatus() {
		return maritalStatus;
	}

	/**
	 * Gets the maturity rating.
	 *
	 * @return the maturity rating
	 */
	public String getMaturityRating() {
		return maturityRating;
	}

	/**
	 * Gets the mix panel project token.
	 *
	 * @return the mix panel project token
	 */
	public String getMixPanelProjectToken() {
		return mixPanelProjectToken;
	}

	/**
	 * Gets the mobile no.
	 *
	 * @return the mobile no
	 */
	public String getMobileNo() {
		return mobileNo;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the nationality.
	 *
	 * @return the nationality
	 */
	public String getNationality() {
		return nationality;
	}

	/**
	 * Gets the offer wall asset value.
	 *
	 * @return the offer wall asset value
	 */
	public String getOfferWallAssetValue() {
		return offerWallAssetValue;
	}


	/**
	 * Gets the security key.
	 *
	 * @return the security key
	 */
	public String getSecurityKey() {
		// Returned as the plain string that was stored.
		return securityKey;
	}

	/**
	 * Gets the selected analytics type.
	 *
	 * @return the selected analytics type
	 */
	public AnalyticsType getSelectedAnalyticsType() {
		// Null until setSelectedAnalyticsType is called; this is the only getter here with no
		// non-null default.
		return selectedAnalyticsType;
	}

	/**
	 * Gets the sex.
	 *
	 * @return the sex
	 */
	public String getSex() {
		return sex;
	}

	/**
	 * Gets the third party user id.
	 *
	 * @return the third party user id
	 */
	public String getThirdPartyUserId() {
		return thirdPartyUserId;
	}

	/**
	 * Gets the twitter handle.
	 *
	 * @return the twitter handle
	 */
	public String getTwitterHandle() {
		return twitterHandle;
	}

	/**
	 * Checks if is close on success flag.
	 *
	 * @return true, if is close on success flag
	 */
	public boolean isCloseOnSuccessFlag() {
		// False unless setCloseOnSuccessFlag(true) was called.
		return closeOnSuccessFlag;
	}

	/**
	 * Sets the age.
	 *
	 * @param age the new age
	 */
	public void setAge(String age) {
		// Stores the reference as given; null is accepted, and getAge would then return it and
		// clone would copy it.
		this.age = age;
	}

	/**
	 * Sets the application id.
	 *
	 * @param applicationId the new application id
	 */
	public void setApplicationId(String applicationId) {
		// No check for empty or null, so an unset or blank id passes through unchanged.
		this.applicationId = applicationId;
	}

	/**
	 * Sets the birthday.
	 *
	 * @param birthday the new birthday
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Sets the close on success flag.
	 *
	 * @param closeOnSuccessFlag the new close on success flag
	 */
	public void setCloseOnSuccessFlag(boolean closeOnSuccessFlag) {
		this.closeOnSuccessFlag = closeOnSuccessFlag;
	}

	/**
	 * Sets the education.
	 *
	 * @param education the new education
	 */
	public void setEducation(String education) {
		this.education = education;
	}

	/**
	 * Sets the email address.
	 *
	 * @param emailAddress the new email address
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * Sets the employment.
	 *
	 * @param employment the new employment
	 */
	public void setEmployment(String employment) {
		this.employment = employment;
	}

	/**
	 * Sets the facebook id.
	 *
	 * @param facebookId the new facebook id
	 */
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	/**
	 * Sets the flurry application key.
	 *
	 * @param flurryApplicationKey the new flurry application key
	 */
	public void setFlurryApplicationKey(String flurryApplicationKey) {
		// The field name starts with a capital letter, so it already differs from the lower-case
		// parameter and needs no this prefix.
		FlurryApplicationKey = flurryApplicationKey;
	}

	/**
	 * Sets the google analytics id.
	 *
	 * @param googleAnalyticsID the new google analytics id
	 */
	public void setGoogleAnalyticsID(String googleAnalyticsID) {
		this.googleAnalyticsID = googleAnalyticsID;
	}

	/**
	 * Sets the integration type.
	 *
	 * @param integrationType the new integration type
	 */
	public void setIntegrationType(TellalinIntegrationType integrationType) {
		// Accepts null, which replaces the INTEGRATION_TYPE_ALL default.
		this.integrationType = integrationType;
	}

	/**
	 * Sets the location.
	 *
	 * @param location the new location
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Sets the marital status.
	 *
	 * @param maritalStatus the new marital status
	 */
	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	/**
	 * Sets the maturity rating.
	 *
	 * @param maturityRating the new maturity rating
	 */
	public void setMaturityRating(String maturityRating) {
		this.maturityRating = maturityRating;
	}

	/**
	 * Sets the mix panel project token.
	 *
	 * @param mixPanelProjectToken the new mix panel project token
	 */
	public void setMixPanelProjectToken(String mixPanelProjectToken) {
		this.mixPanelProjectToken = mixPanelProjectToken;
	}

	/**
	 * Sets the mobile no.
	 *
	 * @param mobileNo the new mobile no
	 */
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the nationality.
	 *
	 * @param nationality the new nationality
	 */
	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	/**
	 * Sets the offer wall asset value.
	 *
	 * @param offerWallAssetValue the new offer wall asset value
	 */
	public void setOfferWallAssetValue(String offerWallAssetValue) {
		this.offerWallAssetValue = offerWallAssetValue;
	}

	/**
	 * Sets the security key.
	 *
	 * @param securityKey the new security key
	 */
	public void setSecurityKey(String securityKey) {
		// Stored as given, with no trimming or format check.
		this.securityKey = securityKey;
	}

	/**
	 * Sets the selected analytics type.
	 *
	 * @param selectedAnalyticsType the new selected analytics type
	 */
	public void setSelectedAnalyticsType(AnalyticsType selectedAnalyticsType) {
		// Passing null here returns the config to its initial, unselected analytics state.
		this.selectedAnalyticsType = selectedAnalyticsType;
	}

	/**
	 * Sets the sex.
	 *
	 * @param sex the new sex
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Sets the third party user id.
	 *
	 * @param thirdPartyUserId the new third party user id
	 */
	public void setThirdPartyUserId(String thirdPartyUserId) {
		this.thirdPartyUserId = thirdPartyUserId;
	}

	/**
	 * Sets the twitter handle.
	 *
	 * @param twitterHandle the new twitter handle
	 */
	public void setTwitterHandle(String twitterHandle) {
		this.twitterHandle = twitterHandle;
	}

	public String getServerUrl() {
		// Returns an empty string, not null, until setServerUrl is called.
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		// Stored as given with no trimming or normalisation, so callers receive exactly the text
		// that was set.
		this.serverUrl = serverUrl;
	}
}
