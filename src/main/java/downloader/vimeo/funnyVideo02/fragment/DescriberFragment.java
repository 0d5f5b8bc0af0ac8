/*
 * Shows the title, description and view count of one video and lets the user share its watch link.
 * The key, title and fullDescription statics must be set before the view is created, as
 * PagerAdapter does. onCreateView reads them and fills the text views, then starts LoadData, whose
 * result fills tvTotalView later on the main thread. Sharing copies a link built from key to the
 * clipboard and then opens a send chooser.
 */
package downloader.vimeo.funnyVideo02.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParseException;

import downloader.vimeo.funnyVideo02.Main2Activity;
import downloader.vimeo.funnyVideo02.R;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class DescriberFragment extends Fragment {
    TextView tvTotalView;
    TextView tvWatchLate, tvShare;
    /**
     * Static, so every instance shares the last value written, and a new item overwrites it for
     * any fragment whose view is built afterwards.
     */
    public static String key;
    public static String fullDescription;
    public static String title;
    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.describer_layout, null);
        tvTotalView = view.findViewById(R.id.tvTotalView);
        tvWatchLate = view.findViewById(R.id.tvWatchLate);
        tvWatchLate.setVisibility(View.GONE);
        tvShare = view.findViewById(R.id.tvShare);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                String text = "https://www.youtube.com/watch?v=" + key;
                // WordKeeper is only the clip's label; the text that gets pasted is the link.
                ClipData clip = ClipData.newPlainText("WordKeeper", text);
                clipboard.setPrimaryClip(clip);
                // Runs after the clipboard is set, so the link is already there to paste while the
                // chooser is open.
                invokeShare(getActivity());
            }
        });

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        TextView tvFullDescription = view.findViewById(R.id.tvFullDescription);
        tvFullDescription.setText(fullDescription);
        // Asks the YouTube Data API for the statistics part of the video with this key, sending
        // the developer key string resource.
        String url = "https://www.googleapis.com/youtube/v3/videos?part=statistics&id=" + key + "&key=" + getString(R.string.developer_key);
        new LoadData().execute(url);
        return view;
    }

    public void invokeShare(Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(shareIntent, "Url was copied!"));
    }

    /**
     * Returns the first item of the statistics response. It returns null when the request fails or
     * the response holds no item, and onPostExecute then leaves the view count empty.
     */
    class LoadData extends AsyncTask<String, Void, DetailVideo.DetailItem> {

        @Override
        protected DetailVideo.DetailItem doInBackground(String... params) {
            Request request = new Request.Builder().url(params[0]).build();
            try {
                // Uses the OkHttp client and Gson shared through Main2Activity's static fields.
                // The blocking execute call is fine here because doInBackground runs off the main
                // thread.
                Response response = Main2Activity.client.newCall(request).execute();
                String json = response.body().string();
                DetailVideo detailVideo = Main2Activity.gson.fromJson(json, DetailVideo.class);
                // An empty body reads as null; an error body and a playlist id give no items.
                if (detailVideo == null || detailVideo.getItems() == null || detailVideo.getItems().isEmpty()) {
                    return null;
                }
                return detailVideo.getItems().get(0);
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(DetailVideo.DetailItem detailItem) {
            super.onPostExecute(detailItem);
            // the request failed
            if (detailItem == null) {
                return;
            }
            // Reached only with a non-null item; a view count of 1523 shows as 1523 Views.
            tvTotalView.setText(detailItem.getStatistics().getViewCount() + " Views");
        }
    }
}
