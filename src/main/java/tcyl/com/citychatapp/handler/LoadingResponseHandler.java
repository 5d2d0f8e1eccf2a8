/*
 * Shows a LoadingDialog while a JSON HTTP request runs: onStart creates the dialog on first use
 * and shows it, and onSuccess, onFailure and onFinish each dismiss it if it is still showing.
 * onProgress stores the bytes written so far, and onFinish resets that count to 0.
 */
package tcyl.com.citychatapp.handler;

import android.app.Activity;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import tcyl.com.citychatapp.activity.MainActivity;
import tcyl.com.citychatapp.view.LoadingDialog;

public class LoadingResponseHandler extends JsonHttpResponseHandler {
    /**
     * The dialog's owner, fixed at construction.
     */
    private Activity activity;
    private LoadingDialog dialog;
    private long written;

    public LoadingResponseHandler(Activity activity) {
        // A null activity falls back to MainActivity.CURRENT, so the dialog still has an
        // owner.
        if (activity == null) {
            this.activity = MainActivity.CURRENT;
        } else {
            this.activity = activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is built once per handler and reused if the handler starts again.
        if (dialog == null) {
            dialog = new LoadingDialog(activity);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        if ((dialog != null) && (dialog.isShowing())) {
            dialog.dismiss();
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        if ((dialog != null) && (dialog.isShowing())) {
            dialog.dismiss();
        }
    }

    @Override
    public void onFinish() {
        if ((dialog != null) && (dialog.isShowing())) {
            dialog.dismiss();
        }
        written = 0;
        super.onFinish();
    }

    @Override
    public void onProgress(long written, long totalSize) {
        super.onProgress(written, totalSize);
        this.written = written;
    }
}
