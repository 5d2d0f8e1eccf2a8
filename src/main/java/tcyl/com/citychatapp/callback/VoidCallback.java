/*
 * Callback for marking when an operation starts and when it finishes.
 */
package tcyl.com.citychatapp.callback;

public interface VoidCallback {
    void onStart();
    void onFinish();
}
