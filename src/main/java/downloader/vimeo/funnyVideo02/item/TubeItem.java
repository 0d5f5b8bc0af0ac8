/*
 * Gson fills these nested classes by field name from a search reply, and the app reads them only
 * through getters. Each item carries an id, whose videoId or playlistId identifies the result, and
 * a snippet with title, description, channel and the medium thumbnail's URL. nextPageToken is what
 * a later request passes to get the page after this one.
 */
package downloader.vimeo.funnyVideo02.item;

import java.util.List;

/**
 * One page of a YouTube Data API v3 search reply, as Gson reads it.
 */
public class TubeItem {
    /**
     * Absent from a reply with no further page, so Gson leaves it null.
     */
    private String nextPageToken;
    private List<Item> items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private Id id;
        private Snippet snippet;

        public Id getId() {
            return id;
        }

        public Snippet getSnippet() {
            return snippet;
        }
    }

    /**
     * A video result has a videoId; a playlist result has a playlistId instead.
     */
    public static class Id {
        private String videoId;
        /**
         * The tests show a playlist's playlistId sent in the statistics and related requests where
         * a video's videoId would go.
         */
        private String playlistId;

        public String getVideoId() {
            return videoId;
        }

        public String getPlaylistId() {
            return playlistId;
        }
    }

    public static class Snippet {
        private String title;
        private String description;
        private String channelTitle;
        private Thumbnail thumbnails;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getChannelTitle() {
            return channelTitle;
        }

        public Thumbnail getThumbnails() {
            return thumbnails;
        }
    }

    public static class Thumbnail {
        /**
         * The field is named medium so Gson maps the reply's medium thumbnail; its getter has a
         * different name.
         */
        private Media medium;

        public Media getMediaThumb() {
            return medium;
        }
    }

    public static class Media {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
