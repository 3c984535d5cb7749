// Replacement for the DynamoDB document API's Table (aws-android-sdk-ddb-document is not served), written from the
// app's calls: loadTable learns the table's hash key from DescribeTable, getItem reads one item by that key.
package com.amazonaws.mobileconnectors.dynamodbv2.document;

import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Document;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Primitive;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.DescribeTableRequest;
import com.amazonaws.services.dynamodbv2.model.GetItemRequest;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.KeyType;

import java.util.Map;

public class Table {
    private final AmazonDynamoDB client;
    private final String tableName;
    private final String hashKeyName;

    private Table(AmazonDynamoDB client, String tableName, String hashKeyName) {
        this.client = client;
        this.tableName = tableName;
        this.hashKeyName = hashKeyName;
    }

    public static Table loadTable(AmazonDynamoDB client, String tableName) {
        for (KeySchemaElement key : client.describeTable(new DescribeTableRequest().withTableName(tableName)).getTable().getKeySchema()) {
            if (KeyType.HASH.toString().equals(key.getKeyType())) {
                return new Table(client, tableName, key.getAttributeName());
            }
        }
        throw new IllegalStateException("Table " + tableName + " has no hash key");
    }

    // The item whose hash key is the given value, or null when there is none.
    public Document getItem(Primitive hashKey) {
        Map<String, AttributeValue> item = client.getItem(new GetItemRequest()
                .withTableName(tableName)
                .addKeyEntry(hashKeyName, new AttributeValue().withS(hashKey.asString()))).getItem();
        return item == null ? null : new Document(item);
    }
}
