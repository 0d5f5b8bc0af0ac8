package downloader.vimeo.funnyVideo02.fragment;

import java.util.List;

/**
 * The YouTube Data API v3 reply to videos?part=statistics, as Gson reads it.
 */
public class DetailVideo {
    private List<DetailItem> items;

    public List<DetailItem> getItems() {
        return items;
    }

    public static class DetailItem {
        private Statistics statistics;

        public Statistics getStatistics() {
            return statistics;
        }
    }

    public static class Statistics {
        private String viewCount;

        public String getViewCount() {
            return viewCount;
        }
    }
}
