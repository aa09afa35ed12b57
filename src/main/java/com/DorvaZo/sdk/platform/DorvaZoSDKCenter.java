/*
 * Bridges a caller that passes arguments as batches of strings to a platform SDK implementation
 * and to two optional analytics helpers, umeng and dataEye. The caller first pushes values through
 * setIntParam, setDoubleParam or setStringParam, then calls endAddParams, which files the batch
 * under a fresh UUID in methodParamsMap and makes that UUID the current key. The next entry method
 * captures that key and reads its batch, and most of them do the real work later in a runnable on
 * the supplied Handler. The analytics and banner methods remove the entry once it is used, while
 * the bean-based platform calls pass the key and map to the bean constructors instead. The
 * constructor picks the DorvaZoSDK implementation and probes for the analytics libraries; the
 * implementation, Activity and Handler are kept in static fields shared by every instance.
 */
package com.DorvaZo.sdk.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.DorvaZo.sdk.DorvaZoTools;
import com.DorvaZo.sdk.bean.DorvaZoCommonBean;
import com.DorvaZo.sdk.bean.DorvaZoCustomMethodBean;
import com.DorvaZo.sdk.bean.DorvaZoPayInfoBean;
import com.DorvaZo.sdk.bean.DorvaZoRoleInfoBean;
import com.DorvaZo.sdk.bean.DorvaZoServerInfoBean;
import com.DorvaZo.sdk.dataeye.DorvaZoDataEyeImpl;
import com.DorvaZo.sdk.dataeye.DorvaZoDataEyeInterface;
import com.DorvaZo.sdk.exception.DorvaZoParamsNotMatchException;
import com.DorvaZo.sdk.platform.impl.DorvaZoNdSDK;
import com.DorvaZo.sdk.platform.impl.DorvaZoSDK;
import com.DorvaZo.sdk.platform.impl.DorvaZoUCSdkImpl;
import com.DorvaZo.sdk.umeng.DorvaZoUmeng;
import com.DorvaZo.sdk.umeng.DorvaZoUmengImpl;
import com.DorvaZo.sdk.utils.DorvaZoLog;
import com.DorvaZo.sdk.utils.DorvaZoLog.Tag;
import com.DorvaZo.sdk.utils.DorvaZoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Every entry method works on the single current key, so a batch must be followed by its own call
 * before the next endAddParams. If two batches are closed first, the call meant for the first
 * batch reads the second one, and the first entry stays in the map. Action methods return an empty
 * string at once. The query methods compute their value on the calling thread: UID, user name,
 * session id, version, flag, order serial, both device ids and the two config lookups.
 */
public final class DorvaZoSDKCenter implements DorvaZoPlatform
{
    /**
     * These three are static, so the latest construction decides the Activity, Handler and
     * platform implementation used by every instance. activity and handler are assigned before the
     * network check, but sdk is only set after it passes. The lifecycle hooks test sdk for null
     * and relaunch the app in that case.
     */
    private static DorvaZoSDK sdk = null;
    private static Handler handler;
    private static Activity activity;
    /**
     * UUID of the batch filed by the latest endAddParams. Each entry method copies it into mKey
     * before posting work, so a later batch cannot redirect a runnable that is already posted. It
     * stays null until endAddParams first runs. A HashMap lookup with a null key then finds
     * nothing, and a null params list makes every reader throw and take its mismatch branch, whose
     * toast shows "params not matched:null".
     */
    private String key;
    /**
     * Pending argument batches, keyed by UUID. Entries are put on the caller's thread and removed
     * either on the caller's thread or inside runnables on the handler or UI thread, depending on
     * the method.
     */
    private Map<String, ArrayList<String>> methodParamsMap = new HashMap<String, ArrayList<String>>();
    /**
     * Batch under construction, null between batches. The set*Param methods create it lazily, and
     * endAddParams moves it into methodParamsMap and then nulls it, so each batch owns a separate
     * list.
     */
    private ArrayList<String> paramsList = null;
    /**
     * The constructor fills in umeng and dataEye, and either may stay null. Every forwarding call
     * in this class checks for null, so a call still consumes its batch when the library is
     * absent.
     */
    private DorvaZoUmeng umeng = null;
    private DorvaZoDataEyeInterface dataEye = null;
    /**
     * Written on the UI thread and polled in a sleep loop on the caller's thread by
     * UMstartWithAppkey. volatile makes the write visible to that loop without locking.
     */
    volatile boolean end = false;
    /**
     * Last value produced by UMgetConfigParams. Each call resets it to the empty string first, so
     * a failed lookup never returns the previous result.
     */
    private String getConfigParams = null;
    /**
     * Settings loaded from the config.properties asset; only the DEBUG key is read in this class.
     * It stays null when construction stops at the network check.
     */
    private Properties properties;

    /**
     * The steps run in a fixed order. Properties are loaded before the umeng debug flag reads
     * them. sdk.init() and NdComInitJni run before the analytics helpers are attached. setUmeng
     * and setDataEye come last, so the sdk receives the final helpers, null ones included.
     */
    public DorvaZoSDKCenter(Activity activity, Handler handler, DorvaZoSDK sdk, DorvaZoUmeng umengImpl)
    {
        this.activity = activity;
        this.handler = handler;

        // No network stops construction right after the message is sent. sdk keeps whatever it
        // held before, and umeng, dataEye and properties stay null on this instance.
        int networkType = DorvaZoTools.getNetworkType(this.activity);
        if(networkType == DorvaZoTools.NET_TYPE_NONE)
        {
            // The message uses what -1 and a user-facing text, and it is sent before returning.
            // Whoever owns the Handler decides how to present it.
            this.handler.sendMessage(handler.obtainMessage(-1, "请检查网络哦~亲~"));
            return;
        }
        else
        {
            properties = new Properties();
            try
            {
                // A missing or unreadable asset only prints its stack trace. properties then stays
                // empty, and the DEBUG lookup below falls back to "false".
                properties.load(this.activity.getAssets().open("config.properties"));
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            // A supplied implementation wins and skips all probing. Otherwise each probe that
            // finds its marker class overwrites sdk. The DorvaZoUCSdkImpl probe runs second, so
            // when both marker classes are on the classpath, that instance is the one kept.
            if (sdk != null)
            {
                DorvaZoSDKCenter.sdk = sdk;
            }
            else
            {
                try
                {
                    // Class.forName throws ClassNotFoundException when the marker class is absent.
                    // The empty catch treats that as not found and leaves sdk as it was.
                    Class.forName("com.nd.commplatform.NdCommplatform");
                    DorvaZoLog.d(Tag.THIRDSDK, "find 91-sdk");
                    DorvaZoSDKCenter.sdk = new DorvaZoNdSDK(this.activity, this.handler);
                }
                catch (Exception e)
                {

                }
                try
                {
                    Class.forName("cn.uc.gamesdk.UCGameSDK");
                    DorvaZoLog.d(Tag.THIRDSDK, "find UCGameSDK");
                    DorvaZoSDKCenter.sdk = new DorvaZoUCSdkImpl(this.activity, this.handler);
                }
                catch (Exception e)
                {

                }

                // Because sdk is static, a value left by an earlier construction also passes this
                // check. The exception is thrown only when no implementation was ever set, and it
                // propagates out of the constructor unchecked.
                if (DorvaZoSDKCenter.sdk == null)
                {
                    throw new RuntimeException("SDK 接入不能为空!!");
                }
            }
            // sdk.init() runs on the constructing thread, not through the handler, and before the
            // umeng and dataEye helpers exist.
            DorvaZoSDKCenter.sdk.init();
            // Runs after sdk.init() on every construction that gets past the network check.
            NdComInitJni();

            // A supplied umeng helper is used as is and never gets setDebugMode. Only a probed
            // DorvaZoUmengImpl takes its debug flag from DEBUG, compared with equalsIgnoreCase.
            // For example, DEBUG=TRUE gives true, DEBUG=yes gives false, and a missing key gives
            // "false", which is false.
            if (umengImpl != null)
            {
                this.umeng = umengImpl;
            }
            else
            {
                try
                {
                    Class.forName("com.umeng.analytics.MobclickAgent");
                    DorvaZoLog.d(Tag.THIRDSDK, "find umeng");
                    this.umeng = new DorvaZoUmengImpl(this.activity);
                    boolean debug = properties.getProperty("DEBUG", "false").equalsIgnoreCase("true");
                    this.umeng.setDebugMode(debug);
                }
                catch (Exception e)
                {
                    DorvaZoLog.d(Tag.THIRDSDK, "not find umeng");
                }
            }
            // dataEye is always probed; the constructor offers no way to supply one. When found,
            // it is resumed at once with the constructing activity, apart from any later
            // onGameActivityResume.
            try{
                Class.forName("com.dataeye.DCAgent");
                DorvaZoLog.d(Tag.THIRDSDK, "find com.dataeye.DCAgent");
                this.dataEye = new DorvaZoDataEyeImpl(this.activity);
                this.dataEye.onResume(activity);
            }catch(Exception e)
            {
                DorvaZoLog.d(Tag.THIRDSDK, "not find dataeye");
            }
            // this.sdk here resolves to the static field. Both helpers are handed over even when
            // null.
            this.sdk.setUmeng(this.umeng);
            this.sdk.setDataEye(this.dataEye);
        }
    }
    /**
     * Appends the decimal text of the value, so 42 becomes "42". The readers that use
     * Integer.parseInt accept that form.
     */
    public void setIntParam(int param)
    {
        if (paramsList == null)
        {
            paramsList = new ArrayList<String>();
        }
        paramsList.add(param + "");
    }

    /**
     * Appends Double's text form, so 2 becomes "2.0" and 1.5 becomes "1.5". Integer.parseInt
     * rejects "2.0", so a whole number bound for an int slot must go through setIntParam, or the
     * reader takes its mismatch branch. Slots read with Double.parseDouble accept both forms.
     */
    public void setDoubleParam(double param)
    {
        if (paramsList == null)
        {
            paramsList = new ArrayList<String>();
        }
        paramsList.add(param + "");
    }

    /**
     * Stored exactly as given. A null element is passed on as null to string slots, and it makes
     * an Integer.parseInt or Double.parseDouble slot throw, which the readers treat as a mismatch.
     */
    public void setStringParam(String param)
    {
        if (paramsList == null)
        {
            paramsList = new ArrayList<String>();
        }
        paramsList.add(param);
    }

    /**
     * Closes the current batch. A fresh random UUID becomes key, the list is filed under it (an
     * empty list if nothing was added), and paramsList is cleared. Example: setIntParam(3),
     * setStringParam("a"), endAddParams files ["3", "a"] under a new key. With an empty batch, any
     * reader that needs index 0 throws IndexOutOfBoundsException and takes its mismatch branch.
     */
    public void endAddParams()
    {
        key = UUID.randomUUID().toString();
        if (paramsList == null)
        {
            paramsList = new ArrayList<String>();
        }
        methodParamsMap.put(key, paramsList);
        DorvaZoLog.d(Tag.THIRDSDK, "endAddParams" + paramsList.toString());
        paramsList = null;
    }

    /**
     * Both getters return the helpers chosen by the constructor, possibly null; nothing re-probes
     * here.
     */
    public DorvaZoUmeng getUmeng()
    {
        return umeng;
    }
    public DorvaZoDataEyeInterface getDataEye() {
        return dataEye;
    }

    /**
     * Asks the sdk on the calling thread. A null version is returned as a single space, not as
     * null or an empty string.
     */
    @Override
    public String OtherPlatformGetVersion()
    {
        String version = sdk.getPlatformVersion();
        return version == null ? " " : version;
    }

    /**
     * Queried synchronously like the version, and also logged. A null flag is returned as a single
     * space.
     */
    @Override
    public String getPlatformFlag()
    {
        String flag = sdk.getPlatformFlag("");
        DorvaZoLog.d(Tag.THIRDSDK, "getPlatformFlag : " + flag);
        return flag == null ? " " : flag;
    }

    /**
     * The bean is built on the calling thread from the current key and map. The platform login
     * itself runs later on the handler thread, so the empty return says nothing about whether the
     * login succeeded.
     */
    @Override
    public String OtherPlatformLogin()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "Login");
        final String mKey = key;
        try
        {
            // When the bean constructor throws DorvaZoParamsNotMatchException, nothing is
            // posted and the empty string is still returned. This method does not remove the
            // parameter entry itself.
            final DorvaZoCommonBean common = new DorvaZoCommonBean(activity, mKey, methodParamsMap);
            handler.post(new Runnable()
            {
                public void run()
                {
                    sdk.OtherPlatformLogin(common);
                }
            });
        }
        catch (DorvaZoParamsNotMatchException e)
        {
        }
        return "";
    }

    /**
     * Same pattern as login. The bean is built now and the platform logout runs later on the
     * handler thread. If the bean rejects the batch, the logout is dropped with no log line or
     * toast.
     */
    @Override
    public String OtherPlatformLogout()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "OtherPlatformLogout");
        final String mKey = key;
        try
        {
            final DorvaZoCommonBean common = new DorvaZoCommonBean(activity, mKey, methodParamsMap);
            handler.post(new Runnable()
            {
                public void run()
                {
                    sdk.OtherPlatformLogout(common);
                }
            });
        }
        catch (DorvaZoParamsNotMatchException e)
        {

        }
        return "";
    }

    /**
     * Unlike login, the platform query runs synchronously on the calling thread so its value can
     * be returned. A rejected batch and a null answer both yield the empty string, so the caller
     * cannot tell them apart.
     */
    @Override
    public String OtherPlatformGetUID()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "OtherPlatformGetUID");
        final String mKey = key;
        String result = null;
        try
        {
            DorvaZoCommonBean common = new DorvaZoCommonBean(activity, mKey, methodParamsMap);
            result = sdk.OtherPlatformGetUID(common);
        }
        catch (DorvaZoParamsNotMatchException e)
        {
        }
        DorvaZoLog.d(Tag.THIRDSDK, "uid:" + result);
        return (result == null ? "" : result);
    }

    /**
     * Synchronous query like OtherPlatformGetUID. A null user name or a rejected batch becomes "",
     * after logging the raw result.
     */
    @Override
    public String OtherPlatformGetUserName()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "OtherPlatformGetUserName");
        final String mKey = key;
        String result = null;
        try
        {
            DorvaZoCommonBean common = new DorvaZoCommonBean(activity, mKey, methodParamsMap);
            result = sdk.OtherPlatformGetUserName(common);
        }
        catch (DorvaZoParamsNotMatchException e)
        {
        }
        DorvaZoLog.d(Tag.THIRDSDK, "username:" + result);

        return (result == null ? "" : result);
    }

    /**
     * Synchronous query like the UID one. The session id is logged before the null-to-empty
     * conversion, so the log can show "sessionid:null" while the caller gets "".
     */
    @Override
    public String OtherPlatformSessionID()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "OtherPlatformSessionID");
        final String mKey = key;
        String result = null;
        try
        {
            DorvaZoCommonBean common = new DorvaZoCommonBean(activity, mKey, methodParamsMap);
            result = sdk.OtherPlatformSessionID(common);
        }
        catch (DorvaZoParamsNotMatchException e)
        {
        }
        DorvaZoLog.d(Tag.THIRDSDK, "sessionid:" + result);
        return (result == null ? "" : result);
    }

    /**
     * Drops the current batch and returns a new random id. UUID text has 36 characters including
     * four dashes, so removing the dashes leaves 32 hex digits. Nothing else records or checks the
     * id.
     */
    public String getOrderSerial()
    {
        methodParamsMap.remove(key);
        DorvaZoLog.d(Tag.THIRDSDK, "getOrderSerial");
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Alias that only adds its own log line before delegating, so it also removes the current
     * batch.
     */
    public String DorvaZoGetOrderSerial()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DorvaZoGetOrderSerial");
        return getOrderSerial();
    }

    /**
     * Reads the device id from the telephony service on the calling thread and returns it as the
     * system gives it. The current batch is neither read nor removed.
     */
    public String DorvaZoGetOpenUDID()
    {
        TelephonyManager mTeleManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return mTeleManager.getDeviceId();
    }

    /**
     * Payment arguments are parsed by DorvaZoPayInfoBean on the calling thread. Only a bean built
     * without exception reaches the platform pay call, which runs later on the handler thread. The
     * immediate empty return is not a payment result.
     */
    @Override
    public String OtherPlatformPay()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "OtherPlatformPay");
        final String mKey = key;
        try
        {
            final DorvaZoPayInfoBean payInfo = new DorvaZoPayInfoBean(activity, mKey, methodParamsMap);
            DorvaZoLog.d(Tag.THIRDSDK, "OtherPlatformPay get PayInfo end ");
            handler.post(new Runnable()
            {
                public void run()
                {
                    sdk.OtherPlatformPay(payInfo);
                }
            });
        }
        catch (DorvaZoParamsNotMatchException e)
        {
        }
        return "";
    }

    /**
     * The one-argument exit hands exit handling to the platform implementation on the handler
     * thread. No dialog is shown here and the activity is not finished by this class.
     */
    @Override
    public String exitApp()
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                sdk.exitApp();
            }
        });
        return "";
    }

    /**
     * Shows a local confirmation dialog instead of delegating to the platform SDK, and tells the
     * callback which button was pressed. It must be called on a thread that may show dialogs.
     */
    public String exitApp(String[] stringArray, DorvaZoExitAppCallback callback)
    {

        // The app label comes from the application info through the package manager and is placed
        // in the confirmation message.
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("您确定退出" + appName + "吗？");
        builder.setTitle("退出");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                callback.onPositiveButton();
                // The finish runs on the handler 200 ms after the callback, and only if the
                // activity is not already finishing. So a callback that finishes the activity
                // itself does not cause a second finish call.
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if (!activity.isFinishing())
                        {
                            activity.finish();
                        }
                    }
                }, 200);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel only dismisses the dialog and notifies the callback; the activity keeps
                // running.
                dialog.dismiss();
                callback.onNegativeButton();
            }
        });
        builder.create().show();
        return "";
    }

    /**
     * Builds a common bean from the current batch and opens the platform personal center later on
     * the handler thread. A rejected batch drops the call silently.
     */
    @Override
    public String OtherPlatformPersonalCenter()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "OtherPlatformPersonalCenter");
        final String mKey = key;
        try
        {
            final DorvaZoCommonBean common = new DorvaZoCommonBean(activity, mKey, methodParamsMap);
            handler.post(new Runnable()
            {
                public void run()
                {
                    sdk.OtherPlatformPersonalCenter(common);
                }
            });
        }
        catch (DorvaZoParamsNotMatchException e)
        {
        }
        return "";
    }

    /**
     * Returns immediately. The server report runs later on the handler thread with the bean built
     * here from the current key.
     */
    @Override
    public String OtherPlatformPostSrever()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "OtherPlatformPostSrever");
        final String mKey = key;
        try
        {
            // Server info is read from the stored batch by DorvaZoServerInfoBean. The platform
            // call is only posted when that succeeds.
            final DorvaZoServerInfoBean serverInfo = new DorvaZoServerInfoBean(activity, mKey, methodParamsMap);
            handler.post(new Runnable()
            {
                public void run()
                {
                    sdk.OtherPlatformPostSrever(serverInfo);
                }
            });
        }
        catch (DorvaZoParamsNotMatchException e)
        {
        }
        return "";
    }

    /**
     * The create-role report is posted to the handler thread. A bean that rejects the batch stops
     * it before anything is posted.
     */
    @Override
    public String OtherPlatformPostCreateRole()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "OtherPlatformPostCreateRole");
        final String mKey = key;
        try
        {
            // Create-role and login-role both build a DorvaZoRoleInfoBean from the batch and
            // differ only in the platform call.
            final DorvaZoRoleInfoBean roleInfo = new DorvaZoRoleInfoBean(activity, mKey, methodParamsMap);
            handler.post(new Runnable()
            {
                public void run()
                {
                    sdk.OtherPlatformPostCreateRole(roleInfo);
                }
            });
        }
        catch (DorvaZoParamsNotMatchException e)
        {
        }
        return "";
    }

    /**
     * Login-role counterpart of create-role. The role bean is checked on the calling thread and
     * the platform call runs later on the handler thread.
     */
    @Override
    public String OtherPlatformPostLoginRole()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "OtherPlatformPostLoginRole");
        final String mKey = key;
        try
        {
            final DorvaZoRoleInfoBean roleInfo = new DorvaZoRoleInfoBean(activity, mKey, methodParamsMap);
            handler.post(new Runnable()
            {
                public void run()
                {
                    sdk.OtherPlatformPostLoginRole(roleInfo);
                }
            });
        }
        catch (DorvaZoParamsNotMatchException e)
        {
        }
        return "";
    }

    /**
     * The enter-app notification uses the common bean. Like the other posted platform calls, a
     * constructor exception means nothing is posted, and the return is "" either way.
     */
    @Override
    public String OtherPlatformPostEnterApp()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "OtherPlatformPostEnterApp");
        final String mKey = key;
        try
        {
            final DorvaZoCommonBean common = new DorvaZoCommonBean(activity, mKey, methodParamsMap);
            handler.post(new Runnable()
            {
                public void run()
                {
                    sdk.OtherPlatformPostEnterApp(common);
                }
            });
        }
        catch (DorvaZoParamsNotMatchException e)
        {
        }
        return "";
    }

    /**
     * Opens the platform feedback entry on the handler thread, using a common bean built from the
     * current key and map.
     */
    @Override
    public String OtherPlatformFeedBack()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "OtherPlatformFeedBack");
        final String mKey = key;
        try
        {
            final DorvaZoCommonBean common = new DorvaZoCommonBean(activity, mKey, methodParamsMap);
            handler.post(new Runnable()
            {
                public void run()
                {
                    sdk.OtherPlatformFeedBack(common);
                }
            });
        }
        catch (DorvaZoParamsNotMatchException e)
        {
        }
        return "";
    }

    /**
     * Same pattern for the platform BBS entry. The bean is built on the calling thread and the
     * platform call runs on the handler thread.
     */
    @Override
    public String OtherPlatformBBS()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "OtherPlatformBBS");
        final String mKey = key;
        try
        {
            final DorvaZoCommonBean common = new DorvaZoCommonBean(activity, mKey, methodParamsMap);
            handler.post(new Runnable()
            {
                public void run()
                {
                    sdk.OtherPlatformBBS(common);
                }
            });
        }
        catch (DorvaZoParamsNotMatchException e)
        {
        }
        return "";
    }

    /**
     * Custom-method arguments go into DorvaZoCustomMethodBean. The log tag reads customMethod, so
     * log searches for this entry point must use that text.
     */
    @Override
    public String OtherPlatformExpandNative()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "customMethod");
        final String mKey = key;
        try
        {
            final DorvaZoCustomMethodBean customMethodInfo = new DorvaZoCustomMethodBean(activity, mKey,
                    methodParamsMap);
            handler.post(new Runnable()
            {
                public void run()
                {
                    sdk.OtherPlatformExpandNative(customMethodInfo);
                }
            });

        }
        catch (DorvaZoParamsNotMatchException e)
        {
        }
        return "";
    }

    /**
     * Routes to OtherPlatformExpandNative with the same current key, so both entry points share
     * one code path and its empty return.
     */
    @Override
    public String DorvaZoExpandNative()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DorvaZoExpandNative");
        OtherPlatformExpandNative();
        return "";
    }

    /**
     * Each lifecycle hook first checks the static sdk. If sdk is null, for instance because
     * construction stopped at the network check before any implementation was set, the hook
     * relaunches the app instead of forwarding. Restart reaches only the platform implementation,
     * not the analytics helpers.
     */
    @Override
    public void onGameActivityRestart(Activity activity)
    {
        if (sdk == null)
        {
            sdkIsNull();
            return;
        }
        sdk.onRestart(activity);
    }

    /**
     * Start is forwarded to the platform implementation only; neither analytics helper sees it.
     */
    @Override
    public void onGameActivityStart(Activity activity)
    {
        if (sdk == null)
        {
            sdkIsNull();
            return;
        }
        sdk.onStart(activity);
    }

    /**
     * Forwarded on the caller's thread, not through the handler, in the order sdk, dataEye, umeng;
     * each helper is called only when present.
     */
    @Override
    public void onGameActivityResume(Activity activity)
    {
        if (sdk == null)
        {
            sdkIsNull();
            return;
        }
        sdk.onResume(activity);
        if(dataEye != null)
            dataEye.onResume(activity);
        if (umeng != null)
        {
            umeng.onResume(activity);
        }
    }

    /**
     * Pause mirrors resume and uses the same order: sdk, then dataEye, then umeng, each on the
     * caller's thread.
     */
    @Override
    public void onGameActivityPause(Activity activity)
    {
        if (sdk == null)
        {
            sdkIsNull();
            return;
        }
        sdk.onPause(activity);
        if(dataEye != null)
            dataEye.onPause(activity);
        if (umeng != null)
        {
            umeng.onPause(activity);
        }
    }

    /**
     * Stop is forwarded to the platform implementation only.
     */
    @Override
    public void onGameActivityStop(Activity activity)
    {
        if (sdk == null)
        {
            sdkIsNull();
            return;
        }
        sdk.onStop(activity);
    }

    /**
     * Destroy goes to sdk and then umeng; dataEye receives no destroy call from this method.
     */
    @Override
    public void onGameActivityDestroy(Activity activity)
    {
        if (sdk == null)
        {
            sdkIsNull();
            return;
        }
        sdk.onDestroy(activity);
        if (umeng != null)
        {
            umeng.onDestroy(activity);
        }
    }

    /**
     * The arguments are final so the posted runnable can capture them. The platform sees the
     * result later on the handler thread, not inside the activity callback.
     */
    @Override
    public void onGameActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (sdk == null)
        {
            sdkIsNull();
            return;
        }
        handler.post(new Runnable()
        {
            public void run()
            {
                sdk.onGameActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public void makeToast(final String str)
    {
        // Shown from the handler thread, as in noSuchMethod, because callers may run on a thread
        // without a looper.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Relaunches the app and kills the background processes of this package
    private void sdkIsNull()
    {
        // The relaunch uses the package's own launch intent, started with FLAG_ACTIVITY_NEW_TASK
        // from the stored activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // killBackgroundProcesses acts only on processes of this package that the system considers
        // background; the calling foreground process is not among them.
        ActivityManager activityMgr = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(activity.getPackageName());
    }

    /**
     * Called when a requested method name has no match. The pending batch is dropped at once on
     * the calling thread. A toast naming the method, or a fixed placeholder when the name is null
     * or empty, is shown later from the handler thread.
     */
    @Override
    public void noSuchMethod(final String methodName)
    {
        DorvaZoLog.d(Tag.THIRDSDK, "noMethod");
        methodParamsMap.remove(key);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String name = methodName;
                if (name == null || "".equals(name))
                {
                    name = "noMethod name: as call nativeMethod name '' or null";
                }
                DorvaZoLog.d(Tag.THIRDSDK, "no method match :" + name);
                DorvaZoLog.showToast(activity, "no method:" + name);
            }
        });
    }

    /**
     * The only analytics call that blocks its caller. runOnUiThread runs the work at once when
     * already on the UI thread and posts it otherwise, and the caller then polls end every 100 ms.
     * Batch: index 0 app key, index 1 integer policy, index 2 channel, for example ["key", "1",
     * "ch"]. If the work finishes 250 ms after posting, the loop sees end at the check near 300
     * ms.
     */
    @Override
    public String UMstartWithAppkey()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "UMstartWithAppkey");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String appkey;
                int policy;
                String channel;
                try
                {
                    appkey = params.get(0);
                    // The policy must be integer text. "1" parses, while "1.0" from setDoubleParam
                    // throws NumberFormatException and takes the branch below.
                    policy = Integer.parseInt(params.get(1));
                    channel = params.get(2);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "UMstartWithAppkey params not matched");
                    // On a mismatch the entry is removed and the waiting caller is released too.
                    methodParamsMap.remove(mKey);
                    end = true;
                    return;
                }

                if (umeng != null)
                {
                    umeng.UMstartWithAppkey(appkey, policy, channel);
                }
                // Nothing clears end. Once one call has set it, later calls skip the wait and
                // return before their own runnable has run.
                end = true;
                methodParamsMap.remove(mKey);
            }
        });
        // Blocks the calling thread until the UI thread has started umeng
        while (!end)
        {
            SystemClock.sleep(100);
        }
        return "";
    }

    /**
     * The batch is fetched on the calling thread but parsed on the handler thread; index 0 must be
     * integer text. The entry is removed in both the success and the mismatch branch, and it is
     * consumed even when umeng is absent.
     */
    @Override
    public String UMsetLogSendInterval()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "UMsetLogSendInterval");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                int time;
                try
                {
                    time = Integer.parseInt(params.get(0));
                }
                catch (Exception e)
                {
                    // makeToast posts again to the same handler, so the toast appears only after
                    // this runnable has returned. The two log lines are written right away.
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "UMsetLogSendInterval params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }
                if (umeng != null)
                {
                    umeng.UMsetLogSendInterval(time);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Only logs and returns. No umeng call is made, and unlike the methods around it, the current
     * batch is not removed from methodParamsMap.
     */
    @Override
    public String UMlogPageView()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "UMlogPageView");
        return "";
    }

    /**
     * Index 0 is the page name, taken as a string. A string slot fails only when the batch is
     * missing or too short; a null element is passed to umeng as null.
     */
    @Override
    public String UMbeginLogPageView()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "UMbeginLogPageView");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String name;
                try
                {
                    name = params.get(0);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "UMbeginLogPageView params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (umeng != null)
                {
                    umeng.UMbeginLogPageView(name);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Same single-string batch as the begin call. It is read on the handler thread and removed
     * afterwards whether or not umeng is present.
     */
    @Override
    public String UMendLogPageView()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "UMendLogPageView");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String name;
                try
                {
                    name = params.get(0);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "UMendLogPageView params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (umeng != null)
                {
                    umeng.UMendLogPageView(name);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is the event id. A batch with extra elements is accepted, and the extras are
     * ignored.
     */
    @Override
    public String UMevent()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "UMevent");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String id;
                try
                {
                    id = params.get(0);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "UMevent params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (umeng != null)
                {
                    umeng.UMevent(id);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is the id and index 1 the label, both strings. A one-element batch throws
     * IndexOutOfBoundsException and takes the mismatch branch.
     */
    @Override
    public String UMeventlabel()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "UMeventlabel");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String id;
                String label;
                try
                {
                    id = params.get(0);
                    label = params.get(1);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "UMeventlabel params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (umeng != null)
                {
                    umeng.UMeventlabel(id, label);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is the id; index 1 is parsed with Integer.parseInt and passed as the second
     * argument. For example, ["e", "3"] gives ("e", 3), while ["e", "3.0"] fails parsing.
     */
    @Override
    public String UMeventacc()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "Umeventacc");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String id;
                int time;
                try
                {
                    id = params.get(0);
                    time = Integer.parseInt(params.get(1));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "Umeventacc params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (umeng != null)
                {
                    umeng.UMeventacc(id, time);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Three slots: id, label, and an integer at index 2. Missing or non-numeric text at index 2
     * aborts the whole call.
     */
    @Override
    public String UMeventlabelacc()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "Umeventlabelacc");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String id;
                String label;
                int time;
                try
                {
                    id = params.get(0);
                    label = params.get(1);
                    time = Integer.parseInt(params.get(2));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "Umeventlabelacc params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (umeng != null)
                {
                    umeng.UMeventlabelacc(id, label, time);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is the event id. The begin call is queued on the handler thread, so it runs after
     * anything posted earlier.
     */
    @Override
    public String UMbeginEvent()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "UMbeginEvent");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String id;
                try
                {
                    id = params.get(0);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "UMbeginEvent params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (umeng != null)
                {
                    umeng.UMbeginEvent(id);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is the event id, read on the handler thread. Begin and end calls keep their calling
     * order because they share one handler queue.
     */
    @Override
    public String UMendEvent()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "UMendEvent");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String id;
                try
                {
                    id = params.get(0);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "UMendEvent params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (umeng != null)
                {
                    umeng.UMendEvent(id);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is the id and index 1 the label. Both are plain strings, so only a short or missing
     * batch fails.
     */
    @Override
    public String UMbeginEventlabel()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "UMbeginEventlabel");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String id;
                String label;
                try
                {
                    id = params.get(0);
                    label = params.get(1);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "UMbeginEventlabel params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (umeng != null)
                {
                    umeng.UMbeginEventlabel(id, label);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Mirrors the labelled begin call: two string slots, and the entry is removed after umeng is
     * called.
     */
    @Override
    public String UMendEventlabel()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "UMendEventlabel");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String id;
                String label;
                try
                {
                    id = params.get(0);
                    label = params.get(1);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "UMendEventlabel params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (umeng != null)
                {
                    umeng.UMendEventlabel(id, label);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is the id and index 1 an integer duration. Text above 2147483647 overflows int
     * parsing and goes to the mismatch branch.
     */
    @Override
    public String UMeventdurations()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "UMeventdurations");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String id;
                int time;
                try
                {
                    id = params.get(0);
                    time = Integer.parseInt(params.get(1));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "UMeventdurations params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (umeng != null)
                {
                    umeng.UMeventdurations(id, time);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Three slots: id, label, and an integer at index 2, in the same order and with the same
     * parsing rules as UMeventlabelacc.
     */
    @Override
    public String UMeventlabeldurations()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "Umeventlabeldurations");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String id;
                String label;
                int time;
                try
                {
                    id = params.get(0);
                    label = params.get(1);
                    time = Integer.parseInt(params.get(2));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "Umeventlabeldurations params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (umeng != null)
                {
                    umeng.UMeventlabeldurations(id, label, time);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Runs on the calling thread so the lookup result can be returned. Index 0 is the parameter
     * name. A mismatch or an absent umeng returns the empty string set at the start of the call.
     */
    @Override
    public String UMgetConfigParams()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "UMgetConfigParams");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        getConfigParams = "";
        String flag;
        try
        {
            flag = params.get(0);
        }
        catch (Exception e)
        {
            makeToast("params not matched:" + params);
            DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
            DorvaZoLog.e(Tag.THIRDSDK, "UMgetConfigParams params not matched");
            methodParamsMap.remove(mKey);
            return getConfigParams;
        }

        if (umeng != null)
        {
            getConfigParams = umeng.UMgetConfigParams(flag);
        }
        methodParamsMap.remove(mKey);
        return getConfigParams;
    }

    /**
     * Takes no arguments, but still captures the key. The batch filed just before this call is
     * removed once the update check has been started on the handler thread.
     */
    @Override
    public String UMcheckUpdate()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "UMcheckUpdate");
        final String mKey = key;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (umeng != null)
                {
                    umeng.UMcheckUpdate();
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Runs directly on the calling thread. The batch contents are not read, null is passed for the
     * last two arguments, and the batch is dropped afterwards.
     */
    public String DataEyestartWithAppkey()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyestartWithAppkey");
        final String mKey = key;
        if(dataEye != null)
            dataEye.DataEyestartWithAppkey(this.activity, null, null);
        methodParamsMap.remove(mKey);
        return "";
    }

    /**
     * Returns the value from DorvaZoUtils.getMacAddress on the calling thread, whether or not
     * dataEye was found. The batch is neither read nor removed.
     */
    public String DataEyeGetDeviceId()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeGetDeviceId");
        return DorvaZoUtils.getMacAddress(this.activity);
    }

    /**
     * Index 0 is a string passed to dataEye's login, read on the handler thread. An empty batch
     * makes the mismatch toast show "params not matched:[]".
     */
    public String DataEyelogin()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyelogin");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String deviceId;
                try
                {
                    deviceId = params.get(0);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyelogin params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyelogin(deviceId);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * No arguments are read. The logout and the removal of the captured batch both happen on the
     * handler thread.
     */
    public String DataEyelogout()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyelogout");
        final String mKey = key;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (dataEye != null)
                {
                    dataEye.DataEyelogout();
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }
    /**
     * No dataEye call is made. Both tag methods only log and drop the current batch synchronously
     * on the calling thread.
     */
    public String DataEyeTag()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeTag");
        final String mKey = key;
        methodParamsMap.remove(mKey);
        return "";
    }
    public String DataEyeunTag()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeunTag");
        final String mKey = key;
        methodParamsMap.remove(mKey);
        return "";
    }

    /**
     * Index 0 must be integer text, such as "2". The parsed int goes to dataEye as the account
     * type.
     */
    public String DataEyeSetAccountType()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeSetAccountType");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                int type;
                try
                {
                    type = Integer.parseInt(params.get(0));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeSetAccountType params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeSetAccountType(type);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is the level, parsed as int. "10" passes, while "10.0" or an empty string goes to
     * the mismatch branch.
     */
    public String DataEyeSetLevel()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeSetLevel");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                int level;
                try
                {
                    level = Integer.parseInt(params.get(0));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeSetLevel params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeSetLevel(level);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }
    /**
     * Index 0 is parsed as int and passed through unchanged; no range is enforced here.
     */
    public String DataEyeSetGender()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeSetGender");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                int gender;
                try
                {
                    gender = Integer.parseInt(params.get(0));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeSetGender params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeSetGender(gender);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is the age, parsed as int. Negative text such as "-1" parses and is forwarded,
     * because nothing here checks the range.
     */
    public String DataEyeSetAge()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeSetAge");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                int age;
                try
                {
                    age = Integer.parseInt(params.get(0));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeSetAge params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeSetAge(age);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is the server, taken as a string without parsing, so any element present passes.
     */
    public String DataEyeGameServer()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeGameServer");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String server;
                try
                {
                    server = params.get(0);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeGameServer params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeGameServer(server);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Five slots: order id, item id, price, currency type, pay type. The price at index 2 goes
     * through Double.parseDouble and is then narrowed to float, so "6" gives 6.0f and "6.5" gives
     * 6.5f; text such as "6,5" fails.
     */
    public String DataEyeonCharge()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeonCharge");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String orderId;
                String iapid;
                float price;
                String currencyType;
                String payType;
                try
                {
                    orderId = params.get(0);
                    iapid = params.get(1);
                    price = (float) Double.parseDouble(params.get(2));
                    currencyType = params.get(3);
                    payType = params.get(4);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeonCharge params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeonCharge(orderId, iapid, price, currencyType, payType);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }
    /**
     * Index 0 is the order id. Only this one slot is read, so a batch built for onCharge would
     * also pass, using its order id.
     */
    public String DataEyeonChargeSuccess()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeonChargeSuccess");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String orderId;
                try
                {
                    orderId = params.get(0);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeonChargeSuccess params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeonChargeSuccess(orderId);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Three slots with the price first: index 0 is parsed as double and narrowed to float, then
     * currency type, then pay type.
     */
    public String DataEyeonChargeOnlySuccess()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeonChargeOnlySuccess");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                float price;
                String currencyType;
                String payType;
                try
                {
                    price = (float) Double.parseDouble(params.get(0));
                    currencyType = params.get(1);
                    payType = params.get(2);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeonChargeOnlySuccess params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeonChargeOnlySuccess(price, currencyType, payType);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is the event id and index 1 an integer count. For example, ["lvl", "5"] forwards
     * ("lvl", 5).
     */
    public String DataEyeonEventCount()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeonEventCount");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String eventid;
                int count;
                try
                {
                    eventid = params.get(0);
                    count = Integer.parseInt(params.get(1));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeonEventCount params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeonEventCount(eventid, count);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is the event id, the only slot read.
     */
    public String DataEyeonEvent()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeonEvent");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String eventid;
                try
                {
                    eventid = params.get(0);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeonEvent params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeonEvent(eventid);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Two string slots, event id then label name; nothing is parsed.
     */
    public String DataEyeonEventlabel()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeonEventlabel");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String eventid;
                String labelName;
                try
                {
                    eventid = params.get(0);
                    labelName = params.get(1);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeonEventlabel params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeonEventlabel(eventid, labelName);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 1 is the duration in milliseconds, parsed as int. The largest accepted value is
     * 2147483647 ms, about 24.8 days; larger text fails parsing.
     */
    public String DataEyeonEventDuratio()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeonEventDuratio");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String eventid;
                int millisecond;
                try
                {
                    eventid = params.get(0);
                    millisecond = Integer.parseInt(params.get(1));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeonEventDuratio params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeonEventDuratio(eventid, millisecond);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }
    /**
     * Three slots: event id, label name, and integer milliseconds at index 2.
     */
    public String DataEyeonEventlabelDuration()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeonEventlabelDuration");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String eventid;
                String labelName;
                int millisecond;
                try
                {
                    eventid = params.get(0);
                    labelName = params.get(1);
                    millisecond = Integer.parseInt(params.get(2));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeonEventlabelDuration params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeonEventlabelDuration(eventid, labelName, millisecond);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is the event id. The begin call runs on the handler thread in posting order, ahead
     * of a later end call.
     */
    public String DataEyeonEventBegin()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeonEventBegin");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String eventid;
                try
                {
                    eventid = params.get(0);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeonEventBegin params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeonEventBegin(eventid);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }
    /**
     * Index 0 is the event id, matching the one given to the begin call.
     */
    public String DataEyeonEventEnd()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeonEventEnd");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String eventid;
                try
                {
                    eventid = params.get(0);
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeonEventEnd params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeonEventEnd(eventid);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is the coin count, parsed as int and forwarded.
     */
    public String DataEyesetCoinNum()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyesetCoinNum");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                int coinNum;
                try
                {
                    coinNum = Integer.parseInt(params.get(0));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyesetCoinNum params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyesetCoinNum(coinNum);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Three slots: a reason string, then the lost amount and the remaining amount, both ints. For
     * example, ["shop", "30", "70"] forwards ("shop", 30, 70).
     */
    public String DataEyelostCoin()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyelostCoin");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String reason;
                int lost;
                int remain;
                try
                {
                    reason = params.get(0);
                    lost  = Integer.parseInt(params.get(1));
                    remain = Integer.parseInt(params.get(2));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyelostCoin params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyelostCoin(reason, lost, remain);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }
    /**
     * Same layout as the lost-coin call, with the gained amount at index 1 and the remaining
     * amount at index 2.
     */
    public String DataEyegainCoin()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyegainCoin");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String reason;
                int get;
                int remain;
                try
                {
                    reason = params.get(0);
                    get = Integer.parseInt(params.get(1));
                    remain = Integer.parseInt(params.get(2));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyegainCoin params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyegainCoin(reason, get, remain);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Index 0 is a string; indexes 1 and 2 are both parsed as int. A failure on either aborts the
     * call.
     */
    public String DataEyeonMonitor()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeonMonitor");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String record;
                int custom;
                int time;
                try
                {
                    record = params.get(0);
                    custom = Integer.parseInt(params.get(1));
                    time = Integer.parseInt(params.get(2));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeonMonitor params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeonMonitor(record, custom, time);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }
    /**
     * Index 0 is the config key and index 1 the default value, both passed to dataEye. When
     * dataEye is absent or the batch is short, the empty string is returned rather than that
     * default.
     */
    public String DataEyegetConfigParams()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyegetConfigParams");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        // Read on the calling thread, as UMgetConfigParams reads umeng's, so the value is returned.
        String value = "";
        String configKey;
        String defValue;
        try
        {
            configKey = params.get(0);
            defValue = params.get(1);
        }
        catch (Exception e)
        {
            makeToast("params not matched:" + params);
            DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
            DorvaZoLog.e(Tag.THIRDSDK, "DataEyegetConfigParams params not matched");
            methodParamsMap.remove(mKey);
            return value;
        }

        if (dataEye != null)
        {
            value = dataEye.DataEyegetConfigParams(configKey, defValue);
        }
        methodParamsMap.remove(mKey);
        return value;
    }

    /**
     * Five slots: two strings (scene id, play id) followed by three ints. Any one of the three
     * parses failing aborts the call.
     */
    public String DataEyeCardsplay()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeCardsplay");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String sceneId;
                String playId;
                int stake;
                int gain;
                int getTheOtherId;
                try
                {
                    sceneId = params.get(0);
                    playId = params.get(1);
                    stake = Integer.parseInt(params.get(2));
                    gain = Integer.parseInt(params.get(3));
                    getTheOtherId = Integer.parseInt(params.get(4));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeCardsplay params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeCardsplay(sceneId, playId, stake, gain, getTheOtherId);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Four slots: type and reason as strings, then the lost and remaining amounts as ints.
     */
    public String DataEyeCardslostCoin()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeCardslostCoin");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String type;
                String reason;
                int lost;
                int remain;
                try
                {
                    type = params.get(0);
                    reason = params.get(1);
                    lost = Integer.parseInt(params.get(2));
                    remain = Integer.parseInt(params.get(3));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeCardslostCoin params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeCardslostCoin(type, reason, lost, remain);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Same four-slot layout as the cards lost-coin call, with the gained amount at index 2.
     */
    public String DataEyeCardsgainCoin()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DataEyeCardsgainCoin");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String type;
                String reason;
                int get;
                int remain;
                try
                {
                    type = params.get(0);
                    reason = params.get(1);
                    get = Integer.parseInt(params.get(2));
                    remain = Integer.parseInt(params.get(3));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DataEyeCardsgainCoin params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }

                if (dataEye != null)
                {
                    dataEye.DataEyeCardsgainCoin(type, reason, get, remain);
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * The stored batch is not read. Besides the log line, the only effect is that the entry is
     * removed on the handler thread.
     */
    @Override
    public String DorvaZoShowLibertyBanner()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DorvaZoShowLibertyBanner");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Checks the batch on the handler thread: two strings followed by two integer texts. A short
     * or non-numeric batch gives the mismatch toast, and the entry is removed either way.
     */
    @Override
    public String DorvaZoHighLibertyBanner()
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DorvaZoHighLibertyBanner");
        final String mKey = key;
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String sCategory;
                String sPriority;
                int iRefreshInterval;
                int iAnimationType;
                try
                {
                    sCategory = params.get(0);
                    sPriority = params.get(1);
                    iRefreshInterval = Integer.parseInt(params.get(2));
                    iAnimationType = Integer.parseInt(params.get(3));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DorvaZoHighLibertyBanner params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * Returns at once. The batch check and the removal of the entry happen later in a runnable on
     * the handler thread.
     */
    @Override
    public String DorvaZoShowLibertyAd(String  json)
    {
        DorvaZoLog.d(Tag.THIRDSDK, "DorvaZoShowLibertyAd");
        final String mKey = key;
        // Reads the same four parameters as DorvaZoHighLibertyBanner from the stored batch.
        final ArrayList<String> params = methodParamsMap.get(mKey);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String sCategory;
                String sPriority;
                int iRefreshInterval;
                int iAnimationType;
                try
                {
                    sCategory = params.get(0);
                    sPriority = params.get(1);
                    iRefreshInterval = Integer.parseInt(params.get(2));
                    iAnimationType = Integer.parseInt(params.get(3));
                }
                catch (Exception e)
                {
                    makeToast("params not matched:" + params);
                    DorvaZoLog.e(Tag.THIRDSDK, "e:" + e.toString());
                    DorvaZoLog.e(Tag.THIRDSDK, "DorvaZoShowLibertyAd params not matched");
                    methodParamsMap.remove(mKey);
                    return;
                }
                methodParamsMap.remove(mKey);
            }
        });
        return "";
    }

    /**
     * These methods are declared native, so an implementation must be loaded before the
     * constructor calls NdComInitJni, or that call throws UnsatisfiedLinkError.
     */
    private native void NdComInitJni();

    private native void NdComUninitJni();

    private native int NdComGetAppID();

    private native String NdComGetAppKey();

}
