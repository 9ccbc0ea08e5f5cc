/*
 * Mutable holder for one user's login details, filled and read one field at a time through its
 * accessors. Values are stored as given, without checks, and each field is null until its setter
 * runs; the tests start over by replacing the whole object.
 */
package com.quamevo.khbd.g;

import android.net.Uri;

/**
 * The signed-in user, filled by the Google or the Facebook login.
 */
public class EzwanUerInfo {
    private String uid;
    private String email;
    private String displayName;
    private String givenName;
    private String idToken;
    /**
     * The photo is kept as a Uri, unlike the other fields, which are all strings.
     */
    private Uri photoUrl;
    private String applicationId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setPhotoUrl(Uri photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
}
