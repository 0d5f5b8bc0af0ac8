/*
 * Lists videos related to the static key in a pull-to-refresh list and opens a tapped one in
 * MainActivity, sometimes behind an interstitial ad. onCreateView sends the first search request
 * and starts loading an ad. Each pull up from the end sends another request with the stored
 * nextPage token. LoadData parses a page on a background thread and records the next token, then
 * on the main thread appends the items to videos, which backs the adapter. Taps come back through
 * showAds, which shows a loaded ad and navigates once it closes, or otherwise navigates at once.
 */
package downloader.vimeo.funnyVideo02.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import downloader.vimeo.funnyVideo02.ItemClick;
import downloader.vimeo.funnyVideo02.Main2Activity;
import downloader.vimeo.funnyVideo02.MainActivity;
import downloader.vimeo.funnyVideo02.R;
import downloader.vimeo.funnyVideo02.adapter.DailimotionListAdapter;
import downloader.vimeo.funnyVideo02.item.TubeItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RelativedVideoFragment extends Fragment implements ItemClick {
    DailimotionListAdapter adapter;
    ProgressBar progressBar;
    ListView lvListVideo;
    PullToRefreshListView pullToRefreshListView;
    /**
     * Grows by one page per successful load and is never cleared. The adapter is built over this
     * list, so additions show after notifyDataSetChanged.
     */
    List<TubeItem.Item> videos = new ArrayList<>();
    public static String key;
    /**
     * Token for the next search page, written by each LoadData and read by the next pull-up
     * request.
     */
    String nextPage;
    InterstitialAd mInterstitialAd;
    Random random;
    OkHttpClient client;
    Gson gson;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.video_list_tab, null);
        pullToRefreshListView = view.findViewById(R.id.pullToRefresh);
        // Only a pull past the end of the list is enabled, so onPullUpToRefresh loads more and the
        // empty pull-down callback is not used.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lvListVideo = pullToRefreshListView.getRefreshableView();
        lvListVideo.setSelection(0);
        progressBar = view.findViewById(R.id.progressBar);
        // This fragment makes its own client and parser instead of using Main2Activity's.
        client = new OkHttpClient();
        gson = new Gson();
        String url = "https://www.googleapis.com/youtube/v3/search?part=snippet&relatedToVideoId="
                + key + "&type=video" + "&key=" + getString(R.string.developer_key);
        new LoadData().execute(url);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String url = "https://www.googleapis.com/youtube/v3/search?part=snippet&relatedToVideoId="
                        + key + "&type=video" + "&key=" + getString(R.string.developer_key) + "&pageToken=" + nextPage;
                new LoadData().execute(url);
            }
        });
        random = new Random();
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.trung_gian));
        // Loading starts now so an ad may be ready by the first tap.
        requestNewInterstitial();
        return view;
    }

    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void showAds(final TubeItem.Item item) {
        int chance = random.nextInt(1);
        // The listener is replaced on each tap, so onAdClosed navigates to the item tapped most
        // recently.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh ad is requested once this one closes, since a shown interstitial cannot
                // be shown again.
                requestNewInterstitial();
                Intent intent = new Intent(getContext(), MainActivity.class);
                // The item is handed over as JSON in a static field of MainActivity, not in the
                // intent.
                MainActivity.itemString = Main2Activity.gson.toJson(item);
                getContext().startActivity(intent);
                getActivity().finish();
            }

        });
        // When no ad has loaded, or chance is not 0, the same navigation runs at once without
        // waiting for an ad.
        if (mInterstitialAd.isLoaded() && chance == 0) {
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(getContext(), MainActivity.class);
            MainActivity.itemString = Main2Activity.gson.toJson(item);
            getContext().startActivity(intent);
            getActivity().finish();
        }
    }


    /**
     * Fetches one page of search results and updates nextPage from the response. Returns null when
     * the request fails or the body is not a search response.
     */
    class LoadData extends AsyncTask<String, Void, List<TubeItem.Item>> {

        @Override
        protected List<TubeItem.Item> doInBackground(String... params) {
            Request request = new Request.Builder().url(params[0]).build();
            try {
                Response response = client.newCall(request).execute();
                String json = response.body().string();
                TubeItem tubeItem = gson.fromJson(json, TubeItem.class);
                // An empty body reads as null.
                if (tubeItem == null) {
                    return null;
                }
                // Assigned off the main thread before the items are returned, so the next pull-up
                // uses the token of the latest page.
                nextPage = tubeItem.getNextPageToken();
                return tubeItem.getItems();
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<TubeItem.Item> items) {
            // items is null when the request failed
            if (items != null) {
                videos.addAll(items);
            }
            // The first completed load, even a failed one, creates the adapter and attaches it;
            // later loads only tell it that the list changed.
            if (adapter == null) {
                adapter = new DailimotionListAdapter(getActivity(), R.layout.activity_main, videos, RelativedVideoFragment.this);
                lvListVideo.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();
            // Runs on success and failure alike, so the pull indicator stops either way.
            pullToRefreshListView.onRefreshComplete();
        }
    }
}
