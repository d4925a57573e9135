/*
 * Sets up process-wide state when the application starts. It records a static instance, caches a
 * LayoutInflater and the screen metrics, initializes the database, starts a package-local service,
 * configures the image loader, copies a settings flag into AppGlobals and sets up local
 * broadcasts. Before onCreate, attachBaseContext installs MultiDex and sends RxJava errors that
 * reach the global handler to a debug log instead of the default rethrow. A static activity list,
 * which callers fill and empty themselves, lets all activities, or all but one, be finished
 * together.
 */
package com.priberio.qccheck;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.priberio.lib.utils.log.LogUtils;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.core.database.DatabaseInitializer;
import com.priberio.qccheck.util.LocalBroadcastHelper;
import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.util.settingManager.SettingManager;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;

public class App extends Application {
    /**
     * Holds strong references, so an activity stays listed until removeActivity is called; add
     * does not check for duplicates.
     */
    public static ArrayList<Activity> activities = new ArrayList<>();
    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;
    private final String tag = App.class.getSimpleName();
    public static LayoutInflater layoutInflater;
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initServices so that getAppContext and other static users of instance work
        // during the rest of startup.
        instance = this;
        initServices();
        Mylog.e("App.java", "**********************************App.init();");

    }

    private void initServices() {
        layoutInflater = LayoutInflater.from(this);
        initScreenMetrics();

        DatabaseInitializer.init(this);

        Intent intent = new Intent("com.sunteach.coreservice");
        // setPackage restricts the implicit intent to this app's own components, which
        // startService requires on newer Android versions.
        intent.setPackage(getPackageName());
        startService(intent);
        initImageLoader(getApplicationContext());
        // Copied once at startup, so this assignment does not follow later changes of the setting.
        AppGlobals.notifyEnabled = SettingManager.getInstance().getIsGuideShowFlag();

        LocalBroadcastHelper.getInstance().initialize(this);
    }

    private void initScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // Values of the default display at startup; nothing here refreshes them after a rotation.
        screenDensity = displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * 添加Activity到容器中
     */
    public static void addActivity(Activity activity) {

        activities.add(activity);
    }

    /**
     * 从容器中移除Activity
     */
    public static void removeActivity(Activity activity) {

        activities.remove(activity);
    }

    /**
     * 遍历所有Activity并finish
     */
    public static void finishAllActivities() {
        // finish only schedules destruction, so the list is unchanged while it is iterated;
        // entries leave it only through removeActivity.
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    /**
     * 遍历所有Activity，除了类名为name的之外全部finish
     */
    public static void finishActivitiesExcept(String name) {
        for (Activity activity : activities) {
            // getLocalClassName is relative to the application package, e.g. "ui.MainActivity" for
            // com.priberio.qccheck.ui.MainActivity, so name must use that form; every matching
            // instance is kept.
            if (activity.getLocalClassName().equals(name)) {
                continue;
            }
            activity.finish();
        }
    }

    /**
     * 初始化图片
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY - 2 is 5 - 2 = 3, so loader threads run below normal priority.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO loads the most recently requested images first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    public static Context getAppContext() {
        // Throws NullPointerException if it is called before onCreate has set instance.
        return App.instance.getApplicationContext();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
        // Raw Consumer, so accept receives Object and casts it to Throwable.
        RxJavaPlugins.setErrorHandler(new Consumer() {
            @Override
            public void accept(Object o) {
                handleRxError((Throwable) o);
            }
            public void handleRxError(Throwable e){
                LogUtils.d("onRxJavaErrorHandler",""+e);
            }
        });
    }
}
