// Stand-in for the Firebase Realtime Database client: one GET of <url>/.json, answered on the main
// thread with the parsed tree, or with onCancelled when the URL is unset or can't be read.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DatabaseReference {
    private final String url;

    DatabaseReference(String url) {
        this.url = url;
    }

    public void addValueEventListener(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (url == null) {
            main.post(() -> listener.onCancelled(new DatabaseError()));
            return;
        }
        Request request = new Request.Builder().url(url + "/.json").build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                final DataSnapshot snapshot = new DataSnapshot(JsonParser.parseString(response.body().string()));
                main.post(() -> listener.onDataChange(snapshot));
            }

            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onCancelled(new DatabaseError()));
            }
        });
    }
}
