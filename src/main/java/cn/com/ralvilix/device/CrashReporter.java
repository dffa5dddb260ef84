/*
 * Saves a crash record to local storage. reportCrash renders the throwable's stack trace and joins
 * it into one "&key=value" string stored under PrefKeys.crashInfo. The string also carries device
 * fields from DeviceInfo, the software version and two timestamps. The singleton instance holds no
 * state, and reportCrash is static, so it can be called without the instance.
 */
package cn.com.ralvilix.device;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 异常捕捉器
 */
public final class CrashReporter {

    private static CrashReporter instance = new CrashReporter();

    public static CrashReporter getInstance() {
        return instance;
    }

    private CrashReporter() {
    }

    /**
     * 将异常信息与设备信息保存到本地
     */
    public static void reportCrash(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        String stacktrace = writer.toString();

        String modelInfo = "";
        modelInfo += "&device_name=" + DeviceInfo.brand;
        modelInfo += "&os=" + DeviceInfo.model;
        modelInfo += "&os_version=" + DeviceInfo.osVersion;
        modelInfo += "&soft_name=20";
        modelInfo += "&soft_version=" + AppConfig.softVersion;
        modelInfo += DeviceInfo.getIdParams();
        modelInfo += "&errinfo=" + stacktrace;
        // curtime is taken from RefreshScheduler's server-based clock, while localtime below uses
        // the device clock, so the record keeps both readings of the crash moment.
        modelInfo += "&curtime=" + RefreshScheduler.getCurrentTimeString();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date date = new Date(System.currentTimeMillis());
        modelInfo += "&localtime=" + formatter.format(date);

        LocalStorage.saveString(PrefKeys.crashInfo, modelInfo);
    }
}
