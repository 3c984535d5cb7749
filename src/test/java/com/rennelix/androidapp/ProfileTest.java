/*
 * Drives the Profile screen and the About page under Robolectric. Each test first seeds a `users`
 * row keyed by "details" and the shared preferences Profile reads, then builds the activity and
 * waits with settle(). It then checks the shown texts and images, the toasts, and the intents that
 * taps start. The @Before hook must run before any Profile is built, because Profile reads `users`
 * through HomeActivity's static client. The refresh and logout tests also check that the row and
 * the preferences change as the screen acts on them.
 */
package com.rennelix.androidapp;

import static com.rennelix.androidapp.SubscriptionTest.day;
import static com.rennelix.androidapp.SubscriptionTest.newUid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Profile, and the About page its rate card opens. */
public class ProfileTest extends Host {

    /**
     * Runs before every test, so the client is also set for noUsersRowShowsNoDevicesAndNoPlan,
     * which builds Profile without calling open().
     */
    @Before
    public void homeRanFirst() {
        // Profile reads `users` through HomeActivity's client, which HomeActivity.onCreate sets; in the app Home
        // always runs before Profile. Set here as Home would, instead of running all of Home for it.
        HomeActivity.dbClient = db();
    }

    /** A signed-in user whose `users` row holds the given attributes (name, value, ...), on Profile. */
    private static Profile open(String uid, String subscription, String... attributes) {
        // Attributes come as name/value pairs: ("device1", "Pixel 7,phone") becomes device1 =
        // "Pixel 7,phone". An odd-length list throws at attributes[i + 1].
        Map<String, AttributeValue> item = new HashMap<>();
        item.put("details", new AttributeValue(uid));
        for (int i = 0; i < attributes.length; i += 2) {
            item.put(attributes[i], new AttributeValue(attributes[i + 1]));
        }
        // The row must be written before the activity is built, or Profile's first read finds
        // nothing.
        db().putItem("users", item);
        // commit() writes synchronously, so onCreate sees these values. Device id "2" is the slot
        // that logout must remove, and subscription holds either an end date or "nope".
        prefs().edit().putString("deviceid", "2").putString("username", "Asha Rao").putString("useremail", "asha@example.com")
                .putString("via", "Google").putString("subscription", subscription).commit();
        // setup() runs create, start and resume. settle() then lets the background row read and
        // the image loads finish before any assertion.
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        settle();
        return profile;
    }

    private static String text(Profile p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /** The centre colour of the image that Glide put into the view. */
    private static int shown(Profile p, int id) {
        ImageView view = p.findViewById(id);
        // Glide sets the drawable asynchronously, so reading it earlier would find null.
        idleUntil(() -> view.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int art(Profile p, int drawable) {
        // Decodes the drawable resource directly and samples one pixel, to compare with what
        // shown() sampled from the view.
        return BitmapFactory.decodeResource(p.getResources(), drawable).getPixel(16, 16);
    }

    @Test
    public void showsAccountDaysLeftAndDevices() {
        // Each device value is "name,type": the name goes to t1 or t2 and the type picks the icon.
        // There is no device3, so t3 stays empty.
        Profile p = open(newUid("profile"), day(11), "device1", "Pixel 7,phone", "device2", "ThinkPad,laptop");
        assertEquals("Asha Rao", text(p, R.id.name));
        assertEquals("asha@example.com", text(p, R.id.email));
        assertEquals("Created Using Google", text(p, R.id.phone));
        // whole days, truncated: the plan ends at the start of its end date
        assertEquals("10 days left", text(p, R.id.noactive));
        assertEquals("Pixel 7", text(p, R.id.t1));
        assertEquals("ThinkPad", text(p, R.id.t2));
        assertEquals("", text(p, R.id.t3));
        assertEquals(art(p, R.drawable.phone), shown(p, R.id.i1));
        assertEquals(art(p, R.drawable.laptop), shown(p, R.id.i2));
        // Expects Host's networkOnMainThread list to be empty after all of Profile's loading.
        assertEquals(List.of(), networkOnMainThread);
    }

    @Test
    public void noUsersRowShowsNoDevicesAndNoPlan() {
        // Stores only a uid, with no `users` row and no name or email, so Profile has neither
        // devices nor a plan to show.
        newUid("profile-no-row");
        prefs().edit().putString("subscription", "nope").commit();
        Profile p = Robolectric.buildActivity(Profile.class).setup().get();
        settle();
        assertEquals("", text(p, R.id.t1));
        // Refresh with no row answers with a toast rather than a new plan.
        p.findViewById(R.id.refresh).performClick();
        settle();
        assertEquals("No Active Subscription Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endedPlanThenRefreshReadsUsersRow() {
        String uid = newUid("profile-refresh");
        // An end date of yesterday counts as ended.
        Profile p = open(uid, day(-1));
        assertEquals("You Do Not Have Any Active Subscription Plan", text(p, R.id.noactive));
        // On finding the plan ended, Profile overwrites the stored end date with "nope".
        assertEquals("nope", prefs().getString("subscription", null));

        p.findViewById(R.id.refresh).performClick();
        settle();
        assertEquals("No Active Subscription Found", ShadowToast.getTextOfLatestToast());
        // A null animation on the refresh icon shows its spin was cleared once the answer came.
        assertNull(p.findViewById(R.id.refresh).getAnimation());

        // Adds an end date to the row. day(31) shows as 30 days, the same truncation as day(11)
        // showing 10, and the date is copied back into preferences.
        db().putItem("users", Map.of("details", new AttributeValue(uid), "enddate", new AttributeValue(day(31))));
        p.findViewById(R.id.refresh).performClick();
        settle();
        assertEquals("30 days left", text(p, R.id.noactive));
        assertEquals(day(31), prefs().getString("subscription", null));
        assertNull(p.findViewById(R.id.refresh).getAnimation());
    }

    @Test
    public void linksOpenTheirPages() {
        Profile p = open(newUid("profile-links"), "nope");
        Object[][] links = {
                {R.id.fb, "https://www.facebook.com/profile.php?id=100000000000000"},
                {R.id.insta, "https://www.instagram.com/examplestream/"},
                {R.id.yt, "https://www.youtube.com/channel/UC0000000000000000000000"},
                {R.id.link, "https://www.linkedin.com/in/example-media/"},
                {R.id.twit, "https://x.com/examplestream"},
                {R.id.terms, "https://examplestream.example/terms"},
                {R.id.privacy, "https://examplestream.example/privacy-policy"}};
        // getNextStartedActivity() removes the intent it returns, so each check sees only the
        // intent its own click started.
        for (Object[] link : links) {
            p.findViewById((Integer) link[0]).performClick();
            Intent view = shadowOf(p).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }
        p.findViewById(R.id.mail).performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Mail opens a chooser, and the mailto intent travels inside it as EXTRA_INTENT.
        assertEquals("mailto:contact@examplestream.example",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
        p.findViewById(R.id.viewsubs).performClick();
        assertEquals(MySubscriptions.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateCardOpensAboutUsWithVersion() {
        Profile p = open(newUid("profile-about"), "nope");
        p.findViewById(R.id.rate).performClick();
        Intent about = shadowOf(p).getNextStartedActivity();
        assertEquals(AboutUs.class.getName(), about.getComponent().getClassName());

        // AboutUs is built from the very intent Profile started.
        AboutUs a = Robolectric.buildActivity(AboutUs.class, about).setup().get();
        assertEquals("RenneLix", ((TextView) a.findViewById(R.id.name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.ver)).getText().toString());
        a.findViewById(R.id.ratebtn).performClick();
        // The rate button opens the store page for the app's own package id.
        assertEquals("market://details?id=com.rennelix.androidapp", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutDeletesThisDeviceSlotAndStartsOver() {
        String uid = newUid("profile-logout");
        // Signs in first, so the null current user checked after logout shows a real sign-out.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("token-" + uid));
        Profile p = open(uid, "nope", "device1", "Pixel 7,phone", "device2", "ThinkPad,laptop");

        p.findViewById(R.id.log).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Logout?", shadowOf(confirm).getMessage().toString());
        // Logout acts only after the confirm dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of(), networkOnMainThread);

        // this device's slot (deviceid 2) goes; the others stay
        Map<String, AttributeValue> row = row("users", "details", uid);
        assertNull(row.get("device2"));
        assertNotNull(row.get("device1"));
        // Logout clears every preference, not just the uid.
        assertTrue(prefs().getAll().isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent splash = shadowOf(p).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking checks that both NEW_TASK and CLEAR_TASK are set and ignores any other flags.
        assertEquals(newTask, splash.getFlags() & newTask);
        assertTrue(p.isFinishing());
    }
}
