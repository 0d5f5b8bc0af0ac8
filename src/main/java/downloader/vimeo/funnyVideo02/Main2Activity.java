/*
 * Shows a pageable list of YouTube Data API search results, with interstitial and banner ads, and
 * opens a chosen video in MainActivity. Each query change (search box, search toggle or drawer
 * item) sets movieLink, clears videos and starts a LoadData task. The task fetches and parses one
 * page off the main thread, then appends it to the shared videos list that the single
 * ListVideoAdapter reads, and stores nextPage for the pull-up loader. A Firebase value listener
 * decides whether the list is visible and caches that flag in the activity preferences.
 */
package downloader.vimeo.funnyVideo02;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import downloader.vimeo.funnyVideo02.adapter.ListVideoAdapter;
import downloader.vimeo.funnyVideo02.item.TubeItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Main2Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,ItemClick {
    /**
     * Recreated on each onCreate; every LoadData makes its one blocking call through it, so
     * onCreate assigns it before the first load is executed.
     */
    public static OkHttpClient client ;
     /**
      * movieLink is the base query that paging appends to. nextPage is set by each finished load
      * of that query, so its last response to finish decides the next page.
      */
     String movieLink, nextPage;
    /**
     * Preference key for the cached visibility flag, so the list starts shown or hidden as the
     * remote flag last said, before Firebase answers.
     */
    private static String KEY = "ShowContent";
    private static String KeySearch = "KeySearch";
    private static String KeyMovie = "KeyMovie";
    /**
     * Name of a database child read in onDataChange.
     */
    private static String FunnyVideo = "FunnyVideo";
    PullToRefreshListView pullToRefreshListView;
    ListView lvListVideo;

    ProgressBar progressBar;
    public static Gson gson;
    /**
     * The one list the adapter is built on: query changes clear it and loads append to it in
     * place, so the adapter never has to be replaced.
     */
    List<TubeItem.Item> videos = new ArrayList<TubeItem.Item>();
    ListVideoAdapter adapter;
    InterstitialAd mInterstitialAd;
    /**
     * Loads a fresh interstitial into mInterstitialAd; called at startup and after each close,
     * because a shown interstitial cannot be shown again.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    ImageView ivDrawleft, ivSearch;
    SearchView searchView;

    Random random;
    /**
     * Wires the drawer, search, list and ads, then starts the first load with the default query;
     * gson and client are set before that load because LoadData uses both in the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main2);
        ivDrawleft = findViewById(R.id.ivDrawleft);
        mInterstitialAd = new InterstitialAd(this);

// set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.trung_gian));
        requestNewInterstitial();
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Closing locks the drawer shut so a swipe cannot reopen it; opening unlocks it again.
        ivDrawleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(navigationView)) {
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    drawer.closeDrawer(navigationView);
                } else {
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    drawer.openDrawer(navigationView);
                }

            }
        });
        Fresco.initialize(this);
        random = new Random();
        searchView = findViewById(R.id.searchView);
        ivSearch = findViewById(R.id.ivSearch);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Builds a relevance-ordered, high-definition query for up to 30 results with the
                // typed text URL-encoded, e.g. "cat fails" becomes q=cat%20fails; returning false
                // lets SearchView also run its default handling.
                movieLink = "https://www.googleapis.com/youtube/v3/search?part=snippet&maxResults=30&order=relevance&q=" + Uri.encode(s) + "&type=video&videoDefinition=high&key=" + getString(R.string.developer_key);
                // Cleared before the new task starts; that task captures movieLink when it is
                // constructed, and any older load still running no longer matches it and is
                // dropped.
                videos.clear();
                new LoadData().execute(movieLink);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag stands for search mode: null means the box is hidden, any object means
                // it is open.
                if (ivSearch.getTag() == null) {
                    ivSearch.setTag(new Object());
                    ivSearch.setBackgroundResource(R.drawable.ic_clear_black_36dp);
                    searchView.setVisibility(View.VISIBLE);
                    searchView.onActionViewExpanded();
                } else {
                    ivSearch.setTag(null);
                    ivSearch.setBackgroundResource(R.drawable.ic_search_black_36dp);
                    searchView.setVisibility(View.GONE);
                    searchView.onActionViewCollapsed();
                    // Closing search empties the box and reloads the default query from an empty
                    // list.
                    searchView.setQuery("", false);
                    movieLink = getDefaultUrl(getPreferences(Context.MODE_PRIVATE));
                    videos.clear();
                    new LoadData().execute(movieLink);
                }

            }
        });
        final SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        pullToRefreshListView = findViewById(R.id.pullToRefresh);
        // Only pulling from the end is enabled, which fires onPullUpToRefresh to fetch the next
        // page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Defaults to hidden when no flag has been cached yet.
        boolean isShow = sharedPref.getBoolean(KEY, false);
        pullToRefreshListView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        lvListVideo = pullToRefreshListView.getRefreshableView();
        client = new OkHttpClient();
        gson = new Gson();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // A remote flag decides whether the video list is shown; it is cached in the preferences.
        DatabaseReference myRef = database.getReference();
        ValueEventListener postListener = new ValueEventListener() {
            // Runs when the listener is attached and on every later change under the database
            // root; only the funnyVideo child is acted on, and the list is shown only when it
            // equals "ok", while any other value, including a missing child, hides it.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String c = sharedPref.getString(KeySearch, null);
                String keySearch = dataSnapshot.child("KeySearch").getValue(String.class);
                String showDownload = dataSnapshot.child("funnyVideo").getValue(String.class);
                String keyFilm = dataSnapshot.child("keyFilm").getValue(String.class);
                String dynamicFunnyVideo = dataSnapshot.child(FunnyVideo).getValue(String.class);
                pullToRefreshListView.setVisibility("ok".equals(showDownload) ? View.VISIBLE : View.INVISIBLE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(KEY, "ok".equals(showDownload));
                // commit writes synchronously, so the cached flag is stored before the callback
                // returns.
                editor.commit();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only logs; the list keeps whatever visibility it already has.
                Log.e("", "error key");
            }
        };

        myRef.addValueEventListener(postListener);


        // First load of the default query; the progress bar is already visible at this point.
        movieLink = getDefaultUrl(sharedPref);
        new LoadData().execute(movieLink);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Appends the last stored page token to the current query, e.g. a token "ABC"
                // gives "...&key=K&pageToken=ABC"; before any load has finished, nextPage is null
                // and concatenation yields "pageToken=null". The new task captures the unchanged
                // movieLink, so its results are appended to the list.
                String newPageURL = movieLink  + "&pageToken=" + nextPage;
                new LoadData().execute(newPageURL);
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    @NonNull
    private String getDefaultUrl(SharedPreferences sharedPref) {
        String KeyMovieDefault = "funny videos";
        return "https://www.googleapis.com/youtube/v3/search?part=snippet&maxResults=30&order=date&q="
                + Uri.encode(KeyMovieDefault)
                + "&type=video&videoDefinition=high&key=" + getString(R.string.developer_key);
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does the activity
        // handle back itself.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }



    /**
     * value is 0 or 1, so when an interstitial is loaded it shows on about half of the ad-backed
     * choices. Each of those branches sets the close listener before show(), so the reload runs
     * after the ad is dismissed; without the ad it runs at once. A new listener replaces the old
     * one, so only the latest choice runs on close.
     */
    @Override
    public boolean onNavigationItemSelected( final MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        int value =random.nextInt(2);
        if (id == R.id.item_trending) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    videos.clear();
                    movieLink = getDefaultUrl(getPreferences(Context.MODE_PRIVATE));
                    new LoadData().execute(movieLink);
                }
            });
            if (mInterstitialAd.isLoaded() && value == 0) {
                mInterstitialAd.show();
            } else {
                videos.clear();
                movieLink = getDefaultUrl(getPreferences(Context.MODE_PRIVATE));
                new LoadData().execute(movieLink);
            }
        } else if (id == R.id.item_funnyVideo) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    videos.clear();
                    movieLink = getDefaultMovieUrl("top funny videos");
                    new LoadData().execute(movieLink);
                }
            });
            if (mInterstitialAd.isLoaded() && value == 0) {
                mInterstitialAd.show();
            } else {
                videos.clear();
                movieLink = getDefaultMovieUrl("top funny videos");
                new LoadData().execute(movieLink);
            }
        } else if (id == R.id.item_baby) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    videos.clear();
                    movieLink = getDefaultMovieUrl("funny baby");
                    new LoadData().execute(movieLink);
                }
            });
            if (mInterstitialAd.isLoaded() && value == 0) {
                mInterstitialAd.show();
            } else {
                videos.clear();
                movieLink = getDefaultMovieUrl("funny baby");
                new LoadData().execute(movieLink);
            }
        } else if (id == R.id.item_girlVideo) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    videos.clear();
                    movieLink = getGirlFunny("funny hot girl");
                    new LoadData().execute(movieLink);
                }
            });
            if (mInterstitialAd.isLoaded() && value == 0) {
                mInterstitialAd.show();
            } else {
                videos.clear();
                movieLink = getGirlFunny("funny hot girl");
                new LoadData().execute(movieLink);
            }
        }else if (id == R.id.nav_share) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","feedback@app-support.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback About App");
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } else if (id == R.id.nav_send) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + getPackageName()));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                // no app that handles market URIs is installed
                e.printStackTrace();
            }
        }  else {
            // Any other item searches for its own menu title, e.g. a title "Cats" gives q=Cats
            // ordered by date.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    videos.clear();
                    movieLink = getDefaultMovieUrl(item.getTitle().toString());
                    new LoadData().execute(movieLink);
                }
            });
            if (mInterstitialAd.isLoaded() && value == 0 ) {
                mInterstitialAd.show();
            } else {
                videos.clear();
                movieLink = getDefaultMovieUrl(item.getTitle().toString());
                new LoadData().execute(movieLink);
            }

        }
        // The drawer closes for every item, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Unlike getDefaultUrl, applies no video definition filter.
     */
    private String getDefaultMovieUrl(String keySearch) {
        return "https://www.googleapis.com/youtube/v3/search?part=snippet&maxResults=30&order=date&q="
                + Uri.encode(keySearch) +
                "&type=video&key=" + getString(R.string.developer_key);

    }
    /**
     * Same shape as getDefaultMovieUrl, but ordered by viewCount so the most viewed matches come
     * first.
     */
    private String getGirlFunny(String keySearch) {
        return "https://www.googleapis.com/youtube/v3/search?part=snippet&maxResults=30&order=viewCount&q="
                + Uri.encode(keySearch) +
                "&type=video&key=" + getString(R.string.developer_key);

    }

    /**
     * nextInt(1) always returns 0, so the interstitial shows whenever one is loaded and the player
     * opens after it closes; otherwise the player opens at once. In both paths the item is handed
     * over as JSON in the static MainActivity.itemString just before startActivity.
     */
    @Override
    public void showAds(final TubeItem.Item data) {
        int value =random.nextInt(1);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                Intent intent = new Intent(Main2Activity.this, MainActivity.class);
                MainActivity.itemString = gson.toJson(data);
                startActivity(intent);
            }
        });
        if (mInterstitialAd.isLoaded() && value == 0 ) {
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            MainActivity.itemString = gson.toJson(data);
            startActivity(intent);
        }
    }

    /**
     * Runs one GET off the main thread and parses it as a TubeItem. Results are appended on the
     * main thread, unless the query has changed since the load began.
     */
    class LoadData extends AsyncTask<String, Void, List<TubeItem.Item>> {
        // The query this load belongs to, and the next page token of its response.
        String link = movieLink, token;

        /**
         * Runs on the main thread before doInBackground; onPostExecute hides the bar again whether
         * or not the load succeeded.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<TubeItem.Item> doInBackground(String... strings) {
            // Only the first argument is used; each call site executes the task with exactly one
            // URL.
            String url = strings[0];
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // The API key is masked before logging
            Log.e("url: ", url.replaceAll("&key=[^&]*", "&key=***"));
            // s stays null after an I/O error, a JSON error or an empty body, which onPostExecute
            // treats as nothing to add.
            List<TubeItem.Item> s = null;
            try {
                Response response = client.newCall(request).execute();
                String result = response.body().string();
                TubeItem item = gson.fromJson(result, TubeItem.class);
                // An empty body reads as null.
                if (item != null) {
                    // token stays on the task and is copied to nextPage only on the main thread,
                    // and only if the query still matches.
                    token = item.getNextPageToken();
                    s = item.getItems();
                }
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(List<TubeItem.Item> s) {
            // Results for a query that has changed since the task was built are dropped; e.g. a
            // page of search A finishing after the user switched to B would otherwise mix A's
            // videos into B's list and overwrite B's page token.
            if (s != null && link.equals(movieLink)) {
                nextPage = token;
                videos.addAll(s);
            }

            // The adapter is created on the first finished load, even a failed one, around the
            // shared videos list; later loads only notify it.
            if (adapter == null) {
                adapter = new ListVideoAdapter(Main2Activity.this, R.layout.activity_main, videos, Main2Activity.this);
                lvListVideo.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Ends the pull-up indicator started by onPullUpToRefresh, and the progress bar is
            // hidden after every load.
            pullToRefreshListView.onRefreshComplete();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
