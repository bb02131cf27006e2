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
        instance = this;
        Utils.init(this);
        XLog.init(LogLevel.ALL);
        ARouter.init(this);
        try {
            OkDownload.setSingletonInstance(new OkDownload.Builder(this).build());
        } catch (IllegalArgumentException e) {
            // already set by an earlier Application in this process
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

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
        return new Configuration.Builder().build();
    }
}
