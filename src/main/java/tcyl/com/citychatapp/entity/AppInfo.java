/*
 * Keeps one eagerly created AppInfo that holds a fixed platform name and app id, plus the package
 * name and version read from PackageManager. The package fields stay null and 0 until
 * init(Context) has run.
 */
package tcyl.com.citychatapp.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息：来自 PackageManager 的包名和版本号，由 init(Context) 填入。
 */
public class AppInfo {

    private static AppInfo instance = new AppInfo();

    private String CLIENT_PLATFORM = "Android";// 平台
    private String CLINET_APPID = "YOUR_APP_ID";// 应用id
    private String packageName;
    private String versionName;
    private int versionCode;

    private AppInfo() {
    }

    /**
     * 读取包名和版本信息
     */
    public static void init(Context context) {
        // If the package lookup fails, only a stack trace is printed and the fields keep their
        // previous values.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            instance.packageName = info.packageName;
            instance.versionName = info.versionName;
            instance.versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null, since the instance is created when the class loads.
     */
    public static AppInfo getInstace() {
        return instance;
    }

    public String getCLIENT_PLATFORM() {
        return CLIENT_PLATFORM;
    }

    public String getCLINET_APPID() {
        return CLINET_APPID;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
