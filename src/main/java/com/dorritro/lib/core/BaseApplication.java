package com.dorritro.lib.core;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.dorritro.lib.core.bean.event.device.DeviceConnectEvent;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.liulishuo.okdownload.OkDownload;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's Application: starts, once, the libraries the code calls and nothing else
 * starts (blankj Utils, XLog, ARouter, okdownload; WorkManager on demand through
 * Configuration.Provider), and keeps the state its callers read.
 * Java, so that Kotlin callers can use both BaseApplication.instance and getInstance().
 */
public class BaseApplication extends Application implements Configuration.Provider {

    /**
     * Set in onCreate, so it stays null until the Application has been created. Read it only after
     * that.
     */
    public static BaseApplication instance;

    /** Open activities, added and removed by BaseActivity. */
    public List<Activity> activitys = new ArrayList<>();

    /** Whether the USB camera is connected, as last told by DeviceConnectEvent. */
    public boolean isConnected = false;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the libraries start, so code run by the inits below can already reach
        // getInstance().
        instance = this;
        Utils.init(this);
        // logcat, and the day's log file (log/logs_yyyy-MM-dd.log) that feedback sends
        XLog.init(LogLevel.ALL, new AndroidPrinter(), new FilePrinter.Builder(getExternalFilesDir("log").getPath())
                .fileNameGenerator(new DateFileNameGenerator() {
                    @Override
                    public String generateFileName(int logLevel, long timestamp) {
                        return "logs_" + super.generateFileName(logLevel, timestamp) + ".log";
                    }
                }).build());
        ARouter.init(this);
        try {
            OkDownload.setSingletonInstance(new OkDownload.Builder(this).build());
        } catch (IllegalArgumentException e) {
            // already set by an earlier Application in this process
        }
        // EventBus throws when a subscriber registers twice, so register only when this
        // Application is not yet registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * MAIN thread mode, so isConnected is only ever written on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnect(DeviceConnectEvent event) {
        isConnected = event.isConnect();
    }

    /** The code of this software for the account SDK's update check: the application id. */
    public String getSoftWareCode() {
        return getPackageName();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // This is the default configuration. WorkManager asks this provider for it when it first
        // starts on demand.
        return new Configuration.Builder().build();
    }
}
