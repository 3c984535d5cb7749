// Stand-in for the PhonePe intent SDK's PhonePeInitException (a payment service that is not served), written from the
// app's calls: thrown when the SDK is used before PhonePe.init.
package com.phonepe.intent.sdk.api;

public class PhonePeInitException extends Exception {
    public PhonePeInitException(String message) {
        super(message);
    }
}
