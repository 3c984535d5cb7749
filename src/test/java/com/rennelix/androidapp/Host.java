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

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** What the tests share: the host's start-up part, the main looper, the network, prefs and the local DynamoDB. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    /** The hosts that the app's own code reached over the network from the main thread, which that would freeze. */
    static final List<String> networkOnMainThread = new CopyOnWriteArrayList<>();
    /** A host that the network can't reach, or null. */
    static volatile String down;
    private ProxySelector proxies;

    @Before
    public void startHost() {
        // Android creates the manifest's content providers at start; Robolectric leaves it to us.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.rennelix.androidapp.FacebookInitProvider");
        // each connection asks the proxy selector first: it sees where and from which thread
        networkOnMainThread.clear();
        down = null;
        proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread() && runsApp(Thread.currentThread())) networkOnMainThread.add(uri.getHost());
                // a closed port stands for the network that is down
                return uri.getHost().equals(down) ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1))) : proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void stopHost() {
        settle();
        ProxySelector.setDefault(proxies);
    }

    /** Whether the thread is in the app's own code (not the tests'). */
    static boolean runsApp(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().startsWith("com.rennelix.androidapp.") && !frame.getClassName().matches(".*(Test|Host)\\b.*")) return true;
        }
        return false;
    }

    /** Runs the main looper until no other thread runs the app's code, then what those threads posted to it. */
    static void settle() {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t != Thread.currentThread() && runsApp(t));
        });
        shadowOf(Looper.getMainLooper()).idle();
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
