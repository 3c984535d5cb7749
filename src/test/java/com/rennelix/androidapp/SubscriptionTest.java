/*
 * Tests Subscription, its payment callbacks and MySubscriptions. Each test first stores a fresh
 * uid, then opens the screen under test. The tests check preferences, the per-uid JSON file in
 * external storage, the `users` row and the realtime database entry. The payment callbacks are
 * called directly on the activity. day() and newUid() are shared with ProfileTest so end dates
 * match the app's dd-MM-yyyy form.
 */
package com.rennelix.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Subscription, its paid path, and My subscriptions. */
public class SubscriptionTest extends Host {
    /**
     * Index i here pairs with days[i] and names[i] in the paid test, so the order matters.
     */
    private static final int[] PLANS = {R.id.first, R.id.second, R.id.third, R.id.fourth, R.id.fifth};

    /** The date offset days from today, as the app writes end dates. */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        // Adding days to DAY_OF_MONTH rolls over into the next month or year, so day(31) stays a
        // valid date.
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }

    /** A new uid, stored as the signed-in one; unique per run, as the shared DB keeps rows between runs. */
    static String newUid(String name) {
        String uid = name + "-" + UUID.randomUUID();
        // commit() so the activity built next reads this uid in onCreate.
        prefs().edit().putString("uid", uid).commit();
        return uid;
    }

    static File subscriptionsFile(String uid) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "RenneLixUserSubscriptions" + uid + ".json");
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void plansShowPricesAndBuyStaysUnpaid() throws Exception {
        String uid = newUid("sub-unpaid");
        Subscription s = open(Subscription.class);
        String[] prices = {"₹29", "₹99", "₹249", "₹449", "₹799"};
        int[] fields = {R.id.aaa1, R.id.aaa2, R.id.aaa3, R.id.aaa4, R.id.aaa5};
        for (int i = 0; i < 5; i++) {
            assertEquals(prices[i], text(s, fields[i]));
        }
        // Picking the fourth plan relabels the buy button and gives only that card the selected
        // background.
        s.findViewById(R.id.fourth).performClick();
        assertEquals("Get 180 Days / ₹449", text(s, R.id.btn));
        for (int plan : PLANS) {
            int art = plan == R.id.fourth ? R.drawable.buttonbackground : R.drawable.sublineborder;
            assertEquals(art, shadowOf(s.findViewById(plan).getBackground()).getCreatedFromResId());
        }

        s.findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the review request reached the real Play review client (which finds no Play Store here)
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(l -> l.msg.contains("requestInAppReview")));
        // While the payment dialog is up, the plan cards are disabled.
        assertFalse(s.findViewById(R.id.first).isEnabled());
        // the real Billing client answers unavailable: nothing bought
        assertNull(prefs().getString("subscription", null));
        // Opening Subscription leaves an empty "{}" file even when nothing is bought.
        assertEquals("{}", new String(Files.readAllBytes(subscriptionsFile(uid).toPath())));
        assertNull(row("users", "details", uid));

        // A failed payment toasts, closes the dialog and enables every plan card again.
        s.onPaymentError(2, "cancelled");
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (int plan : PLANS) {
            assertTrue(s.findViewById(plan).isEnabled());
        }
    }

    /** The paid path, made paid here as Razorpay's callback would: each plan's days and name everywhere. */
    @Test
    public void paymentStoresEachPlansEndDateAndFinishes() throws Exception {
        int[] days = {7, 30, 90, 180, 365};
        String[] names = {"Weekly", "Monthly", "Three Monthly", "Six Monthly", "Yearly"};
        for (int i = 0; i < 5; i++) {
            // A fresh uid and screen each round keep the five plans' rows and files apart.
            String uid = newUid("sub-paid");
            Subscription s = open(Subscription.class);
            s.findViewById(PLANS[i]).performClick();
            s.onPaymentSuccess("pay_" + i);

            String end = day(days[i]);
            assertEquals(end, prefs().getString("subscription", null));
            JSONObject file = new JSONObject(new String(Files.readAllBytes(subscriptionsFile(uid).toPath())));
            // The file holds a single entry after one payment, so its first key is the one
            // written.
            JSONObject entry = file.getJSONObject(file.keys().next());
            assertEquals("Subscription Started On " + day(0), entry.getString("name"));
            assertEquals(end, entry.getString("id"));
            Map<String, String> expected = new HashMap<>();
            expected.put("startdate", day(0));
            expected.put("enddate", end);
            expected.put("orderid", "pay_" + i);
            expected.put("ordertype", names[i]);
            for (Map.Entry<String, String> e : expected.entrySet()) {
                assertEquals(e.getValue(), row("users", "details", uid).get(e.getKey()).getS());
            }
            Map<?, ?> subs = (Map<?, ?>) FirebaseDatabase.getInstance("https://your-project-default-rtdb.asia-southeast1.firebasedatabase.app/")
                    .getReference().child("Users").child(uid).child("Subscriptions").get().getResult().getValue();
            assertEquals(expected, subs.values().iterator().next());
            assertTrue(s.isFinishing());
        }
    }

    @Test
    public void mySubscriptionsListsDaysLeftOrEnded() throws Exception {
        String uid = newUid("mysubs");
        JSONObject file = new JSONObject();
        // Offsets 31, 1 and -1 show as 30 days left, ended and ended.
        int[] offsets = {31, 1, -1};
        for (int offset : offsets) {
            file.put("k" + offset, new JSONObject().put("name", "ends " + offset).put("id", day(offset)));
        }
        Files.write(subscriptionsFile(uid).toPath(), file.toString().getBytes());
        MySubscriptions m = open(MySubscriptions.class);
        // Idling the main looper lets the list adapter bind its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = m.findViewById(R.id.r1);
        // The subscribe button is hidden once there is a plan to list.
        assertEquals(View.INVISIBLE, m.findViewById(R.id.now).getVisibility());
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            shown.put(((TextView) row.findViewById(R.id.name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.id)).getText().toString());
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("ends 31", "30 Days Left");
        // whole days, truncated: an end date less than a day ahead shows as ended
        expected.put("ends 1", "Subscription Ended");
        expected.put("ends -1", "Subscription Ended");
        assertEquals(expected, shown);
    }

    @Test
    public void mySubscriptionsEmptyOffersSubscription() throws Exception {
        String uid = newUid("mysubs-empty");
        // no file yet, and the empty one that opening Subscription leaves
        for (boolean withFile : new boolean[] {false, true}) {
            if (withFile) {
                Files.write(subscriptionsFile(uid).toPath(), "{}".getBytes());
            }
            MySubscriptions m = open(MySubscriptions.class);
            assertEquals(View.INVISIBLE, m.findViewById(R.id.r1).getVisibility());
            assertEquals(View.VISIBLE, m.findViewById(R.id.tt).getVisibility());
            m.findViewById(R.id.now).performClick();
            assertEquals(Subscription.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
