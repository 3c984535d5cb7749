// Stand-in for Firebase Auth's AuthCredential (a sign-in service that is not served), written from the app's calls:
// what a provider handed the app. It travels in an Intent extra, which Login2 reads back with Bundle.get("auth").
// The same credential always proves the same account.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class AuthCredential implements Serializable {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    // The account this credential proves.
    FirebaseUser signIn() throws FirebaseException {
        if (token == null || token.isEmpty()) {
            throw new FirebaseException("The " + provider + " credential holds no token");
        }
        if (!provider.equals(GoogleAuthProvider.PROVIDER_ID)) {
            // an opaque access token: no profile can be read from it
            return new FirebaseUser(uidOf(provider, token), null, "Facebook user");
        }
        // a Google ID token is a JWT whose payload names the account (sub), its email and name
        try {
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
            return new FirebaseUser(uidOf(provider, claims.getString("sub")), claims.optString("email", null), claims.optString("name", null));
        } catch (RuntimeException | JSONException e) {
            throw new FirebaseException("The Google ID token is malformed: " + e.getMessage());
        }
    }

    static String uidOf(String provider, String subject) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((provider + ":" + subject).getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, hash)).substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
