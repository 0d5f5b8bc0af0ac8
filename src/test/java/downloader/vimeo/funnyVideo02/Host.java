package downloader.vimeo.funnyVideo02;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.soloader.SoLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import downloader.vimeo.funnyVideo02.item.TubeItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.robolectric.Robolectric;
import youtube.YouTubeReplacement;

/**
 * The host's part, as the start command and the tests do it: the replacement of the YouTube Data
 * API and Firebase, SoLoader in test mode, and Main2Activity built by Robolectric.
 */
class Host {
    static YouTubeReplacement replacement;
    static String firebaseTree;
    /** The paths the app asked the YouTube Data API for, in order. */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    /** A test's own reply where the replacement can't give one; null passes the request on. */
    static volatile Function<RecordedRequest, MockResponse> answer;
    /** What a background thread threw and nothing caught: on a device, the app would crash. */
    static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    /** Builds Main2Activity and lets its first load finish. */
    static Main2Activity launch() throws Exception {
        Main2Activity activity = create();
        waitFor(() -> activity.progressBar.getVisibility() == View.INVISIBLE);
        return activity;
    }

    static Main2Activity create() throws Exception {
        if (replacement == null) {
            replacement = new YouTubeReplacement();
            replacement.start();
            firebaseTree = replacement.firebaseTree;
            replacement.proxy.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    if (request.getPath().startsWith("/youtube/")) {
                        requests.add(request.getPath());
                    }
                    MockResponse mine = answer == null ? null : answer.apply(request);
                    return mine != null ? mine : replacement.dispatch(request);
                }

                @Override
                public MockResponse peek() {
                    return replacement.peek();
                }
            });
        }
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        SoLoader.setInTestMode();
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    /**
     * After a test: lets its last requests arrive, then forgets them and the test's own replies,
     * and fails the test if the app crashed.
     */
    static void reset() throws InterruptedException {
        Thread.sleep(300);
        answer = null;
        replacement.firebaseTree = firebaseTree;
        requests.clear();
        List<Throwable> crashed = new ArrayList<>(crashes);
        crashes.clear();
        assertTrue("crashed: " + crashed, crashed.isEmpty());
    }

    static String last() {
        return requests.get(requests.size() - 1);
    }

    /** A one-item search reply of a test's own. */
    static MockResponse page(String nextPageToken, String id, String title) {
        return new MockResponse().setBody("{\"nextPageToken\":" + (nextPageToken == null ? null : '"' + nextPageToken + '"')
                + ",\"items\":[{\"id\":" + id + ",\"snippet\":{\"title\":\"" + title
                + "\",\"thumbnails\":{\"medium\":{\"url\":\"https://i.ytimg.com/vi/x/mqdefault.jpg\"}}}}]}");
    }

    /** A loaded interstitial that, once shown, stays open until the test closes it. */
    static class HeldAd extends InterstitialAd {
        AdListener listener;
        boolean shown;

        HeldAd(Context context) {
            super(context);
        }

        @Override
        public boolean isLoaded() {
            return true;
        }

        @Override
        public void setAdListener(AdListener listener) {
            this.listener = listener;
        }

        @Override
        public void show() {
            shown = true;
        }
    }

    /** Idles the main thread until done holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets animations run their course, drawing the window as the clock advances. */
    static Bitmap settle(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /** Pulls the list up from its end, as a finger does. */
    static void pullUp(Activity activity, PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        settle(activity);
        float x = view.getWidth() / 2f, y = view.getHeight() - 10;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 30, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    static List<TubeItem.Item> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<TubeItem.Item> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add((TubeItem.Item) adapter.getItem(i));
        }
        return rows;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (TubeItem.Item row : rows(list)) {
            titles.add(row.getSnippet().getTitle());
        }
        return titles;
    }
}
