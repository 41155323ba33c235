/*
 * Uses HttpURLConnection for the server's API and for file downloads, and reads the server address
 * and user tag from the shared preferences on each call. get returns a Reply with the status and
 * body even for error statuses and leaves interpretation to callers. download throws on any status
 * other than 200. getManager builds a fresh instance holding the application context on every
 * call.
 */
package com.calronix.vision.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.calronix.vision.R;
import com.calronix.vision.VisionApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the service's server. Its address is the server_url setting: the resource string,
 * unless the preferences hold another one.
 */
public class HttpManager {

    private static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_USER_TAG = "user_tag";

    private final Context context;

    private HttpManager(Context context) {
        // Keeps the application context, so an activity passed in is not retained.
        this.context = context.getApplicationContext();
    }

    /**
     * Makes a new instance on each call. Nothing here throws, but callers still have to handle the
     * declared IOException.
     */
    public static HttpManager getManager(Context context) throws IOException {
        return new HttpManager(context);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(VisionApplication.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the tag the server gave the user with the lineup; the stream server checks it.
     */
    public static void saveUserTag(Context context, String tag) {
        preferences(context).edit().putString(KEY_USER_TAG, tag).apply();
    }

    public String addTagToM3u8(String url) {
        // A URL without a query gets "?tag=" plus the tag, and one that already has "?" gets
        // "&tag=". Uri.encode escapes characters such as & and = inside the tag.
        String tag = preferences(context).getString(KEY_USER_TAG, "");
        return url + (url.contains("?") ? "&" : "?") + "tag=" + Uri.encode(tag);
    }

    /**
     * GETs a path of the server, such as "/lineup".
     */
    public Reply get(String path) throws IOException {
        // The address is read on every call, so a changed server_url applies from the next
        // request. The path is appended as is, so it has to start with "/".
        String server = preferences(context).getString(KEY_SERVER_URL, context.getString(R.string.server_url));
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            int code = connection.getResponseCode();
            // Codes of 400 and up are read from the error stream, which can be null. In that case
            // the body is empty instead of the call failing.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, body);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return new Reply(code, body.toString("UTF-8"));
        } finally {
            // Disconnect runs on every exit, exceptions included.
            connection.disconnect();
        }
    }

    /**
     * Saves what a URL holds into a file; anything but HTTP 200 fails.
     */
    public void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The status is checked before the file is opened, so a refused request creates no
            // file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + ": " + url);
            }
            // try-with-resources closes the file, and copy closes the input stream.
            try (OutputStream out = new FileOutputStream(file)) {
                copy(connection.getInputStream(), out);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Only the input is closed here; closing the output is left to the caller.
            in.close();
        }
    }

    public static class Reply {
        public final int code;
        public final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }

        /**
         * The server's error text ({"error": "..."}), or the status when the body has none.
         */
        public String error() {
            // A body that is not JSON or has no "error" key falls back to the status, for example
            // "HTTP 500".
            try {
                return new JSONObject(body).getString("error");
            } catch (JSONException e) {
                return "HTTP " + code;
            }
        }
    }
}
