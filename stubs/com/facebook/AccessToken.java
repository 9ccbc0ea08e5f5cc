// Stand-in for the Facebook SDK (sign-in service, not rebuilt here): the token a login gives.
package com.facebook;

public class AccessToken {
    private final String userId;
    private final String applicationId;
    private final String token;

    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
