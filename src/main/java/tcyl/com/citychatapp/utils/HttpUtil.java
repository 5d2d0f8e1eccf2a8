/*
 * Routes every request through one static AsyncHttpClient, so settings made by one call carry over
 * to later calls. Methods that take a Context first install a new PersistentCookieStore built from
 * it. Post variants set the shared timeout before sending: 240000 ms for file uploads and 3000 ms
 * for ordinary posts. The head* variants add a "token" header, and all requests run asynchronously
 * and report through the supplied handler.
 */
package tcyl.com.citychatapp.utils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * 网络请求相关的工具类
 */
public class HttpUtil {
    /**
     * Shared by all methods and exposed by getClient. Its timeout is whatever the last post-type
     * call set, so a get after postFile runs with 240000 ms, and one after post runs with 3000 ms.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void cancelRequest(Context context) {
        // The true flag lets requests already running for this Context be interrupted, not only
        // those still queued.
        client.cancelRequests(context, true);
    }


    public static void get(Context context, String url, RequestParams requestParams,
                           AsyncHttpResponseHandler textResponseCallback) {
        // A fresh store object is built on each call, but it is backed by persistent cookie
        // storage, so cookies saved by earlier requests are still available.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        client.get(url,requestParams, textResponseCallback);
        Log.i("info", "get,url:" + url.toString());
        // requestParams must be non-null here, because the log line calls toString on it after the
        // request is queued.
        Log.i("info", "get,params:" + requestParams.toString());
    }

    /**
     * The overloads without a Context never pass a PersistentCookieStore to the client, so they do not replace one
     * passed by an earlier call.
     */
    public static void get(String url, AsyncHttpResponseHandler textResponseCallback) {
        client.get(url, textResponseCallback);
    }

    public static void get(String url, RequestParams requestParams,
                           AsyncHttpResponseHandler textResponseCallback) {
        client.get(url,requestParams, textResponseCallback);
    }

    public static void get(String url, JsonHttpResponseHandler jsonResponseCallback) {
        client.get(url, jsonResponseCallback);
    }

    public static void get(String url, RequestParams requestParams,
                           JsonHttpResponseHandler jsonResponseCallback) {
        client.get(url,requestParams, jsonResponseCallback);
    }

    public static void get(String url, BinaryHttpResponseHandler binaryHttpResponseCallback) {
        client.get(url, binaryHttpResponseCallback);
    }

    /**
     * Callers that change this client change it for every method in this class.
     */
    public static AsyncHttpClient getClient() {
        return client;
    }

    public static void postFile(Context context, String url,RequestParams requestParams,
                                AsyncHttpResponseHandler postResponseCallback) {

        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        // Set before post so the upload uses the long timeout. It stays in effect for later
        // requests until post or headPost sets 3000.
        client.setTimeout(240000);
        client.setCookieStore(cookieStore);
        client.post(url, requestParams, postResponseCallback);

        Log.i("info", "postfile,url:" + url.toString());
        Log.i("info", "postfile,params:" + requestParams.toString());
    }

    public static void headPostFile(Context context, String url,RequestParams requestParams,String token,
                                AsyncHttpResponseHandler postResponseCallback) {

        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
       client.setTimeout(240000);
        client.setCookieStore(cookieStore);
        // A null Context and a null content type are passed to the client together with the token
        // header.
        client.post(null, url, new Header[]{new BasicHeader("token",token)}, requestParams, null, postResponseCallback);

        Log.i("info", "postfile,url:" + url.toString());
        Log.i("info", "postfile,params:" + requestParams.toString());
    }

    public static void post(Context context, String url, RequestParams requestParams,
                            AsyncHttpResponseHandler postResponseCallback) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        // 3000 ms is short compared with postFile's 240000, and a later postFile or headPostFile
        // raises it again.
        client.setTimeout(3000);
        client.setCookieStore(cookieStore);

        client.post(url, requestParams, postResponseCallback);

        Log.i("info", "post,url:" + url.toString());
        Log.i("info", "post,params:" + requestParams.toString());
    }
    public static void headPost(Context context, String url, RequestParams requestParams,String token,
                                AsyncHttpResponseHandler postResponseCallback) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setTimeout(3000);
        client.setCookieStore(cookieStore);

        client.post(null, url, new Header[]{new BasicHeader("token",token)}, requestParams, null, postResponseCallback);

        Log.i("info", "post,url:" + url.toString());
        Log.i("info", "post,params:" + requestParams.toString());
    }

    public static void downloadFile(Context context,String url,
                                    FileAsyncHttpResponseHandler fileResponseCallback) {

        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        // Unlike postFile, no timeout is set here, so the download uses whatever the previous
        // post-type call left on the client.
        client.get(url,fileResponseCallback);
        Log.i("info", "get,url:" + url.toString());
    }
}
