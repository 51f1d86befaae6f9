/*
 * Application subclass that saves the application context in a static field for getContext and
 * sets up the shared ImageLoader with its default configuration when the process starts.
 * getContext returns null until onCreate has run.
 */
package net.solsaro.android.talos.activity;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局Application，提供全局Context
 */
public class TalosApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        //初始化图片加载器
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return context;
    }
}
