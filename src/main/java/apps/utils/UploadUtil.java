/*
 * Checks a server for newer pedometer firmware, downloads the firmware image and hands off to the
 * firmware-update screen. A check starts from startUpdate or goToUpdateAgainCheck, which run
 * CheckNewFirmWare on a worker thread; parseServerNewFW stores the server version and download URL
 * in fields and in PublicData, then either prompts the user directly or goes through
 * updateFirmware and the ISUPDATE message. Confirming the prompt runs GetNordicZip, whose success
 * message opens DfuUpdateFirmware. Worker threads reach the UI through mHandler messages or
 * runOnUiThread, and the check must finish before a download because serverNordicUrl is only
 * filled by parseServerNewFW.
 */
package apps.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.selnorex.pedometer.activity.DfuUpdateFirmware;
import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.protocol.GlobalVar;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {

    /**
     * Log tag; the message codes below are the what values handled by mHandler.
     */
    private static final String TAG = "UploadUtil";
    private static final int UPDATEZIP_OK = 1111;
    private static final int REQUEST_ENABLE_BT = 3111;
    private static final int GET_FIRVERSIONING = 2222;
    private static final int ISUPDATE = 3333;
    private static final int UPDATEING = 4444;
    /**
     * Used as the request code when DfuUpdateFirmware is started for a result.
     */
    private final int UPDATESUCCESS = 5555;
    /**
     * Holds the raw version string from the most recent successful server check, shared by all
     * instances.
     */
    public static String VERSION = "";
    private ProgressDialog progressDialog;
    /**
     * Optional listener; when set, it is told about a needed update instead of this class showing
     * its own prompt.
     */
    private CallBack callbabck;
    /**
     * Set by goToUpdateAgainCheck and cleared by parseServerNewFW; it picks which branch handles
     * the server version.
     */
    private boolean againCheck = false;
    private Activity mContext;
    /**
     * Both versions are read from the "setting" preferences once, in the constructor.
     */
    public String nordicVersion;
    public String freescaleVersion;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object; instances must be created on a thread with a Looper, normally the UI
     * thread. Messages sent from the download and check threads are handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Download finished: the update activity is started and the current activity
                // closed.
                case UPDATEZIP_OK:
                    if (mContext != null) {
                        Intent intent = new Intent(mContext, DfuUpdateFirmware.class);
                        mContext.startActivityForResult(intent, UPDATESUCCESS);
                        mContext.finish();
                    }
                    break;
                case GET_FIRVERSIONING:
                    if (mContext != null) {
                        // The dialog is kept in progressDialog so worker threads can dismiss it
                        // later.
                        progressDialog = DialogUtil.showMsg(mContext, mContext.getString(R.string.get_firversioning));
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }
                    break;
                case ISUPDATE:
                    if (mContext != null) {
                        Logger.i(TAG, "callbabck" + callbabck);
                        // Without a callback this class shows its own confirm dialog; with one,
                        // the caller decides.
                        if (callbabck == null) {
                            goToUpdate();
                        } else {
                            callbabck.onNeedUpdate();
                        }
                    }
                    break;
                case UPDATEING:
                    if (mContext != null) {
                        progressDialog = DialogUtil.updateing(mContext);
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads from the "setting" preference file using mContext, so mContext must be set before any
     * call; type tells ConfigHelper which stored type to return.
     */
    private Object getSharePref(String key, int type) {
        return ConfigHelper.getSharePref(mContext, "setting", key, type);
    }

    public interface CallBack {
        public void onNeedUpdate();
    }

    /**
     * The context is stored before the preference reads because getSharePref depends on it.
     */
    public UploadUtil(Activity mContext) {
        this.mContext = mContext;
        nordicVersion = (String) getSharePref("NORDIC_VERSION", ConfigHelper.DATA_STRING);
        freescaleVersion = (String) getSharePref("FREESCALE_VERSION", ConfigHelper.DATA_STRING);
    }

    /**
     * Chains to the single-argument constructor so the stored versions are loaded before the
     * callback is attached.
     */
    public UploadUtil(Activity mContext, CallBack callbabck) {
        this(mContext);
        this.callbabck = callbabck;
    }

    /**
     * Runs on a worker thread: builds the check URL, fetches the reply through HttpUtil and passes
     * it to parseServerNewFW.
     */
    Runnable CheckNewFirmWare = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "---CheckNewFireWare---");
            String url = StringUtil.getCheckVersionStr(mContext);
            String sVersion = (String) getSharePref("SOFT_VERSION", ConfigHelper.DATA_STRING);

            String deviceName = (String) ConfigHelper.getSharePref(mContext, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
            // For a bound device named "ifone", the URL comes from the configured server template
            // instead, formatted with "L88" and the version from GlobalVar.allVersion.
            if (deviceName.equals("ifone")) {
                String customVersion = GlobalVar.allVersion;
                url = String.format(UrlUtil.getDownLoadServerUrl(mContext), "L88", customVersion);
            }
            Logger.d(TAG, "请求地址：" + url);
            HttpUtil mHttpUtil = new HttpUtil(mContext);
            mHttpUtil.httpGetReq(url);
            // The reply is read from httpResponseResult after httpGetReq returns.
            String rst = mHttpUtil.httpResponseResult;
            Logger.d(TAG, "返回json：" + rst);
            parseServerNewFW(rst);
        }
    };

    public String serverNordicVersion = "";

    /**
     * Filled from the "updateurl" field by parseServerNewFW; stays empty until a check succeeds.
     */
    public String serverNordicUrl = "";
    /**
     * Runs on a worker thread: downloads the image at serverNordicUrl into the app's files
     * directory, then sends UPDATEZIP_OK. An empty URL or one without "/" shows a network error
     * toast instead.
     */
    Runnable GetNordicZip = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(UPDATEING);
            Logger.e(TAG, "serverNordicUrl="+serverNordicUrl);
            if (!"".equals(serverNordicUrl) && serverNordicUrl.lastIndexOf("/") != -1) {
                // The name keeps the leading slash here; for example ".../fw/Nordic_v2.zip" gives
                // "/Nordic_v2.zip".
                PublicData.nordicZipName = serverNordicUrl.substring(serverNordicUrl.lastIndexOf("/"));
                Logger.i(TAG, "下载nordic的url : " + serverNordicUrl + " 名称是:" + PublicData.nordicZipName);
                // A name without "Nordic" falls back to "Nordic.zip"; a URL ending in "/" yields
                // just "/" and takes this branch. Otherwise the leading slash is removed, so
                // "/Nordic_v2.zip" becomes "Nordic_v2.zip".
                if (TextUtils.isEmpty(PublicData.nordicZipName) || !PublicData.nordicZipName.contains("Nordic")) {
                    PublicData.nordicZipName = "Nordic.zip";
                } else {
                    PublicData.nordicZipName = PublicData.nordicZipName.substring(0, 1).equals("/") ? PublicData.nordicZipName.substring(1) : PublicData.nordicZipName;
                }
                Logger.i(TAG, "下载nordic的url : " + serverNordicUrl + " 名称是:" + PublicData.nordicZipName);

                try {
                    URL url = new URL(serverNordicUrl);
                    HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                    conn.connect();
                    // Only HTTP 200 is treated as success; any other code clears the stored name
                    // and shows a network error toast.
                    if (conn.getResponseCode() == 200) {
                        File file = new File(mContext.getApplicationContext().getFilesDir(), PublicData.nordicZipName);
                        // An older file with the same name is deleted first so the new download
                        // replaces it entirely.
                        if (file.exists()) {
                            file.delete();
                        }
                        InputStream inputStream = conn.getInputStream();
                        boolean d = file.createNewFile();
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        Logger.i(TAG, "下载成功!!!d" +d +"-----"+ file.getPath());
                        byte[] buffer = new byte[4096];
                        int readLength = 0;
                        // Copies the body in 4096-byte chunks until read returns -1 at end of
                        // stream.
                        while ((readLength = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, readLength);
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        inputStream.close();
                        Logger.i(TAG, "下载" + PublicData.nordicZipName + "成功!!!");

                        if (progressDialog!=null) {
                            progressDialog.dismiss();
                        }

                        // Posted only after the file is fully written and closed, so the update
                        // screen sees the complete image.
                        mHandler.sendEmptyMessage(UPDATEZIP_OK);
                    } else {
                        if (progressDialog!=null) {
                            progressDialog.dismiss();
                        }

                        PublicData.nordicZipName="";
                        if (mContext != null) {
                            mContext.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mContext, mContext.getString(R.string.NetWorkError), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if (progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                }
            }else {
                if (progressDialog!=null) {
                    progressDialog.dismiss();
                }
                PublicData.nordicZipName="";
                if (mContext != null) {
                    mContext.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext,mContext.getString(R.string.NetWorkError), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };

    public String serverFreescaleVersion = "";
    public String serverFreescaleUrl = "";
    /**
     * Downloads the image at serverFreescaleUrl into the files directory and sends UPDATEZIP_OK on
     * HTTP 200; the finally block dismisses the dialog on every path.
     */
    Runnable GetFreescaleBin = new Runnable() {

        @Override
        public void run() {
            PublicData.freescaleBinName = serverFreescaleUrl.substring(serverFreescaleUrl.lastIndexOf("/"));
            // Without "kl17" in the name, it is built from the stored version; for
            // freescaleVersion "3.1" this gives "kl17.3.1.bin".
            if (TextUtils.isEmpty(PublicData.freescaleBinName) || !PublicData.freescaleBinName.contains("kl17")) {
                PublicData.freescaleBinName = "kl17." + freescaleVersion + ".bin";
            } else {
                PublicData.freescaleBinName = PublicData.freescaleBinName.substring(0, 1).equals("/") ? PublicData.freescaleBinName.substring(1) : PublicData.freescaleBinName;
            }
            Logger.i(TAG, "下载freescale的url : " + serverFreescaleUrl + " 名称是:" + PublicData.freescaleBinName);

            try {
                URL url = new URL(serverFreescaleUrl);
                HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                conn.connect();
                if (conn.getResponseCode() == 200) {
                    File file = new File(mContext.getFilesDir(), PublicData.freescaleBinName);
                    if (file.exists()) {
                        file.delete();
                    }
                    InputStream inputStream = conn.getInputStream();
                    file.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int readLength = 0;
                    while ((readLength = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, readLength);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();
                    Logger.i(TAG, "下载" + PublicData.freescaleBinName + "成功!!!");

                    mHandler.sendEmptyMessage(UPDATEZIP_OK);
                } else {
                    if (progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                    if (mContext != null) {
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mContext, mContext.getString(R.string.NetWorkError), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (progressDialog!=null) {
                    progressDialog.dismiss();
                }
            }

        }
    };

    /**
     * Shows the updating dialog and starts a check whose result goes through the
     * compare-and-prompt branch of parseServerNewFW, chosen by setting againCheck first.
     */
    public void goToUpdateAgainCheck() {
        Logger.i(TAG, "准备升级...goToUpdateAgainCheck");
        againCheck = true;
        mHandler.sendEmptyMessage(UPDATEING);
        new Thread(CheckNewFirmWare).start();
    }

    /**
     * Shows a confirm dialog only when a pedometer is bound; otherwise it does nothing.
     */
    public void goToUpdate() {
        Logger.e(TAG, "进入gotoUpdate");
        boolean isBind = PublicData.isBindingPedometer(mContext, false);
        if (isBind) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.download_it_now));
            // The dialog cannot be cancelled and the key listener consumes every key, including
            // back, so the button is the only way out.
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            builder.setNegativeButton(mContext.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

                    // The download starts only when the device has a Bluetooth adapter and it is
                    // switched on; otherwise a toast explains why.
                    if (mBluetoothAdapter == null) {
                        if (mContext != null) {
                            Toast.makeText(mContext, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                        }
                    } else if (!mBluetoothAdapter.isEnabled()) {
                        Toast.makeText(mContext, R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
                    } else {
                        new Thread(GetNordicZip).start();
                    }
                }
            });
            builder.show();
        }
    }

    private void updateFirmware() {
        // Throws NumberFormatException if the stored Nordic version is empty or not a number.
        float server_Nordic = Float.parseFloat(nordicVersion);
        int ret = 0;
        Logger.i(TAG, "ret : " + ret);
        // A positive ret records the step in PublicData and posts ISUPDATE; otherwise the
        // up-to-date toast is shown only when no callback is set.
        if (ret > 0) {
            PublicData.updateStep = 1;
            PublicData.updateStep = ret;
            mHandler.sendEmptyMessage(ISUPDATE);
        } else {//无需升级
            if(mContext != null)
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callbabck==null) {
                            Toast.makeText(mContext, mContext.getString(R.string.the_new_version), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        }
    }

    /**
     * Starts a check without a dialog, and only when a pedometer is bound; againCheck stays as it
     * is, so the result normally goes through updateFirmware.
     */
    public void startUpdate() {
        if (PublicData.isBindingPedometer(mContext, false)) {
            new Thread(CheckNewFirmWare).start();
        }
    }


    /**
     * Expects a JSON object with "result", "message" and "data"; result "0" means success and data
     * must hold "version" and "updateurl". Other results, a missing key in the text or a
     * JSONException dismiss the dialog and show a failure toast.
     */
    private void parseServerNewFW(String rst) {
        try {
            // A plain substring test on the raw reply, done before parsing, so a reply lacking any
            // of the three keys is rejected without parsing.
            if (rst.indexOf("\"result\"") != -1 && rst.indexOf("\"message\"") != -1 && rst.indexOf("\"data\"") != -1) {
                JSONObject jsonObj = JSONObjectInstrumentation.init(rst);
                String result = jsonObj.getString("result");
                Logger.e(TAG, "11111111111111>>result:" + result);
                if ("0".equals(result)) {
                    JSONObject jsondata = jsonObj.getJSONObject("data");
                    String server_newver = jsondata.getString("version");
                    String updateUrl = jsondata.getString("updateurl");

                    Logger.i(TAG, "data" + jsondata);
                    Logger.i(TAG, "server_newver" + server_newver);
                    Logger.i(TAG, "updateUrl" + updateUrl);
                    Logger.i(TAG, "nordicVersion" + nordicVersion);

                    if (!TextUtils.isEmpty(server_newver)) {
                        // The raw server version is stored in several places: this field,
                        // PublicData, GlobalVar.allVersion (used by the next "ifone" check URL)
                        // and VERSION.
                        serverNordicVersion = server_newver;
                        PublicData.serverNordicVersion = serverNordicVersion;
                        serverNordicUrl = updateUrl;

                        Logger.i(TAG, "againCheck" + againCheck);
                        GlobalVar.allVersion = server_newver;
                        final String version_server = server_newver;
                        UploadUtil.VERSION = version_server;
                        // The N, R and H parts below are split from this fixed string, not from
                        // the server reply.
                        server_newver = "N2.0R0.4H0.1";

                        int nIndex = server_newver.trim().indexOf("N");
                        int rIndex = server_newver.trim().indexOf("R");
                        int hIndex = server_newver.trim().indexOf("H");

                        // Each part is the text between its letter and the next one; for
                        // "N2.0R0.4H0.1", nIndex 0, rIndex 4 and hIndex 8 give n "2.0", r "0.4"
                        // and h "0.1".
                        String n = server_newver.trim().substring(nIndex + 1, rIndex);
                        String r = server_newver.trim().substring(rIndex + 1, hIndex);
                        String h = server_newver.trim().substring(hIndex + 1, server_newver.trim().length());

                        Logger.i(TAG, "n" + n);
                        Logger.i(TAG, "r" + r);
                        Logger.i(TAG, "h" + h);

                        // This replaces the full server version stored in
                        // PublicData.serverNordicVersion a few lines above with just the N part.
                        PublicData.serverNordicVersion = n;
                        PublicData.serverHeartrateVersion = h;
                        PublicData.serverResMapVersion = r;
                        // The flag is cleared at once so a later plain check goes through
                        // updateFirmware.
                        if (againCheck) {
                            againCheck = false;
                            if (progressDialog!=null) {
                                progressDialog.dismiss();
                            }
                            if (mContext != null) {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.i(TAG, "serverNordicVersion++" + serverNordicVersion);
                                        String mVersion = (String) ConfigHelper.getSharePref(mContext, "setting", "SOFT_VERSION", ConfigHelper.DATA_STRING);
                                        Logger.i(TAG, "localNordicVersion++" + mVersion);
                                        float vVer = Float.parseFloat(PublicData.softVersion);
                                        float rVer = Float.parseFloat(PublicData.resMapVersion);
                                        float yVer = Float.parseFloat(PublicData.heartrateVersion);

                                        float vNewVer = Float.parseFloat(PublicData.serverNordicVersion);
                                        float rNewVer = Float.parseFloat(PublicData.serverResMapVersion);
                                        float yNewVer = Float.parseFloat(PublicData.serverHeartrateVersion);

                                        // Marks only the Nordic part for update; the res-map and
                                        // heart-rate flags are cleared.
                                        PublicData.nordicUpVersion = true;
                                        PublicData.resMapUpVersion = false;
                                        PublicData.heartrateUpVersion = false;

                                        Logger.i(TAG, "PublicData.nordicUpVersion++" + PublicData.nordicUpVersion);
                                        Logger.i(TAG, "PublicData.resMapUpVersion++" + PublicData.resMapUpVersion);
                                        Logger.i(TAG, "PublicData.heartrateUpVersion++" + PublicData.heartrateUpVersion);

                                        // The raw server version and the stored SOFT_VERSION are
                                        // compared as floats, so both must parse as numbers; for
                                        // example local "1.2" and server "1.5" give 1.2 < 1.5 and
                                        // open the confirm dialog.
                                        float net = Float.parseFloat(version_server);
                                        float lol = Float.parseFloat(mVersion);
                                        Logger.d("Avater","net == " + net+ "  ,  lol  == "+lol);
                                        Logger.w("Avater","本地的版本比服务器的版本要高，不需要升级！");
                                        if (lol < net) {
                                            goToUpdate();
                                        } else {
                                            Toast.makeText(mContext, mContext.getString(R.string.the_new_version), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        } else {
                            updateFirmware();
                        }
                    }
                    // Logs server_newver, which at this point is the fixed string assigned above.
                    Logger.d("TAG", "Check Server FW ver :" + server_newver);
                } else {
                    if (progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                    if (mContext != null) {
                        Logger.d("TAG", "failed :");
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                Logger.d("TAG", "failed :");
                                // Uses the application context for this toast instead of the
                                // activity.
                                Toast.makeText(GlobalApp.globalApp.getApplicationContext(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } else {
                if (progressDialog!=null) {
                    progressDialog.dismiss();
                }
                if (mContext != null) {
                    mContext.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (JSONException e1) {
            if (progressDialog!=null) {
                progressDialog.dismiss();
            }
            if (mContext != null) {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

}
