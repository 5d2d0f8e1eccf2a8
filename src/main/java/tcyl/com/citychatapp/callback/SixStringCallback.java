/*
 * Success callback that delivers six string values in one call.
 */
package tcyl.com.citychatapp.callback;

public interface SixStringCallback {
     void onSuccess(String one,String two,String three,String four,String five,String six);
}
