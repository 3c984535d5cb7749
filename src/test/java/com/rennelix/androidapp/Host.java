package com.rennelix.androidapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: the host's start-up part, the main looper, prefs and the local DynamoDB. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    @Before
    public void startHost() {
        // Android creates the manifest's content providers at start; Robolectric leaves it to us.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.rennelix.androidapp.FacebookInitProvider");
    }

    /** Runs the main looper (where Volley and Task listeners deliver) until done, for at most 20 s. */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("RenneLix", Context.MODE_PRIVATE);
    }

    /** The local DynamoDB (stubs/server.js), reached as the app reaches it. */
    static AmazonDynamoDBClient db() {
        AmazonDynamoDBClient client = new AmazonDynamoDBClient(new BasicAWSCredentials("test", "test"));
        client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
        return client;
    }

    /** The item of table keyed by value of its hash key keyName, or null. */
    static Map<String, AttributeValue> row(String table, String keyName, String value) {
        return db().getItem(table, Collections.singletonMap(keyName, new AttributeValue(value))).getItem();
    }
}
