/*
 * execute checks connectivity on the calling thread, then runs the GET and the parse on a new
 * thread. Every outcome, result or ApiError, goes through deliver, which posts it to the main
 * looper. Subclasses supply getPath and parse, and getPath is read in execute before the thread
 * starts. The cancel flag is checked inside the posted runnable, so a cancel takes effect right up
 * to the moment of delivery.
 */
package cn.m15.demo.wpalbum.api.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.vivid.launcher.theme.simple.yhw.R;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET to the album server (address: R.string.wpa_server_url) sent off the main thread. The JSON
 * response is parsed into T and the result or the error comes back on the main thread, unless
 * the request was cancelled.
 */
public abstract class BaseRequest<T> {

    private final Context mContext;
    private final ParseJsonResponseListener.ResultListener<T> mResultListener;
    private final ParseJsonResponseListener.ApiErrorListener mErrorListener;
    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread calls
     * deliver.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a write from any thread is seen by the check in deliver on the main thread.
     */
    private volatile boolean mCanceled;

    protected BaseRequest(Context context, ParseJsonResponseListener.ResultListener<T> resultListener,
                          ParseJsonResponseListener.ApiErrorListener errorListener) {
        // Only the application context is held, so a request that outlives its screen does not
        // keep that screen's context.
        mContext = context.getApplicationContext();
        mResultListener = resultListener;
        mErrorListener = errorListener;
    }

    /** The path and query that follow the server's address. */
    protected abstract String getPath();

    /** The model of a response body. */
    protected abstract T parse(String body) throws JSONException;

    public void execute() {
        NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            // Posted like every other outcome, so the error arrives after execute returns, and no
            // thread or request is started.
            deliver(null, new ApiError(ApiError.NO_CONNECTION, "no network connection"));
            return;
        }
        final String url = mContext.getString(R.string.wpa_server_url) + getPath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // parse also runs on the worker thread; an ApiError, IOException or
                    // JSONException from get or parse delivers an error and no result.
                    deliver(parse(get(url)), null);
                } catch (ApiError e) {
                    deliver(null, e);
                } catch (IOException e) {
                    deliver(null, new ApiError(ApiError.IO, e.toString()));
                } catch (JSONException e) {
                    deliver(null, new ApiError(ApiError.BAD_JSON, e.getMessage()));
                }
            }
        }).start();
    }

    /** No callback arrives after this. */
    public void cancel() {
        mCanceled = true;
    }

    private static String get(String url) throws IOException, ApiError {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request. A 404, for example, becomes HTTP_STATUS with the
            // message "HTTP 404 from" followed by the url.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ApiError(ApiError.HTTP_STATUS, "HTTP " + status + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            // Runs after an error status as well as after a full read.
            connection.disconnect();
        }
    }

    private void deliver(final T result, final ApiError error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A cancel made after the post but before this runs still drops the callback.
                if (mCanceled) {
                    return;
                }
                if (error != null) {
                    mErrorListener.onError(BaseRequest.this.getClass().getSimpleName(), error);
                } else {
                    mResultListener.onResult(result);
                }
            }
        });
    }
}
