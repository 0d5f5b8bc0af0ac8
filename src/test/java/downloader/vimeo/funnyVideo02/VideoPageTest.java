/*
 * Covers the path from a tapped row of Main2Activity to MainActivity: the interstitial that gates
 * the page, the item passed in MainActivity.itemString, and what the page's two tabs load from the
 * replacement. openFirstRow builds the page from the intent the list started and lets it settle.
 * openedKey reads the id back out of itemString, so a test can tell which row was opened. Failing
 * replies are set through Host.answer.
 */
package downloader.vimeo.funnyVideo02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import downloader.vimeo.funnyVideo02.item.TubeItem;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A tapped row opens the video's page, with its description and related videos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPageTest {
    static final String KEY = "&key=REPLACE_WITH_YOUR_API_KEY";
    /**
     * The related search for the first default row, whose videoId is topFunny007.
     */
    static final String RELATED = "/youtube/v3/search?part=snippet&relatedToVideoId=topFunny007&type=video" + KEY;

    @After
    public void reset() throws Exception {
        Host.reset();
    }

    /** Starts the app, taps the first row's title with no interstitial loaded, and opens the page. */
    static MainActivity openFirstRow() throws Exception {
        Main2Activity list = Host.launch();
        // A new InterstitialAd has never had loadAd called, so isLoaded is false and the tap opens
        // the page at once.
        list.mInterstitialAd = new InterstitialAd(list);
        list.adapter.getView(0, null, list.lvListVideo).findViewById(R.id.tvNameVideo).performClick();
        // The page is built from the very intent the list started, as the system would launch it.
        MainActivity page = Robolectric.buildActivity(MainActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Host.settle(page);
        return page;
    }

    static String openedKey() {
        // Parses the static itemString, which holds whichever item was opened last.
        return new Gson().fromJson(MainActivity.itemString, TubeItem.Item.class).getId().getVideoId();
    }

    @Test
    public void tappingARowOpensItsPageAfterTheInterstitial() throws Exception {
        Main2Activity list = Host.launch();
        Host.HeldAd ad = new Host.HeldAd(list);
        list.mInterstitialAd = ad;
        list.adapter.getView(0, null, list.lvListVideo).findViewById(R.id.tvNameVideo).performClick();
        assertTrue(ad.shown);
        // While the ad is open, nothing has started yet; the page starts only on onAdClosed.
        assertNull(shadowOf(list).getNextStartedActivity());
        ad.listener.onAdClosed();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("topFunny007", openedKey());

        // with no interstitial loaded, a tap on the thumbnail opens the page at once
        list.mInterstitialAd = new InterstitialAd(list);
        // Row 1 is bound directly by index, and a tap on its thumbnail view opens the page as well
        // as a tap on the title.
        list.adapter.getView(1, null, list.lvListVideo).findViewById(R.id.my_image_view).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("officePrnk8", openedKey());
        // Built from the intent saved after the ad closed; the tab count and labels come from
        // MainActivity's own setup.
        TabLayout tabs = Robolectric.buildActivity(MainActivity.class, opened).setup().get().findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Description", tabs.getTabAt(0).getText().toString());
        assertEquals("Related", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void descriptionTabShowsTitleDescriptionAndViews() throws Exception {
        MainActivity page = openFirstRow();
        TextView views = page.findViewById(R.id.tvTotalView);
        // The view count comes from a separate statistics request, so the test waits on the text
        // itself.
        Host.waitFor(() -> views.getText().length() > 0);
        // The text is the reply's count followed by " Views".
        assertEquals("3300000 Views", views.getText().toString());
        assertTrue(Host.requests.contains("/youtube/v3/videos?part=statistics&id=topFunny007" + KEY));
        assertEquals("Top 10 funny videos of 2026", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("The top funny videos of the year in one compilation.",
                ((TextView) page.findViewById(R.id.tvFullDescription)).getText().toString());
        // The watch-later view is hidden on this page.
        assertEquals(View.GONE, page.findViewById(R.id.tvWatchLate).getVisibility());
    }

    @Test
    public void failedLoadsLeaveTheViewCountAndTheRelatedListEmpty() throws Exception {
        // The statistics request gets a dropped connection and the related search gets a 502 with
        // an HTML body; all other paths keep the replacement's replies.
        Host.answer = request -> request.getPath().startsWith("/youtube/v3/videos")
                ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                : request.getPath().contains("relatedToVideoId=") ? new MockResponse().setResponseCode(502).setBody("<html>Bad Gateway</html>")
                : null;
        MainActivity page = openFirstRow();
        ListView related = ((PullToRefreshListView) page.findViewById(R.id.pullToRefresh)).getRefreshableView();
        // The related list still gets an adapter when its load fails, and it stays empty.
        Host.waitFor(() -> related.getAdapter() != null);
        assertTrue(Host.rows(related).isEmpty());
        Host.waitFor(() -> Host.requests.stream().anyMatch(path -> path.startsWith("/youtube/v3/videos")));
        // The statistics failure lands asynchronously, so the test waits a second after the
        // request is seen before reading the text.
        Thread.sleep(1000);
        Host.settle(page);
        assertEquals("", ((TextView) page.findViewById(R.id.tvTotalView)).getText().toString());
    }

    @Test
    public void shareCopiesTheLinkAndOpensAChooser() throws Exception {
        MainActivity page = openFirstRow();
        page.findViewById(R.id.tvShare).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the watch URL built from the item's videoId.
        assertEquals("https://www.youtube.com/watch?v=topFunny007", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Url was copied!", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps a plain SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void relatedTabListsPagesAndOpensARelatedVideo() throws Exception {
        MainActivity page = openFirstRow();
        PullToRefreshListView related = page.findViewById(R.id.pullToRefresh);
        ListView list = related.getRefreshableView();
        // The replacement's first related reply holds 5 rows, and the pull appends 5 more using
        // its token P5.
        Host.waitFor(() -> Host.rows(list).size() == 5);
        assertTrue(Host.requests.contains(RELATED));
        Host.pullUp(page, related);
        Host.waitFor(() -> Host.rows(list).size() == 10);
        assertEquals(RELATED + "&pageToken=P5", Host.last());

        TubeItem.Item seventh = Host.rows(list).get(6);
        // The adapter here counts header rows, so row 6 of the data sits at getHeaderViewsCount()
        // + 6.
        list.getAdapter().getView(list.getHeaderViewsCount() + 6, null, list).findViewById(R.id.tvNameVideo).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(seventh.getId().getVideoId(), openedKey());
        // Opening a related video finishes the current page rather than stacking a new one on it.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPlaylistUsesItsPlaylistIdAsTheKey() throws Exception {
        // Only the default search, with &q=funny%20videos, is replaced, giving one playlist result
        // whose id has no videoId.
        Host.answer = request -> request.getPath().contains("&q=funny%20videos")
                ? Host.page(null, "{\"kind\":\"youtube#playlist\",\"playlistId\":\"PLfunny\"}", "A playlist") : null;
        MainActivity page = openFirstRow();
        // Both tabs send the playlistId in the place a videoId takes.
        Host.waitFor(() -> Host.requests.contains("/youtube/v3/videos?part=statistics&id=PLfunny" + KEY)
                && Host.requests.contains("/youtube/v3/search?part=snippet&relatedToVideoId=PLfunny&type=video" + KEY));
        // the API gives no statistics for a playlist, so the view count stays empty
        Thread.sleep(1000);
        Host.settle(page);
        assertEquals("", ((TextView) page.findViewById(R.id.tvTotalView)).getText().toString());
    }
}
