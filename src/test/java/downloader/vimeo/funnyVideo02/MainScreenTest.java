/*
 * Drives Main2Activity under Robolectric against the YouTube and Firebase replacement that Host
 * starts. Each test checks the exact request paths the app sends and the titles the list then
 * shows. A test builds the activity through Host.create or Host.launch and reads Host.requests and
 * Host.titles. It takes the progress bar turning INVISIBLE as the sign that a load ended. Tests
 * swap the activity's random and mInterstitialAd fields to choose whether a drawer topic waits for
 * an interstitial.
 */
package downloader.vimeo.funnyVideo02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The list, the remote flag, search, paging and the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * All searches in this file start with this prefix, and the order value comes next, so each
     * constant below adds it.
     */
    static final String SEARCH = "/youtube/v3/search?part=snippet&maxResults=30&order=";
    static final String KEY = "&key=REPLACE_WITH_YOUR_API_KEY";
    /**
     * Launch, the trending topic and closing search all send this path; of the topic searches,
     * only this one adds videoDefinition=high.
     */
    static final String DEFAULT = SEARCH + "date&q=funny%20videos&type=video&videoDefinition=high" + KEY;
    /**
     * The titles the replacement returns for DEFAULT, in the order the list must show them.
     */
    static final List<String> DEFAULT_ROWS = Arrays.asList("Top 10 funny videos of 2026", "Hidden camera prank in the office",
            "Cats failing jumps - funny videos compilation", "Grandpa dance battle", "Funny dog videos: bath time edition",
            "Parrot sings opera");
    /** Each topic: its item, the search it sends, the first row of the reply. */
    static final Object[][] TOPICS = {
            {R.id.item_trending, DEFAULT, "Top 10 funny videos of 2026"},
            {R.id.item_funnyVideo, SEARCH + "date&q=top%20funny%20videos&type=video" + KEY, "Top 10 funny videos of 2026"},
            {R.id.item_baby, SEARCH + "date&q=funny%20baby&type=video" + KEY, "Baby laughs at paper tearing"},
            {R.id.item_girlVideo, SEARCH + "viewCount&q=funny%20hot%20girl&type=video" + KEY, "Girl tries the hot sauce challenge"},
            {R.id.item_cats, SEARCH + "date&q=funny%20cats&type=video" + KEY, "Kitten vs cardboard box"},
    };

    /** A draw that always gives the same value: 0 shows a loaded interstitial first. */
    static Random always(int value) {
        // Only nextInt(int) is overridden and its bound is ignored, so always(0) gives 0 for any
        // bound; other kinds of draw still use the real generator.
        return new Random() {
            @Override
            public int nextInt(int bound) {
                return value;
            }
        };
    }

    /**
     * Runs after every test so that Host.answer, the recorded requests and the Firebase tree don't
     * leak into the next one; it also fails the test if a background thread crashed.
     */
    @After
    public void reset() throws Exception {
        Host.reset();
    }

    @Test
    public void launchListsTheDefaultVideos() throws Exception {
        // create, not launch, so the action bar can be checked before the first load is waited on.
        Main2Activity activity = Host.create();
        assertFalse(activity.getSupportActionBar().isShowing());
        Host.waitFor(() -> activity.progressBar.getVisibility() == View.INVISIBLE);
        // Exactly one request: launch sends DEFAULT once and nothing else to the YouTube paths.
        assertEquals(Arrays.asList(DEFAULT), Host.requests);
        assertEquals(DEFAULT_ROWS, Host.titles(activity.lvListVideo));
        // getView with a null convertView inflates a fresh row, so its bound texts can be read
        // without laying out the list.
        View row = activity.adapter.getView(0, null, activity.lvListVideo);
        assertEquals(DEFAULT_ROWS.get(0), ((TextView) row.findViewById(R.id.tvNameVideo)).getText().toString());
        assertEquals("Daily Fails", ((TextView) row.findViewById(R.id.tvChannelName)).getText().toString());
    }

    @Test
    public void remoteFlagShowsOrHidesTheListAndIsKeptForTheNextLaunch() throws Exception {
        // clearProperty returns the old URL so that finally can restore it; with the property
        // cleared and no flag stored yet, the list starts INVISIBLE.
        String url = System.clearProperty("firebase.database.url");
        try {
            assertEquals(View.INVISIBLE, Host.create().pullToRefreshListView.getVisibility());
            System.setProperty("firebase.database.url", url);
            Main2Activity shown = Host.create();
            Host.waitFor(() -> shown.pullToRefreshListView.getVisibility() == View.VISIBLE);
            // A fetched flag that shows the list is also stored as true under ShowContent.
            assertTrue(shown.getPreferences(Context.MODE_PRIVATE).getBoolean("ShowContent", false));

            System.clearProperty("firebase.database.url");
            // With the property cleared again, the stored true alone makes the list VISIBLE.
            assertEquals(View.VISIBLE, Host.create().pullToRefreshListView.getVisibility());
            System.setProperty("firebase.database.url", url);
            // A flag of "no" hides the list and stores false.
            Host.replacement.firebaseTree = "{\"funnyVideo\":\"no\"}";
            Main2Activity hidden = Host.create();
            Host.waitFor(() -> hidden.pullToRefreshListView.getVisibility() == View.INVISIBLE);
            assertFalse(hidden.getPreferences(Context.MODE_PRIVATE).getBoolean("ShowContent", true));
        } finally {
            // Restored even when an assertion fails, because the property is JVM-wide and later
            // tests need it.
            System.setProperty("firebase.database.url", url);
        }
    }

    @Test
    public void searchReplacesTheListAndClosingItReloadsTheDefault() throws Exception {
        Main2Activity activity = Host.launch();
        // The search button toggles: the first click shows the SearchView and the second hides it.
        activity.ivSearch.performClick();
        assertEquals(View.VISIBLE, activity.searchView.getVisibility());
        // The pixel at 18,18 of the button's background bitmap tells the two states apart; a
        // different value is asserted after closing.
        assertEquals(0xFFC62828, ((BitmapDrawable) activity.ivSearch.getBackground()).getBitmap().getPixel(18, 18));
        // submit=true fires the query listener, which starts the search.
        activity.searchView.setQuery("cats & dogs", true);
        Host.waitFor(() -> activity.progressBar.getVisibility() == View.INVISIBLE);
        // The query is percent-encoded, with spaces as %20 and & as %26, so "cats & dogs" becomes
        // cats%20%26%20dogs; a typed search orders by relevance, not date.
        assertEquals(SEARCH + "relevance&q=cats%20%26%20dogs&type=video&videoDefinition=high" + KEY, Host.last());
        assertEquals(Arrays.asList("Cats & dogs: best friends forever"), Host.titles(activity.lvListVideo));

        activity.ivSearch.performClick();
        assertEquals(View.GONE, activity.searchView.getVisibility());
        assertEquals(0xFF1565C0, ((BitmapDrawable) activity.ivSearch.getBackground()).getBitmap().getPixel(18, 18));
        // Closing empties the query as well as hiding the view, then reloads DEFAULT in place of
        // the search rows.
        assertEquals("", activity.searchView.getQuery().toString());
        Host.waitFor(() -> activity.progressBar.getVisibility() == View.INVISIBLE);
        assertEquals(DEFAULT, Host.last());
        assertEquals(DEFAULT_ROWS, Host.titles(activity.lvListVideo));
    }

    @Test
    public void pullingUpAppendsTheNextPage() throws Exception {
        // Only search paths are overridden: one ending in &pageToken=NEXT gets a second page with
        // no further token, and any other search gets a first page whose token is NEXT.
        Host.answer = request -> !request.getPath().startsWith("/youtube/v3/search") ? null
                : request.getPath().endsWith("&pageToken=NEXT") ? Host.page(null, "{\"videoId\":\"b\"}", "Second")
                : Host.page("NEXT", "{\"videoId\":\"a\"}", "First");
        Main2Activity activity = Host.launch();
        // pullUp scrolls to the last row and drags upward, which starts loading the next page.
        Host.pullUp(activity, activity.pullToRefreshListView);
        // The progress bar shows as soon as the pull starts a load, before the reply arrives.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        Host.waitFor(() -> activity.progressBar.getVisibility() == View.INVISIBLE);
        // The next page repeats the last search and appends the token from the previous reply.
        assertEquals(DEFAULT + "&pageToken=NEXT", Host.last());
        // The page is appended, not swapped: the first page's row stays ahead of the second's.
        assertEquals(Arrays.asList("First", "Second"), Host.titles(activity.lvListVideo));
    }

    @Test
    public void aFailedLoadKeepsTheRowsAndHidesTheProgressBar() throws Exception {
        Main2Activity activity = Host.launch();
        // the default list has no next page, so the API refuses the token "null"
        Host.pullUp(activity, activity.pullToRefreshListView);
        Host.waitFor(() -> activity.progressBar.getVisibility() == View.INVISIBLE);
        assertEquals(DEFAULT + "&pageToken=null", Host.last());
        // The refused page leaves the rows as they were, and the progress bar still ends up
        // hidden.
        assertEquals(DEFAULT_ROWS, Host.titles(activity.lvListVideo));

        // an empty body, as a proxy may give
        Host.answer = request -> request.getPath().startsWith("/youtube/") ? new MockResponse().setResponseCode(204) : null;
        // A 204 has no body; the rows must survive that too, and Host.reset fails the test if
        // parsing it crashed a background thread.
        Host.pullUp(activity, activity.pullToRefreshListView);
        Host.waitFor(() -> activity.progressBar.getVisibility() == View.INVISIBLE);
        assertEquals(DEFAULT_ROWS, Host.titles(activity.lvListVideo));
    }

    @Test
    public void drawerButtonOpensAndClosesItAndBackClosesItFirst() throws Exception {
        Main2Activity activity = Host.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View navigation = activity.findViewById(R.id.nav_view);
        activity.ivDrawleft.performClick();
        // settle advances the clock frame by frame, so the drawer's slide finishes before its
        // state is read.
        Host.settle(activity);
        assertTrue(drawer.isDrawerOpen(navigation));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(navigation));
        activity.ivDrawleft.performClick();
        Host.settle(activity);
        assertFalse(drawer.isDrawerOpen(navigation));
        // Once the button closes the drawer, it is locked closed and a swipe can't open it; while
        // open it is unlocked.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(navigation));

        activity.ivDrawleft.performClick();
        Host.settle(activity);
        // Back first closes an open drawer without finishing; only a second back finishes the
        // activity.
        activity.onBackPressed();
        Host.settle(activity);
        assertFalse(drawer.isDrawerOpen(navigation));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerTopicsLoadAtOnceWithoutAnInterstitial() throws Exception {
        Main2Activity activity = Host.launch();
        // always(1) never draws 0, so no interstitial is shown and each topic loads at once.
        activity.random = always(1);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        for (Object[] topic : TOPICS) {
            // performIdentifierAction runs the item's selection handler as a tap would.
            navigation.getMenu().performIdentifierAction((Integer) topic[0], 0);
            Host.waitFor(() -> activity.progressBar.getVisibility() == View.INVISIBLE);
            assertEquals(topic[1], Host.last());
            // Only the first row is checked, which is enough to tell each topic's reply apart.
            assertEquals(topic[2], Host.titles(activity.lvListVideo).get(0));
        }
    }

    @Test
    public void drawerTopicsLoadWhenTheInterstitialCloses() throws Exception {
        Main2Activity activity = Host.launch();
        // always(0) picks the interstitial each time; HeldAd reports itself loaded and stays open
        // until its listener is called.
        activity.random = always(0);
        Host.HeldAd ad = new Host.HeldAd(activity);
        activity.mInterstitialAd = ad;
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        for (Object[] topic : TOPICS) {
            ad.shown = false;
            // Cleared so that an empty list proves the topic's search waits for the ad to close.
            Host.requests.clear();
            navigation.getMenu().performIdentifierAction((Integer) topic[0], 0);
            assertTrue(ad.shown);
            assertTrue(Host.requests.isEmpty());
            // Closing the ad is what starts the topic's load.
            ad.listener.onAdClosed();
            Host.waitFor(() -> activity.progressBar.getVisibility() == View.INVISIBLE);
            assertEquals(topic[1], Host.last());
            assertEquals(topic[2], Host.titles(activity.lvListVideo).get(0));
        }
    }

    @Test
    public void drawerSendsFeedbackMailAndOpensTheStorePage() throws Exception {
        Main2Activity activity = Host.launch();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // The mail intent arrives wrapped in a chooser, under EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@app-support.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback About App", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The other item opens the app's own store page through a market: URI.
        navigation.getMenu().performIdentifierAction(R.id.nav_send, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=downloader.vimeo.funnyVideo02", store.getDataString());
        // Each of the two items starts exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
