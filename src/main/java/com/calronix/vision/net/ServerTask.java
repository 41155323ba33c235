package com.calronix.vision.net;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.calronix.vision.R;

import java.io.IOException;

/**
 * A GET of the server off the main thread, handed to the AsyncResponse on the main thread. The
 * result is 1 for HTTP 200 and 0 otherwise, with the error text; tasks that report the HTTP
 * status use it as the result, and NO_CONNECTION when the server cannot be reached.
 */
abstract class ServerTask extends AsyncTask<String, Void, Void> {

    static final int NO_CONNECTION = 999;

    protected final AsyncResponse delegate;
    protected final Context context;
    protected int status;
    protected String error = "";
    protected String output = "";
    protected HttpManager manager;

    ServerTask(AsyncResponse delegate, Context context) {
        this.delegate = delegate;
        this.context = context;
    }

    /**
     * The server path to GET for the task's parameters.
     */
    protected abstract String path(String... params);

    protected int result() {
        return status == 200 ? 1 : 0;
    }

    protected static String encode(String value) {
        return Uri.encode(value);
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            manager = HttpManager.getManager(context);
            HttpManager.Reply reply = manager.get(path(params));
            status = reply.code;
            output = reply.body;
            if (status != 200 && status != 201) {
                error = reply.error();
            }
        } catch (IOException e) {
            status = NO_CONNECTION;
            error = context.getString(R.string.can_not_connect_to_server);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        delegate.processFinish(result(), error, output);
    }
}
