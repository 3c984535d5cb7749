/*
 * Robolectric tests of the titles screen reached from home. Each test opens home for a new user,
 * optionally writes a favourites file, taps the favourites or search icon, then builds
 * CategoriesActivity from the intent home started. Results are read from the grid's adapter and
 * from the visibility of the empty label; home and file come from HomeActivityTest.
 */
package com.rennelix.androidapp;

import static com.rennelix.androidapp.HomeActivityTest.file;
import static com.rennelix.androidapp.HomeActivityTest.home;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CategoriesActivityTest extends Host {

    private CategoriesActivity screen;

    /** Home for a new person, then the screen its icon opens. */
    private void open(int icon, String favourites) throws Exception {
        // The name passed to home differs on every call, built from System.nanoTime.
        HomeActivity home = home("w8-cat-" + System.nanoTime(), null);
        // Written before the screen is built, so its first onResume finds the file; null writes
        // nothing, leaving no favourites file.
        if (favourites != null) Files.write(file("Favourites2.json").toPath(), favourites.getBytes());
        home.findViewById(icon).performClick();
        // setup drives create, start and resume, so favourites mode has loaded by the time it
        // returns; idle then runs any posted main-thread work.
        screen = Robolectric.buildActivity(CategoriesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shown() {
        GridView grid = screen.findViewById(R.id.r1);
        List<String> names = new ArrayList<>();
        // Reads names from the adapter rather than from laid-out cells.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add((String) grid.getAdapter().getItem(i));
        return names;
    }

    private int emptyState() {
        return screen.findViewById(R.id.tt).getVisibility();
    }

    @Test
    public void favouritesAreListedAndOpenTheirTitle() throws Exception {
        open(R.id.fav, "{\"7\":{\"name\":\"Monsoon Letters\",\"image\":\"i\",\"id\":\"7\"}}");
        assertEquals("My Favourites", ((TextView) screen.findViewById(R.id.t1)).getText().toString());
        assertEquals(List.of("Monsoon Letters"), shown());
        assertEquals(View.GONE, emptyState());

        GridView grid = screen.findViewById(R.id.r1);
        // Calls the grid's item listener for position 0, the first entry of shown.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Description.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("id"));
    }

    @Test
    public void noFavouritesSaysSo() throws Exception {
        open(R.id.fav, null);
        assertEquals(List.of(), shown());
        assertEquals(View.VISIBLE, emptyState());
    }

    @Test
    public void searchFindsTitlesByPartOfTheirName() throws Exception {
        open(R.id.search, null);
        assertEquals("Search Aaha Flix", ((TextView) screen.findViewById(R.id.t1)).getText().toString());
        ((EditText) screen.findViewById(R.id.search)).setText("kite");
        // Lower-case input matching a capitalised name shows that matching ignores case and needs
        // only part of the name.
        assertEquals(List.of("Paper Kites"), shown());
    }
}
