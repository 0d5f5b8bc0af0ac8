/*
 * Supplies the two tabs of one video's detail screen: position 0 is a DescriberFragment and
 * position 1 is a RelativedVideoFragment, each created once and kept in a field. Data reaches them
 * through their static fields, which getItem fills with the item's key, title and description
 * before returning the fragment. Those fields must be set before the fragment builds its view,
 * because that is when it reads them.
 */
package downloader.vimeo.funnyVideo02.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import downloader.vimeo.funnyVideo02.fragment.DescriberFragment;
import downloader.vimeo.funnyVideo02.fragment.RelativedVideoFragment;
import downloader.vimeo.funnyVideo02.item.TubeItem;

public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    DescriberFragment describerFragment;
    RelativedVideoFragment relativedVideoFragment;
    TubeItem.Item item;

    public PagerAdapter(FragmentManager fm, int numOfTabs, TubeItem.Item item) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
        this.item = item;
    }

    @Override
    public Fragment getItem(int position) {
        // A video result carries a video id; when that is null the playlist id is used instead, so
        // both tabs get a key either way.
        String key = item.getId().getVideoId();
        if (key == null) {
            key = item.getId().getPlaylistId();
        }
        switch (position) {
            case 0:
                if (describerFragment == null) {
                    describerFragment = new DescriberFragment();
                }
                DescriberFragment.key = key;
                DescriberFragment.title = item.getSnippet().getTitle();
                DescriberFragment.fullDescription = item.getSnippet().getDescription();
                return describerFragment;
            case 1:
                if (relativedVideoFragment == null) {
                    relativedVideoFragment = new RelativedVideoFragment();
                }
                RelativedVideoFragment.key = key;
                return relativedVideoFragment;
            // Positions past 1 return null, so numOfTabs must stay at most 2.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
