/*
 * Wraps one SharedPreferences file named "base_path" with string getters, setters and removers for
 * a fixed set of keys. Each method reopens that same file through the stored Context before use.
 * Setters write with commit() and return this so calls can be chained, and getters fall back to a
 * default when a key is absent.
 */
package tcyl.com.citychatapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import tcyl.com.citychatapp.APP;

public class BaseStorage {

    private SharedPreferences preferences;
    private Context context;

    /**
     * A null context is replaced by APP.appContext, so callers without a Context can still
     * construct one. The handle opened here is reopened by every method anyway.
     */
    public BaseStorage(Context context) {
        if (context == null) {
            this.context = APP.appContext;
        } else {
            this.context = context;
        }
        preferences = this.context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
    }

    /**
     * Key names inside the "base_path" file. Renaming one makes values stored under the old name
     * unreachable through these methods.
     */
    private final static String IMEI = "imei";
    private final static String BASE_PRO = "base_pro";
    private final static String LIVE_PLACE = "live_place";
    private final static String USER_HEIGTH = "height";
    private final static String USER_WEIGHT = "weight";
    private final static String BOOLD_MODLE = "bold";
    private final static String GROUP_SAIED_IDS = "saied_is";

    public BaseStorage setImei(String value) {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread, so a getter called right after this
        // returns sees the new value.
        preferences.edit().putString(IMEI, value).commit();
        return this;
    }

    public String getImei() {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        // Returns the empty string when nothing was stored, so callers cannot tell "never set"
        // from "set to empty".
        return preferences.getString(IMEI, "");
    }

    public BaseStorage setBasePro(String value) {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        preferences.edit().putString(BASE_PRO, value).commit();
        return this;
    }

    public String getBasePro() {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        return preferences.getString(BASE_PRO, "");
    }

    public BaseStorage setLivePlace(String value) {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        preferences.edit().putString(LIVE_PLACE, value).commit();
        return this;
    }

    public String getLivePlace() {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        return preferences.getString(LIVE_PLACE, "");
    }
    /**
     * Removing the key makes getLivePlace return "" again, the same as before any set.
     */
    public void clearLivePlace() {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        preferences.edit().remove(LIVE_PLACE).commit();
    }

    /**
     * Height is kept as text, for example "172" from DialogUtils' height list, and is stored
     * unchanged with no numeric check.
     */
    public BaseStorage setUserHeight(String value) {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        preferences.edit().putString(USER_HEIGTH, value).commit();
        return this;
    }

    public String getUserHeight() {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        return preferences.getString(USER_HEIGTH, "");
    }
    public void clearUserHeight() {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        preferences.edit().remove(USER_HEIGTH).commit();
    }

    public BaseStorage setUserWeight(String value) {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        preferences.edit().putString(USER_WEIGHT, value).commit();
        return this;
    }

    public String getUserWeight() {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        return preferences.getString(USER_WEIGHT, "");
    }
    public void clearUserWeight() {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        preferences.edit().remove(USER_WEIGHT).commit();
    }

    public BaseStorage setBooldModle(String value) {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        preferences.edit().putString(BOOLD_MODLE, value).commit();
        return this;
    }

    public String getBooldModle() {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        return preferences.getString(BOOLD_MODLE, "");
    }
    public void clearBooldModle() {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        preferences.edit().remove(BOOLD_MODLE).commit();
    }

    public BaseStorage setGroupSaiedIds(String value) {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        preferences.edit().putString(GROUP_SAIED_IDS, value).commit();
        return this;
    }

    /**
     * Unlike the other getters, the default here is "0" rather than "", so a cleared or never-set
     * value reads back as "0".
     */
    public String getGroupSaiedIds() {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        return preferences.getString(GROUP_SAIED_IDS, "0");
    }
    /**
     * After removal, getGroupSaiedIds yields its "0" default, not an empty string.
     */
    public void clearSaiedIds() {
        preferences = context.getSharedPreferences("base_path", Context.MODE_PRIVATE);
        preferences.edit().remove(GROUP_SAIED_IDS).commit();
    }
}
