/*
 * Error callback that receives a single string describing the failure.
 */
package tcyl.com.citychatapp.callback;

public interface StringCallback {
     void onError(String s);
}
