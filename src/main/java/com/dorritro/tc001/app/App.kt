package com.dorritro.tc001.app

import com.elvishew.xlog.XLog
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.config.HttpConfig
import com.dorritro.lib.ui.recycler.LoadingFooter
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.UrlConstant

import io.reactivex.plugins.RxJavaPlugins

class App : BaseApplication() {
    override fun onCreate() {
        super.onCreate()

        //去除RxJava2.x中未处理的异常 未处理异常会引闪退
        RxJavaPlugins.setErrorHandler {
            XLog.w("未知异常： ${it.message}")
        }

        // The fixed address is set first: LMS.init then applies the saved server address (KEY_BASE_URL, which
        // LmsEnvConfigureActivity writes) over it, so the fixed one holds only where none was saved.
        UrlConstant.setBaseUrl("https://api.vendor.example/", false)
        LMS.getInstance()
            .init(this)
            .setProductType("TC001")
            .setSoftwareCode(getSoftWareCode())
            .setEnabledLog(false)
            .setAppKey(HttpConfig.APP_KEY)
            .setAppSecret(HttpConfig.APP_SECRET)
        // The base URL must be set before the shared host is copied from it on the next line.
        SharedManager.setBaseHost(UrlConstant.BASE_URL)

    }



    /**
     * Runs at construction, before onCreate, so every refresh layout created later uses these
     * header and footer builders.
     */
    init {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            MaterialHeader(context)
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout -> LoadingFooter(context) }
    }
}
