// Stand-in for Firebase Auth's PhoneAuthCredential (a sign-in service that is not served), written from the app's calls:
// a verification id with the code the user typed; it proves the phone number only when that code is the one sent.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class PhoneAuthCredential extends AuthCredential {
    private final String verificationId;

    PhoneAuthCredential(String verificationId, String smsCode) {
        super("phone", smsCode);
        this.verificationId = verificationId;
    }

    public String getSmsCode() {
        return token;
    }

    @Override
    FirebaseUser signIn() throws FirebaseException {
        return new FirebaseUser(uidOf(provider, PhoneAuthProvider.numberFor(verificationId, token)), null, null);
    }
}
