/*
 * Shows one video's page. onCreate parses the static itemString with Gson and hands the item to a
 * two-page adapter behind a ViewPager. It then ties the TabLayout to that pager so the tabs follow
 * the pages, which means itemString must be set before the activity is created.
 */
package downloader.vimeo.funnyVideo02;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;

import downloader.vimeo.funnyVideo02.adapter.PagerAdapter;
import downloader.vimeo.funnyVideo02.item.TubeItem;

/**
 * One video's page: a description tab and a related videos tab.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The opened item as JSON, set by whoever starts this activity.
     */
    public static String itemString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TubeItem.Item item = new Gson().fromJson(itemString, TubeItem.Item.class);
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), 2, item));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs exist only after setupWithViewPager, so the labels come after it; indices 0 and 1
        // match the adapter's count of 2.
        tabLayout.getTabAt(0).setText(R.string.tab_description);
        tabLayout.getTabAt(1).setText(R.string.tab_related);
    }
}
