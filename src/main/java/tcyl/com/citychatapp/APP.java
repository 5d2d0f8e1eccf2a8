/*
 * Application subclass that, on process start, stores the application context and configures the
 * image loader synchronously, then starts three background threads that load area data, set up
 * push and start analytics. These threads run concurrently with the rest of the app and publish
 * their results into public static fields (appTimes, provinces, pushRegId, channelId), so code
 * reading those fields can see the initial values or null until the matching thread has finished.
 * isServiceRunning is a standalone static helper that looks for the app's service among the
 * running services.
 */
package tcyl.com.citychatapp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

import tcyl.com.citychatapp.common.FileStatic;
import tcyl.com.citychatapp.entity.AppInfo;
import tcyl.com.citychatapp.entityd.Province;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.BaseAreaManager;
import tcyl.com.citychatapp.utils.SPStorage;

public class APP extends Application {
    public static String appKey = "";
    /**
     * Replaced by the loadAreas thread, either with the zip times value or with a placeholder
     * text.
     */
    public static String appTimes = "2016-01-01 00:00:00";
    public static Context appContext;
    /**
     * Null until the loadAreas thread assigns it; nothing orders that write before readers on
     * other threads.
     */
    public static List<Province> provinces;
    public static String channelId;
    public static String defaultLabel = "火星";
    public static String pushRegId;
    private String logTag = "app";
    private SPStorage spStorage;
    public static int unreadMailCount;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any thread starts because the loadAreas thread reads appContext.
        appContext = getApplicationContext();
        spStorage = new SPStorage(getApplicationContext());
        // Only this call runs on the calling thread; the three calls after it start threads and
        // return at once, so their results are not ready when onCreate returns.
        initImageLoader();
        loadAreas();
        initPush();
        initAnalytics();
    }

    /**
     * 统计
     */
    private void initAnalytics() {

        new Thread() {
            public void run() {
                String myAppChannel = AppUtils.getMyAppChannel();
                // An empty channel falls back to a fixed default channel id, which is both stored
                // and used for analytics.
                if (AppUtils.isNullThis(myAppChannel)) {
                    spStorage.setFromChanelId("21000000");
                    channelId = "21000000";
                } else {
                    spStorage.setFromChanelId(myAppChannel);
                    channelId = myAppChannel;
                }
                // channelId must already be assigned here because it is passed into the analytics
                // configuration.
                MobclickAgent
                        .startWithConfigure(new MobclickAgent.UMAnalyticsConfig(
                                APP.this.getApplicationContext(),
                                "YOUR_UMENG_APPKEY", channelId));

                AppInfo.init(APP.this.getApplicationContext());
            }
        }.start();
    }

    /**
     * push初始化
     */
    private void initPush() {
        new Thread() {
            @Override
            public void run() {
                // Only the process whose name equals the package name registers; other processes
                // of the app skip registration but still set the logger and read the reg id.
                if (isMainProcess()) {
                    MiPushClient.registerPush(APP.this.getApplicationContext(),
                            "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                }
                // Forwards push SDK log messages to Log.d under the tag "app".
                LoggerInterface logger = new LoggerInterface() {
                    public void log(String s, Throwable throwable) {
                        Log.d(logTag, s, throwable);
                    }

                    public void log(String s) {
                        Log.d(logTag, s);
                    }
                };
                Logger.setLogger(APP.this, logger);
                Logger.disablePushFileLog(APP.this.getApplicationContext());

                // The id read here is kept both in the static field and in SPStorage.
                pushRegId = MiPushClient.getRegId(APP.this
                        .getApplicationContext());
                spStorage.setJpushRegId(pushRegId);// register_id
            }
        }.start();

    }

    /**
     * 初始化省市县数据
     */
    private void loadAreas() {
        new Thread() {
            public void run() {

                String zipAppTimes = AppUtils.getZIPAppTimes();
                // An empty zip times value replaces appTimes with placeholder text instead of
                // keeping its initial value.
                if (AppUtils.isNullThis(zipAppTimes)) {

                    appTimes = "T_T \n";

                } else {
                    appTimes = zipAppTimes;
                }

                provinces = BaseAreaManager.getBaseArea(appContext).provinces;

            }
        }.start();

    }

    /**
     * An app's default process is named after its package, so a match on both this pid and that
     * name identifies the main process; any other process returns false.
     */
    private boolean isMainProcess() {

        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am
                .getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        // The config is built and applied only while loader.isInited() is false, so a repeated call
        // leaves the existing setup alone.
        if (!loader.isInited()) {
            File file = new File(FileStatic.FILE_CACHE);

            // Decodes into memory at most 480x800, uses 4 threads, a 2 MB frequency-limited memory
            // cache, disk files named by MD5 under FileStatic.FILE_CACHE, newest requests first,
            // and 5 s connect and 30 s read timeouts.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .memoryCacheExtraOptions(480, 800)
                    .threadPoolSize(4)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .diskCache(new UnlimitedDiskCache(file))
                    .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5000, 30000))
                    .build();
            loader.init(config);
        }
    }

    /**
     * 检测服务是否开启
     */
    public static boolean isServiceRunning(Context context) {

        // Looks at no more than 30 running services and stops at the first whose class name
        // matches AppService; an empty list or no match gives false.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceInfos = am
                .getRunningServices(30);
        boolean flag = false;
        for (int i = 0; i < serviceInfos.size(); i++) {

            if (serviceInfos.get(i).service.getClassName()
                    .equals("tcyl.com.citychatapp.service.AppService")) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
