/*
 * Reads server addresses from the raw "server" properties resource, returning a built-in default
 * when a key is missing.
 */
package apps.utils;

import android.content.Context;

import cn.selnorex.pedometer.activity_l88.R;

public class UrlUtil {

    /**
     * Each method loads the resource again on every call, so nothing is cached between calls.
     */
    public static String getUploadFwVerStr(Context ct){
        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        String url = pu.getPropsObj().getProperty("server.uploadFwVer", "127.0.0.1");
        return url;
    }

    public static String getCheckFirewareStr(Context ct){
        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        String url =pu.getPropsObj().getProperty("server.fireware.check", "http://app.client.example/common/api/get_firmware_info");
        return url;
    }

    public static String getDownloadFwVerStr(Context ct){
        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        String url =pu.getPropsObj().getProperty("server.downloadFwVer", "http://app.client.example/selnorex/api/sport-info/target/");
        return url;
    }
    /**
     * UploadUtil passes this value to String.format with two arguments when building the check URL
     * for an "ifone" device.
     */
    public static String getDownLoadServerUrl(Context ct){
        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        String url =pu.getPropsObj().getProperty("server.newfirmware.check", "http://test.fw.vendor.example/common/api/check_version");
        return url;
    }
}
