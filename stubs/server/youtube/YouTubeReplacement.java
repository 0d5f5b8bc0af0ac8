// A small working replacement, written for this project, for two servers that can't be had here:
// the YouTube Data API v3 (search and videos, and the thumbnails' host) and the Firebase Realtime
// Database's REST form (/.json). It answers from a catalogue file (system property
// youtube.catalogue, default stubs/catalogue.json, with thumbnail.png beside it). start() points
// the JVM at it: an HTTPS tunnel proxy whose certificate names www.googleapis.com and i.ytimg.com,
// a trust store that holds that certificate, and firebase.database.url.
package youtube;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public class YouTubeReplacement extends Dispatcher {
    public final MockWebServer proxy = new MockWebServer();
    public final MockWebServer firebase = new MockWebServer();
    /** The Firebase tree, answered at /.json. */
    public volatile String firebaseTree;
    private final List<JsonObject> videos = new ArrayList<>();
    private final Set<String> givenTokens = ConcurrentHashMap.newKeySet();
    private final byte[] thumbnail;

    public YouTubeReplacement() throws IOException {
        File file = new File(System.getProperty("youtube.catalogue", "stubs/catalogue.json"));
        JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        firebaseTree = catalogue.get("firebase").toString();
        for (JsonElement video : catalogue.getAsJsonArray("videos")) {
            videos.add(video.getAsJsonObject());
        }
        thumbnail = Files.readAllBytes(new File(file.getParentFile(), "thumbnail.png").toPath());
    }

    /** Starts both servers and sets the JVM's settings; call it before the JVM's first TLS use. */
    public void start() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("www.googleapis.com")
                .addSubjectAlternativeName("i.ytimg.com")
                .build();
        proxy.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        proxy.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        proxy.setDispatcher(this);
        proxy.start();
        firebase.setDispatcher(this);
        firebase.start();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("replacement", certificate.certificate());
        File trustFile = File.createTempFile("replacement", ".p12");
        trustFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("https.proxyHost", proxy.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(proxy.getPort()));
        System.setProperty("firebase.database.url", "http://" + firebase.getHostName() + ":" + firebase.getPort());
    }

    /** Each proxy connection turns into TLS after its CONNECT. */
    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // The key parameter is never checked, whereas the real YouTube Data API refuses a request
        // without a valid API key.
        HttpUrl url = request.getRequestUrl();
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse();
        } else if (url.encodedPath().equals("/.json")) {
            return new MockResponse().setBody(firebaseTree);
        } else if (url.encodedPath().equals("/youtube/v3/search")) {
            return search(url);
        } else if (url.encodedPath().equals("/youtube/v3/videos")) {
            return statistics(url.queryParameter("id"));
        } else if (url.encodedPath().startsWith("/vi/")) {
            // Every /vi/ path gets the same PNG, even though the names ask for mqdefault.jpg,
            // where the real host serves each video's own JPEG.
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(thumbnail));
        }
        return error(404, "Not Found");
    }

    private MockResponse search(HttpUrl url) {
        String related = url.queryParameter("relatedToVideoId");
        String token = url.queryParameter("pageToken");
        String maxResults = url.queryParameter("maxResults");
        int size = Math.min(50, maxResults == null ? 5 : Integer.parseInt(maxResults));
        if (token != null && !givenTokens.contains(token)) {
            return error(400, "Invalid value for pageToken: " + token);
        }
        int start = token == null ? 0 : Integer.parseInt(token.substring(1));
        JsonObject source = related == null ? null : find(related);
        final List<String> wanted = source != null ? words(text(source, "title"), 4) : words(url.queryParameter("q"), 1);
        boolean highOnly = "high".equals(url.queryParameter("videoDefinition"));
        String type = url.queryParameter("type");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject video : videos) {
            // A type other than video yields no items, where real search returns channels or
            // playlists; videoDefinition is applied even without type=video, which the real API
            // requires.
            if ((type != null && !type.equals("video")) || (highOnly && !video.get("hd").getAsBoolean())) {
                continue;
            }
            String text = text(video, "title") + " " + text(video, "description");
            // With q, each query word must appear as a substring of title plus description;
            // related videos are picked only by a shared title word of four letters or more, or
            // the same channel.
            if (related == null ? count(text, wanted) == wanted.size()
                    : source != null && video != source && (count(text, wanted) > 0
                    || text(video, "channelTitle").equals(text(source, "channelTitle")))) {
                hits.add(video);
            }
        }
        String order = url.queryParameter("order");
        if ("date".equals(order)) {
            hits.sort(Comparator.comparing((JsonObject video) -> text(video, "publishedAt")).reversed());
        } else if ("viewCount".equals(order)) {
            hits.sort(Comparator.comparingLong((JsonObject video) -> video.get("viewCount").getAsLong()).reversed());
        } else {
            // relevance: the more of the wanted words a title holds, the higher it stands
            hits.sort(Comparator.comparingInt((JsonObject video) -> -count(text(video, "title"), wanted)));
        }
        int end = Math.min(hits.size(), start + size);
        JsonObject reply = new JsonObject();
        reply.addProperty("kind", "youtube#searchListResponse");
        if (end < hits.size()) {
            // The page token is "P" plus the next offset, e.g. P5 after a first page of five,
            // unlike the real API's opaque tokens.
            givenTokens.add("P" + end);
            reply.addProperty("nextPageToken", "P" + end);
        }
        JsonArray items = new JsonArray();
        for (JsonObject video : hits.subList(Math.min(start, end), end)) {
            JsonObject id = new JsonObject();
            id.addProperty("kind", "youtube#video");
            id.addProperty("videoId", text(video, "id"));
            JsonObject medium = new JsonObject();
            medium.addProperty("url", "https://i.ytimg.com/vi/" + text(video, "id") + "/mqdefault.jpg");
            JsonObject thumbnails = new JsonObject();
            thumbnails.add("medium", medium);
            JsonObject snippet = new JsonObject();
            for (String key : new String[]{"publishedAt", "title", "description", "channelTitle"}) {
                snippet.add(key, video.get(key));
            }
            snippet.add("thumbnails", thumbnails);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#searchResult");
            item.add("id", id);
            item.add("snippet", snippet);
            items.add(item);
        }
        reply.add("items", items);
        return new MockResponse().setBody(reply.toString());
    }

    private MockResponse statistics(String ids) {
        JsonArray items = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject video = find(id);
            if (video != null) {
                JsonObject statistics = new JsonObject();
                // Only viewCount is returned, and the part parameter is ignored, so likeCount and
                // commentCount never appear.
                statistics.addProperty("viewCount", text(video, "viewCount"));
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#video");
                item.addProperty("id", id);
                item.add("statistics", statistics);
                items.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("kind", "youtube#videoListResponse");
        reply.add("items", items);
        return new MockResponse().setBody(reply.toString());
    }

    private JsonObject find(String id) {
        for (JsonObject video : videos) {
            if (text(video, "id").equals(id)) {
                return video;
            }
        }
        return null;
    }

    private static String text(JsonObject video, String key) {
        return video.get(key).getAsString();
    }

    /** The lower-case words of a text; for related videos, words of four letters or more. */
    private static List<String> words(String text, int shortest) {
        List<String> words = new ArrayList<>();
        for (String word : (text == null ? "" : text.toLowerCase()).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() >= shortest) {
                words.add(word);
            }
        }
        return words;
    }

    private static int count(String text, List<String> words) {
        int found = 0;
        for (String word : words) {
            if (text.toLowerCase().contains(word)) {
                found++;
            }
        }
        return found;
    }

    private static MockResponse error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return new MockResponse().setResponseCode(code).setBody(reply.toString());
    }
}
