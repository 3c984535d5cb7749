// Stand-in for the PhonePe intent SDK (a payment service that is not served), written from the app's calls. It answers
// unpaid: the payment intent it builds names an action that no installed app handles, so no payment is ever reported.
package com.phonepe.intent.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.phonepe.intent.sdk.api.models.PhonePeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PhonePe {
    private static Context context;

    public static void init(Context context, PhonePeEnvironment environment, String merchantId, String appId) {
        PhonePe.context = context.getApplicationContext();
    }

    // The SHA-256 of the app's signing certificate, empty when the app is unsigned.
    public static String getPackageSignature() throws PhonePeInitException {
        requireInit();
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray())));
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Intent getImplicitIntent(Context context, B2BPGRequest request, String packageName) throws PhonePeInitException {
        requireInit();
        Intent intent = new Intent("com.phonepe.intent.sdk.api.PAY")
                .putExtra("data", request.data)
                .putExtra("checksum", request.checksum)
                .putExtra("url", request.url);
        return packageName.isEmpty() ? intent : intent.setPackage(packageName);
    }

    private static void requireInit() throws PhonePeInitException {
        if (context == null) {
            throw new PhonePeInitException("PhonePe.init has not been called");
        }
    }
}
