/*
 * Binds search result items to list rows, showing each item's thumbnail image, title and channel
 * name. A tap on the thumbnail or the title hands that row's item to the ItemClick callback given
 * at construction. Rows are recycled through a ViewHolder kept in the view's tag, so getView only
 * inflates the row layout when no old row is passed in.
 */
package downloader.vimeo.funnyVideo02.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import downloader.vimeo.funnyVideo02.ItemClick;
import downloader.vimeo.funnyVideo02.R;
import downloader.vimeo.funnyVideo02.item.TubeItem;

import java.util.List;

public class DailimotionListAdapter extends ArrayAdapter<TubeItem.Item> {
    Activity activity;
    /**
     * Receives the tapped item. RelativedVideoFragment passes itself here and opens the chosen
     * video from showAds.
     */
    ItemClick itemClick;

    public DailimotionListAdapter(Activity context, int resource, List<TubeItem.Item> objects, ItemClick itemClick) {
        super(context, resource, objects);
        activity = context;
        this.itemClick = itemClick;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is being recycled, so a new one is inflated, and its
        // views are looked up once and stored in the tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.dailymotion_type_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.draweeView = convertView.findViewById(R.id.my_image_view);
            viewHolder.tvTitleName = convertView.findViewById(R.id.tvNameVideo);
            viewHolder.tvChannelName = convertView.findViewById(R.id.tvChannelName);
            viewHolder.rlWholeLayoutItem = convertView.findViewById(R.id.rlWholeLayoutItem);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        final TubeItem.Item item = getItem(position);
        TubeItem.Snippet snippet = item.getSnippet();
        TubeItem.Thumbnail thumbnails = snippet.getThumbnails();
        viewHolder.draweeView.setImageURI(thumbnails.getMediaThumb().getUrl());
        viewHolder.tvTitleName.setText(snippet.getTitle());
        viewHolder.tvChannelName.setText(snippet.getChannelTitle());
        // A new listener is made on every bind so that a recycled row reports the item now at its
        // position, not the item it first showed.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.showAds(item);
            }
        };

        // Only the thumbnail and title take taps; rlWholeLayoutItem is looked up but gets no
        // listener.
        viewHolder.draweeView.setOnClickListener(onClickListener);
        viewHolder.tvTitleName.setOnClickListener(onClickListener);
        return convertView;
    }

    private static class ViewHolder {
        SimpleDraweeView draweeView;
        TextView tvTitleName, tvChannelName, tvTotalView, tvDuration;
        RelativeLayout rlWholeLayoutItem;
    }
}
