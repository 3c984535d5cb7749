// Replacement for the DynamoDB document API's Primitive (aws-android-sdk-ddb-document is not served), written from the
// app's calls: a single string value, used as a hash key and as a read attribute.
package com.amazonaws.mobileconnectors.dynamodbv2.document.datatype;

public class Primitive {
    private final String value;

    public Primitive(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
