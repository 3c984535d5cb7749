// Stand-in for Firebase Auth's FacebookAuthProvider (a sign-in service that is not served), written from the app's calls.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
