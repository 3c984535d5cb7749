// Replacement for the DynamoDB document API's Document (aws-android-sdk-ddb-document is not served), written from the
// app's calls: one item's attributes, read by name.
package com.amazonaws.mobileconnectors.dynamodbv2.document.datatype;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.util.Map;

public class Document {
    private final Map<String, AttributeValue> attributes;

    public Document(Map<String, AttributeValue> attributes) {
        this.attributes = attributes;
    }

    // The named attribute, or null when the item has none; strings and numbers read back through asString().
    public Primitive get(String name) {
        AttributeValue value = attributes.get(name);
        if (value == null) {
            return null;
        }
        if (value.getS() != null) {
            return new Primitive(value.getS());
        }
        if (value.getN() != null) {
            return new Primitive(value.getN());
        }
        throw new UnsupportedOperationException("Attribute " + name + " is neither a string nor a number");
    }
}
