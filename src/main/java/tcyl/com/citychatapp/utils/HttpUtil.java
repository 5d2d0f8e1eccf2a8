package tcyl.com.citychatapp.utils;

import android.content.Context;
import android.util.Log;

import com.c.a.a.a_2;
import com.c.a.a.c_2;
import com.c.a.a.g;
import com.c.a.a.h;
import com.c.a.a.j;
import com.c.a.a.p;
import com.c.a.a.s;

/**
 * 网络请求相关的工具类
 */
public class HttpUtil {
    /**
     * One client is shared by every method and every caller. Nothing passed to it by one method is
     * reset by the others here.
     */
    private static a_2 client = new a_2();

    public static void cancelRequest(Context context) {
        client.a(context, true);
    }


    public static void get(Context context, String url, s requestParams,
                           c_2 textResponseCallback) {
        p requestContext = new p(context);
        client.a(requestContext);
        client.a(url,requestParams, textResponseCallback);
        // url and requestParams must not be null. These log lines call toString() on them only
        // after the request has already been handed to the client.
        Log.i("info", "get,url:" + url.toString());
        Log.i("info", "get,params:" + requestParams.toString());
    }

    /**
     * The overloads without a Context never pass a p to the client, so they do not replace one
     * passed by an earlier call.
     */
    public static void get(String url, c_2 textResponseCallback) {
        client.a(url, textResponseCallback);
    }

    public static void get(String url, s requestParams,
                           c_2 textResponseCallback) {
        client.a(url,requestParams, textResponseCallback);
    }

    public static void get(String url, j jsonResponseCallback) {
        client.a(url, jsonResponseCallback);
    }

    public static void get(String url, s requestParams,
                           j jsonResponseCallback) {
        client.a(url,requestParams, jsonResponseCallback);
    }

    public static void get(String url, g binaryHttpResponseCallback) {
        client.a(url, binaryHttpResponseCallback);
    }

    public static a_2 getClient() {
        return client;
    }

    public static void postFile(Context context, String url,s requestParams,
                                c_2 postResponseCallback) {

        p requestContext = new p(context);
        // post and headPost pass 3000 here, while get and downloadFile pass no number. They
        // therefore do not replace whatever the last post call passed.
        client.a(240000);
        client.a(requestContext);
        client.b(url, requestParams, postResponseCallback);

        Log.i("info", "postfile,url:" + url.toString());
        Log.i("info", "postfile,params:" + requestParams.toString());
    }

    public static void headPostFile(Context context, String url,s requestParams,String token,
                                c_2 postResponseCallback) {

        p requestContext = new p(context);
       client.a(240000);
        // post and postFile never pass a token, so they do not replace one passed by an earlier
        // headPost or headPostFile call.
        client.a("token",token);
        client.a(requestContext);
        client.b(url, requestParams, postResponseCallback);

        Log.i("info", "postfile,url:" + url.toString());
        Log.i("info", "postfile,params:" + requestParams.toString());
    }

    public static void post(Context context, String url, s requestParams,
                            c_2 postResponseCallback) {
        p requestContext = new p(context);
        client.a(3000);
        client.a(requestContext);

        client.b(url, requestParams, postResponseCallback);

        Log.i("info", "post,url:" + url.toString());
        Log.i("info", "post,params:" + requestParams.toString());
    }
    public static void headPost(Context context, String url, s requestParams,String token,
                                c_2 postResponseCallback) {
        p requestContext = new p(context);
        client.a(3000);
        client.a("token",token);
        client.a(requestContext);

        client.b(url, requestParams, postResponseCallback);

        Log.i("info", "post,url:" + url.toString());
        Log.i("info", "post,params:" + requestParams.toString());
    }

    public static void downloadFile(Context context,String url,
                                    h fileResponseCallback) {

        p requestContext = new p(context);
        client.a(requestContext);
        client.a(url,fileResponseCallback);
        // This is logged with the "get" prefix, the same as get.
        Log.i("info", "get,url:" + url.toString());
    }
}
