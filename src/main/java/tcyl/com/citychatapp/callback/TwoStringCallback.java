/*
 * Result callback that delivers a pair of string values together.
 */
package tcyl.com.citychatapp.callback;

public interface TwoStringCallback {
    void onResult(String one,String two);
}
