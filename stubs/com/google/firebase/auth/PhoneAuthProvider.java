// Stand-in for Firebase Auth's PhoneAuthProvider (a sign-in service that is not served), written from the app's calls:
// verifyPhoneNumber "sends" a fresh six-digit code by printing the SMS to standard output and answers onCodeSent
// with a verification id; a credential made from that id and that code proves the number, once.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();
    // verification id -> {phone number, code sent}
    private static final Map<String, String[]> sent = new ConcurrentHashMap<>();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity, OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseException("Not a phone number in international form: " + phoneNumber)));
            return;
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        sent.put(verificationId, new String[]{phoneNumber, code});
        System.out.println("SMS to " + phoneNumber + ": " + code + " is your verification code.");
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    // The number that the code was sent to, when it is the code sent under that verification id.
    static String numberFor(String verificationId, String smsCode) throws FirebaseException {
        String[] numberAndCode = verificationId == null ? null : sent.get(verificationId);
        if (numberAndCode == null) {
            throw new FirebaseException("No code was sent under this verification id");
        }
        if (!numberAndCode[1].equals(smsCode)) {
            throw new FirebaseException("The verification code is not the one sent to " + numberAndCode[0]);
        }
        sent.remove(verificationId);
        return numberAndCode[0];
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
