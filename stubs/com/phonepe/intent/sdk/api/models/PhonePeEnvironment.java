// Stand-in for the PhonePe intent SDK's PhonePeEnvironment (a payment service that is not served), written from the app's calls.
package com.phonepe.intent.sdk.api.models;

public enum PhonePeEnvironment {
    RELEASE
}
