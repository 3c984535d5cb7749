/*
 * Robolectric tests of the title page, Description. Each test opens home for a new user,
 * optionally stores a subscription end date in prefs, then builds the page for a content id. They
 * check the shown text and lists, the favourites and recents files, playback through the page's
 * ExoPlayer, and which screen a tap starts. Playback tests step the main looper in 50 ms slices
 * until a condition holds, since that also advances the player.
 */
package com.rennelix.androidapp;

import static com.rennelix.androidapp.HomeActivityTest.file;
import static com.rennelix.androidapp.HomeActivityTest.home;
import static com.rennelix.androidapp.HomeActivityTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

public class DescriptionTest extends Host {

    /**
     * Kept so a test can drive the page through pause, stop and destroy.
     */
    private ActivityController<Description> controller;
    private Description page;

    /** Home for a new person (paid if subscribed: the test alone stands for the purchase), then the title page of id. */
    private Description open(String id, boolean subscribed) {
        home("w8-title-" + System.nanoTime(), null);
        // A far-future date, written before reopen builds the page, so the page sees a paid plan
        // from its first start.
        if (subscribed) prefs().edit().putString("subscription", "01-01-2099").apply();
        return reopen(id);
    }

    private Description reopen(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Description.class).putExtra("id", id);
        // setup runs create through resume; settle, inherited from Host, runs before the page is
        // returned.
        controller = Robolectric.buildActivity(Description.class, intent).setup();
        page = controller.get();
        settle();
        return page;
    }

    private SimpleExoPlayer player() {
        // The player is reached through the page's PlayerView and cast to SimpleExoPlayer.
        return (SimpleExoPlayer) ((PlayerView) page.findViewById(R.id.videoplayer)).getPlayer();
    }

    private String playing() {
        // URI of the media item now loaded; with nothing loaded getCurrentMediaItem is null, which
        // tests check directly instead.
        return player().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** Lets time pass (the player's clock is the main looper's) until done. */
    private static void playUntil(BooleanSupplier done) {
        idleUntil(() -> {
            // Each check first moves the looper 50 ms, so the condition is tested once per slice.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    private View row(int list, int position) {
        // The position must be bound: findViewHolderForAdapterPosition returns null for an unbound
        // one.
        return ((RecyclerView) page.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private int icon() {
        // Identifies the play/pause drawable by the resource it was created from, so tests compare
        // drawable ids.
        return shadowOf(((ImageView) page.findViewById(R.id.playpause)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void titlePageShowsTheContentItem() {
        open("1", false);
        assertEquals("The Lighthouse Keeper", text(R.id.name));
        assertEquals("Drama | 1h 48m", text(R.id.genretime));
        assertEquals("A keeper on a remote island finds letters that rewrite his family's past.", text(R.id.description));
        assertEquals("Hindi, Tamil", text(R.id.lang));
        // Rows are read by adapter position across the cast list r1, the episode list r2 and the
        // language list langrec.
        assertEquals("Meera Nair", text(row(R.id.r1, 0)));
        assertEquals("Arjun Das", text(row(R.id.r1, 1)));
        assertEquals("Full Movie", text(row(R.id.r2, 0)));
        assertEquals("Hindi", text(row(R.id.langrec, 0)));
        assertEquals("Tamil", text(row(R.id.langrec, 1)));

        // Tapping b2 reveals the r3 list, which holds 8 items for this data.
        page.findViewById(R.id.b2).performClick();
        RecyclerView more = page.findViewById(R.id.r3);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(8, more.getAdapter().getItemCount());
        row(R.id.r3, 0).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(Description.class.getName(), next.getComponent().getClassName());
        // The started page's id is compared with the first item of the list's ProfileAdapter data,
        // so the test does not fix which title comes first.
        assertEquals(((ProfileAdapter) more.getAdapter()).data.get(0).id, next.getStringExtra("id"));
        // Expects Host's networkOnMainThread list to still be empty after all of the above.
        assertEquals(List.of(), networkOnMainThread);

        // leaving the page releases its player, whose playback thread then ends
        Thread playback = player().getPlaybackLooper().getThread();
        controller.pause().stop().destroy();
        // Waits until the playback thread captured before destroy is no longer alive.
        idleUntil(() -> !playback.isAlive());
    }

    @Test
    public void favouriteIsToggledAndKept() throws Exception {
        open("4", false);
        // One tap sets the tag to "yes" and writes an entry keyed by the id, holding name and id.
        page.findViewById(R.id.fav).performClick();
        assertEquals("yes", page.findViewById(R.id.fav).getTag());
        JSONObject saved = new JSONObject(read(file("Favourites2.json"))).getJSONObject("4");
        assertEquals("Salt and Stone", saved.getString("name"));
        assertEquals("4", saved.getString("id"));

        // A fresh page must read the file to show "yes"; the next tap removes the entry, leaving
        // an empty JSON object, and a third page shows "no".
        reopen("4");
        assertEquals("yes", page.findViewById(R.id.fav).getTag());
        page.findViewById(R.id.fav).performClick();
        assertEquals("no", page.findViewById(R.id.fav).getTag());
        assertEquals("{}", read(file("Favourites2.json")));
        assertEquals("no", reopen("4").findViewById(R.id.fav).getTag());
    }

    @Test
    public void languagePlaysItsLinkAndControlsWork() {
        open("1", false);
        // Position 1 of the language list is the second language; its link is what loads.
        row(R.id.langrec, 1).performClick();
        assertEquals("https://media.example/video/1-ta.mp4", playing());
        // Plays until started, so the pause and seek checks act on a running player.
        playUntil(() -> player().isPlaying());

        // Each tap flips playWhenReady and swaps the icon: paused shows the play drawable, playing
        // the pause drawable.
        page.findViewById(R.id.playpause).performClick();
        assertFalse(player().getPlayWhenReady());
        assertEquals(R.drawable.ic_round_play_circle_outline_24, icon());
        page.findViewById(R.id.playpause).performClick();
        assertTrue(player().getPlayWhenReady());
        assertEquals(R.drawable.ic_round_pause_circle_outline_24, icon());

        // Paused before seeking so the position holds still between reads: forward adds exactly
        // 10000 ms and rewind takes it back.
        page.findViewById(R.id.playpause).performClick();
        long at = player().getCurrentPosition();
        page.findViewById(R.id.forward).performClick();
        assertEquals(at + 10000, player().getCurrentPosition());
        page.findViewById(R.id.rewind).performClick();
        assertEquals(at, player().getCurrentPosition());

        // Low, medium and high cap the video bitrate at 1, 4 and 6 Mbit/s; the chosen label turns
        // #FFC90C and the other two white.
        int[] choices = {R.id.low, R.id.medium, R.id.high};
        int[] bitrates = {1000000, 4000000, 6000000};
        for (int i = 0; i < 3; i++) {
            page.findViewById(choices[i]).performClick();
            assertEquals(bitrates[i], ((DefaultTrackSelector) player().getTrackSelector()).getParameters().maxVideoBitrate);
            for (int choice : choices) {
                assertEquals(choice == choices[i] ? Color.parseColor("#FFC90C") : Color.WHITE,
                        ((TextView) page.findViewById(choice)).getCurrentTextColor());
            }
        }

        // Fullscreen toggles the requested orientation: landscape, then back to portrait.
        page.findViewById(R.id.fullsreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        page.findViewById(R.id.fullsreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());

        SeekBar seek = page.findViewById(R.id.seek);
        // Progress 1 seeks to 1000 ms when the touch ends, so the bar counts in seconds.
        seek.setProgress(1);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(1000, player().getCurrentPosition());

        // while the bar is held, the position no longer moves it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        assertEquals(0, seek.getProgress());
        seek.setProgress(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, seek.getProgress());
    }

    @Test
    public void episodeWithoutSubscriptionOpensSubscription() {
        // Without a plan an episode tap opens Subscription, loads nothing and leaves the play
        // icon.
        open("2", false);
        row(R.id.r2, 0).performClick();
        assertEquals(Subscription.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.drawable.ic_round_play_circle_outline_24, icon());
        assertNull(player().getCurrentMediaItem());
    }

    @Test
    public void episodeWithSubscriptionPlaysAndIsRecent() throws Exception {
        open("3", true);
        // Row 1 of title 3 is not yet available: the tap shows the Coming Soon toast and loads
        // nothing.
        row(R.id.r2, 1).performClick();
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
        assertNull(player().getCurrentMediaItem());

        // Tapped twice, yet recents holds a single entry keyed by the title id.
        row(R.id.r2, 0).performClick();
        row(R.id.r2, 0).performClick();
        assertEquals("https://media.example/video/3-ep1.mp4", playing());
        assertEquals("Episode 1 The Stranger", text(R.id.videotitle));
        JSONObject recents = new JSONObject(read(file("Recents2.json")));
        assertEquals(1, recents.length());
        assertEquals("Night Market", recents.getJSONObject("3").getString("name"));
    }

    @Test
    public void nextEpisodeFollowsTheEndOfOne() {
        open("2", true);
        row(R.id.r2, 0).performClick();
        assertEquals("https://media.example/video/2-ep1.mp4", playing());
        // Plays episode 1 until the next-episode button becomes visible.
        playUntil(() -> page.findViewById(R.id.nextep).getVisibility() == View.VISIBLE);

        // The tap loads episode 2 and retitles the player; once episode 2 ends, the button is
        // invisible.
        page.findViewById(R.id.nextep).performClick();
        assertEquals("https://media.example/video/2-ep2.mp4", playing());
        assertEquals("Episode 2 The Festival", text(R.id.videotitle));
        playUntil(() -> player().getPlaybackState() == Player.STATE_ENDED);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.nextep).getVisibility());
    }

    @Test
    public void nextEpisodeKeepsThePlanAndComingSoonRules() {
        // A language plays without a plan, but its next-episode tap still opens Subscription and
        // loads nothing.
        open("2", false);
        row(R.id.langrec, 0).performClick();
        playUntil(() -> page.findViewById(R.id.nextep).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.nextep).performClick();
        assertEquals(Subscription.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertNull(player().getCurrentMediaItem());

        // Starts a new user and page; on title 3 the next episode gives the Coming Soon toast and
        // loads nothing, as a row tap does.
        open("3", true);
        row(R.id.r2, 0).performClick();
        playUntil(() -> page.findViewById(R.id.nextep).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.nextep).performClick();
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
        assertNull(player().getCurrentMediaItem());
    }
}
