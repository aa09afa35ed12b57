/*
 * Adapts the QQ login and Unipay payment libraries to the DorvaZoSDK interface, and reports
 * outcomes back as DorvaZo2AsMsg codes. The constructor reads the app id and key, and init must
 * run next: it registers the login and share observer and binds the payment service. Login either
 * reuses the stored QQ login record once or starts WGLogin, after which OnLoginNotify fills the
 * shared identity fields (open id, tokens, pf, pf key). Those fields feed the session JSON from
 * OtherPlatformGetUserName, the payment request and the payment callback, and logout clears them.
 */
package com.tencent.tmgp.hsxy.sdkimpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.RemoteException;
import android.widget.Toast;

import com.DorvaZo.sdk.DorvaZoTools;
import com.DorvaZo.sdk.bean.DorvaZoCommonBean;
import com.DorvaZo.sdk.bean.DorvaZoCustomMethodBean;
import com.DorvaZo.sdk.bean.DorvaZoPayInfoBean;
import com.DorvaZo.sdk.bean.DorvaZoRoleInfoBean;
import com.DorvaZo.sdk.bean.DorvaZoServerInfoBean;
import com.DorvaZo.sdk.platform.impl.DorvaZo2AsMsg;
import com.DorvaZo.sdk.platform.impl.DorvaZoSDK;
import com.DorvaZo.sdk.utils.DorvaZoLog;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.msdk.tools.Logger;
import com.tencent.tmgp.hsxy.R;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentImpl extends DorvaZoSDK {
	private Properties properties = new Properties();	
	private String mAppId;
	private String mAppkey;

	/**
	 * Shared by every instance, and overwritten by a successful login notify, a successful share
	 * notify and each getLoginInfo call.
	 */
	private static int platform = EPlatform.ePlatform_None.val();
	
	protected String mOpenID;
	protected String mQQPayToken;
	protected String mQQAccessToken;
	protected String mPf;
	protected String mPfKey;
	protected long mQQAccessTokenExpire;
	protected long mQQPayTokenExpire;

	/**
	 * Last Unipay result code, read later on the game handler to decide whether to rebind the
	 * payment service.
	 */
	protected int retCode = -100;

	private UnipayPlugAPI unipayAPI;

	/**
	 * Bean from the latest OtherPlatformLogin call; login notifications and UnipayNeedLogin reply
	 * against it, so it stays null until a login has been requested.
	 */
	private DorvaZoCommonBean mLoginCommon;

	/**
	 * Cleared only when the stored login record is reused, so that shortcut happens at most once
	 * per instance.
	 */
	private boolean mFirstLogin = true;
    
	/**
	 * Reads QQ_APPID and QQ_APPKEY from the asset config.properties; an IOException is only
	 * printed, which leaves both values null for init.
	 */
	public TencentImpl(Activity activity, Handler handler) {
		super(activity, handler);
		try {
			properties.load(activity.getAssets().open("config.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		mAppId = properties.getProperty("QQ_APPID", null);
		mAppkey = properties.getProperty("QQ_APPKEY", null);
	}
	
	/**
	 * Must run before OtherPlatformPay or onDestroy, because it creates unipayAPI; the QQ app id
	 * also serves as the payment offer id.
	 */
	@Override
	public void init() {
		MsdkBaseInfo baseInfo = new MsdkBaseInfo();

		baseInfo.qqAppId = mAppId;
		baseInfo.qqAppKey = mAppkey;

		baseInfo.offerId = mAppId;

		// 初始化SDK
		WGPlatform.Initialized(getGameActivity(), baseInfo);

		// 设置权限及Notify
		WGPlatform.WGSetPermission(130);

		// The observer is the only path by which login, share and crash callbacks reach this
		// class, and its login branch is what completes OtherPlatformLogin after WGLogin.
		WGPlatform.WGSetObserver(new WGPlatformObserver() {
			@Override
			public void OnLoginNotify(LoginRet ret) {		
				DorvaZoLog.e(DorvaZoLog.Tag.THIRDSDK, "OnLoginNotify: " + ret.flag);
				switch (ret.flag) {
				case 0: {
					mOpenID = ret.open_id;
					mPf = ret.pf;
					mPfKey = ret.pf_key;
					TencentImpl.platform = ret.platform;
					// Token type 1 is kept as the access token and type 2 as the pay token; other
					// types are skipped.
					for (TokenRet tr : ret.token) {
						switch (tr.type) {
						case 1:
							mQQAccessToken = tr.value;
							mQQAccessTokenExpire = tr.expiration;
							break;
						case 2:
							mQQPayToken = tr.value;
							mQQPayTokenExpire = tr.expiration;
							break;
						}
					}
					Logger.e("desc=" + ret.desc);
					Logger.e("flag=" + ret.flag);
					Logger.e("open_id=" + mOpenID);
					Logger.e("pf=" + mPf);
					Logger.e("pf_key=" + mPfKey);
					Logger.e("platform=" + platform);
					Logger.e("QQAccessTokenExpire=" + mQQAccessTokenExpire);
					Logger.e("QQPayTokenExpire=" + mQQPayTokenExpire);
					
					DorvaZoLog.e(DorvaZoLog.Tag.THIRDSDK, "OnLoginNotify: eFlag_Succ" + ret.flag);
					// Sent only after all identity fields are set, so later GetUserName or pay
					// calls see the new values.
					DorvaZo2AsMsg.send2AsMsg(mLoginCommon, 9000, null);
				}
					break;
				case 1001:
					DorvaZoLog.e(DorvaZoLog.Tag.THIRDSDK, "OnLoginNotify: eFlag_WX_UserCancel" + ret.flag);
					DorvaZo2AsMsg.send2AsMsg(mLoginCommon, 9002, null);
					break;

				// Flag -2, an invalid local login, and any flag not listed here send 9002 too.
				case -2:
					DorvaZoLog.e(DorvaZoLog.Tag.THIRDSDK, "OnLoginNotify: eFlag_Local_Invalid" + ret.flag);
					DorvaZo2AsMsg.send2AsMsg(mLoginCommon, 9002, null);
					break;
				case 1000:
				case 1002:
				case 1003:
				case 1004:
				case 1005:
					DorvaZoLog.e(DorvaZoLog.Tag.THIRDSDK, "OnLoginNotify: eFlag_WX_LoginFail" + ret.flag);
					DorvaZo2AsMsg.send2AsMsg(mLoginCommon, 9002, null);
					break;
				default:
					DorvaZo2AsMsg.send2AsMsg(mLoginCommon, 9002, null);
					break;
				}
			}

			@Override
			public void OnRelationNotify(RelationRet ret) {
			}

			@Override
			public void OnLocationNotify(RelationRet ret) {
				Logger.d(ret);
			}

			@Override
			public void OnShareNotify(ShareRet ret) {
				// Only a successful share changes state, by updating the shared platform; failure
				// flags are logged and unknown flags ignored.
				switch (ret.flag) {
				case 0:
					TencentImpl.platform = ret.platform;
					break;
				case 1000:
				case 1004:
				case 1005:
					Logger.d(ret.desc);
					break;
				case 1001:
				case 1003:
					Logger.d(ret.desc);
					break;
				default:
					break;
				}
			}

			@Override
			public String OnCrashExtMessageNotify() {
				Logger.d("OnCrashExtMessageNotify called");

				// The extra text carries the current time formatted as yyyy-MM-dd HH:mm:ss in the
				// default time zone.
				Date nowTime = new Date();
				SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return "Upload extra crashing message on " + time.format(nowTime);

			}

			@Override
			public void OnWakeupNotify(WakeupRet ret) {
				Logger.d("OnWakeupNotify called");
			}

			@Override
			public void OnFeedbackNotify(int platform, String feedbackInfo) {
				Logger.d(String.format(Locale.CHINA, "flag: %d; desc: %s;", platform, feedbackInfo));
			}

		});
		
		//缴费sdk初始化
		unipayAPI = new UnipayPlugAPI(getGameActivity());
		// The callback is set before binding, so a result that arrives once the service is bound
		// finds a handler.
		unipayAPI.setCallBack(unipayStubCallBack);
		unipayAPI.bindUnipayService();

		getGameHandler().sendEmptyMessage(1);
	}

	@Override
	public String getPlatformVersion() {		
		return "1.8&1.0"; //平台SDK版本&MamSDK版本;
	}

	@Override
	public String getPlatformFlag(String game) {
		// The game argument is ignored and the flag is constant.
		return "tencentmsdk:ANDROID";
	}

	@Override
	public void OtherPlatformLogin(DorvaZoCommonBean common) {
		// Stored first because the reply, whether immediate or later from OnLoginNotify, is sent
		// against this bean.
		mLoginCommon = common;
		
		DorvaZoLog.e(DorvaZoLog.Tag.THIRDSDK, "OtherPlatformLogin");
		// getLoginInfo also fills the tokens, pf and pf key from a stored QQ record, so the
		// shortcut below reports with a complete identity.
		mOpenID=getLoginInfo();
		
		// 首次登录且有本地QQ登录记录时直接回报登录成功，否则拉起QQ登录
		if ( mFirstLogin && mOpenID != null ){
			mFirstLogin = false;
			DorvaZo2AsMsg.send2AsMsg(mLoginCommon, 9000, null);
			return;
		}

		// Nothing is reported here; OnLoginNotify later sends 9000 or 9002 to mLoginCommon.
		WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
	}

	@Override
	public void OtherPlatformLogout(DorvaZoCommonBean common) {
		// Logs out of MSDK, then sends 9003 to the given bean.
		WGPlatform.WGLogout();
		// The identity is forgotten until the next login.
		mOpenID = mQQAccessToken = mQQPayToken = mPf = mPfKey = null;
		DorvaZo2AsMsg.send2AsMsg(common, 9003, null);
	}

	/**
	 * Reads the stored login record. For QQ it copies the open id, pf, pf key and both tokens into
	 * the fields and returns the open id. For WXPLATID or any other nonzero platform it shows a
	 * toast describing the record and returns null, as it also does when there is no record
	 * (platform 0).
	 */
	private String getLoginInfo()
	{
		LoginRet ret = new LoginRet();
		// Also overwrites the shared platform with the record's value, including 0.
		platform = WGPlatform.WGGetLoginRecord(ret);
		if (platform != 0) 
		{
			String openId = "";
			if (platform == WeGame.QQPLATID) 
			{
				openId = "platform = " + ret.platform + " QQ登录 \n";
				openId += "accessToken = " + WeGame.getInstance().getLocalTokenByType(1) + "\n";
				openId += "payToken = " + WeGame.getInstance().getLocalTokenByType(2) + "\n";
			
				mOpenID = ret.open_id;
				mPf = ret.pf;
				mPfKey = ret.pf_key;
				TencentImpl.platform = ret.platform;
				for (TokenRet tr : ret.token) 
				{
					switch (tr.type) 
					{
					case 1:
						mQQAccessToken = tr.value;
						mQQAccessTokenExpire = tr.expiration;
						break;
					case 2:
						mQQPayToken = tr.value;
						mQQPayTokenExpire = tr.expiration;
						break;
					}
				}
				return mOpenID;
			} 
			else if (platform == WeGame.WXPLATID) 
			{
				openId = "platform = " + ret.platform + " 微信帐号\n";
			}
			DorvaZoLog.e(DorvaZoLog.Tag.THIRDSDK, "getLoginInfo :" + openId);
			Toast.makeText(getGameActivity(), openId,
					Toast.LENGTH_LONG).show();
		}
		return null;
	}

    @Override
    public String OtherPlatformGetUID(DorvaZoCommonBean common) {
		// Null before any login and after logout.
		return mOpenID;
	}

    //获取wifi状态下的ip
    public  String getWifiAddress()
    {
    	 WifiManager wifiManager = (WifiManager) getGameActivity().getSystemService(Context.WIFI_SERVICE);  
    	 WifiInfo wifiinfo = wifiManager.getConnectionInfo();  
    	 int ipAddress = wifiinfo.getIpAddress();
    	 return intToIp(ipAddress);
    }

    private  String intToIp(int i) {

    	return new StringBuilder().append(i & 0xFF).append(".")
    			.append(i >> 8 & 0xFF).append(".")
    			.append(i >> 16 & 0xFF).append(".")
    			.append(i >> 24 & 0xFF).toString();
    }

    //获取gprs网络环境下的ip
	public  String getGprsAddress()
	{
        // Returns the first non-loopback address in interface enumeration order, which may be
        // IPv6, or null when there is none or the scan throws SocketException.
        Enumeration<NetworkInterface> en;
        try
        {
            en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements())
            {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements())
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException ex)
        {
        }
		return null;
	}
	
	@Override
    public String OtherPlatformGetUserName(DorvaZoCommonBean common) {
		String ip = null;
		// Wi-Fi reads the Wi-Fi address. Every other network type scans the network interfaces
		// instead.
		if ( DorvaZoTools.getNetworkType(getGameActivity())==DorvaZoTools.NET_TYPE_WIFI ){
			ip = getWifiAddress();
		}else{
			ip = getGprsAddress();
		}
		// org.json removes a key whose value is null, so fields not yet set by a login are simply
		// absent from the result.
		JSONObject json = new JSONObject();
		try {
			// session_id and session_type are fixed literals, the same ones sent with a payment.
			json.put("session_id", "openid");
			json.put("session_type", "kp_actoken");
			json.put("openid", mOpenID);
			json.put("openkey", mQQAccessToken);
			json.put("pay_token", mQQPayToken);
			json.put("pf", mPf);
			json.put("pfkey", mPfKey);
			json.put("appid", mAppId);
			json.put("ip", ip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		DorvaZoLog.e(DorvaZoLog.Tag.THIRDSDK, "OtherPlatformGetUserName: " + mOpenID);
        return json.toString();
    }

    @Override
    public String OtherPlatformSessionID(DorvaZoCommonBean common) {
		// The QQ access token, null until a login or stored record supplies it.
		return mQQAccessToken;
	}
    
    /**
     * Kept for unipayStubCallBack, which reports against the bean of the most recent pay call.
     */
    private DorvaZoPayInfoBean mPayInfo;
	@Override
	public void OtherPlatformPay(DorvaZoPayInfoBean payinfo) {
		// The pay token goes in as the user key, the order's server id as the zone and its count
		// as the amount. Results arrive later in unipayStubCallBack; only a RemoteException from
		// the call itself reports 9010 here.
		mPayInfo = payinfo;
        final String openId = mOpenID;
        final String userKey = mQQPayToken;
        final String sessionId = "openid";
        final String sessionType = "kp_actoken";
        final String zoneId = payinfo.getServerid();
        final String pf = mPf;
        final String pfKey = mPfKey;
        final String acctType = "common";
        final String saveValue = payinfo.getCount() + ""; // 游戏币个数
        final int resId = R.drawable.sample_yuanbao;

        unipayAPI.setOfferId(mAppId);
        unipayAPI.setLogEnable(true);
        // 游戏币图标，以PNG字节传给支付SDK
        Bitmap bmp = BitmapFactory.decodeResource(getGameActivity().getResources(), resId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appResData = baos.toByteArray();

        try {
            Logger.e("mOpenID: " + openId);
            Logger.e("sessionId: " + sessionId);
            Logger.e("sessionType: " + sessionType);
            Logger.e("zoneId: " + zoneId);
            Logger.e("pf: " + pf);
            Logger.e("acctType: " + acctType);
            Logger.e("saveValue: " + saveValue);

            unipayAPI.SaveGameCoinsWithNum(openId, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType, saveValue, false, appResData);
        } catch (RemoteException e) {
            e.printStackTrace();
            DorvaZo2AsMsg.send2AsMsg(payinfo, 9010, null);
        }
	}
	
	IUnipayServiceCallBack.Stub unipayStubCallBack = new IUnipayServiceCallBack.Stub() {
        @Override
        public void UnipayCallBack(int resultCode, int payChannel, int payState, int providerState, int saveNum,
                String resultMsg, String extendInfo) throws RemoteException {
        	DorvaZoLog.e(DorvaZoLog.Tag.THIRDSDK, "UnipayCallBack \n\nresultCode = " + resultCode + "\npayChannel = " + payChannel + "\npayState = " + payState + "\nproviderState = " + providerState
                    + "\nresultMsg = " + resultMsg + "\nextendInfo = " + extendInfo);
        	JSONObject json = new JSONObject();
        	try {
        		json.put("session_id", "openid");
				json.put("session_type", "kp_actoken");
				json.put("openid", mOpenID);
				json.put("openkey", mQQAccessToken);
				json.put("pay_token", mQQPayToken);
				json.put("pf", mPf);
				json.put("pfkey", mPfKey);
				json.put("zoneid", mPayInfo.getServerid());				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
            // Example: resultCode 0 with payState 0 sends 9007 with the session JSON, resultCode 0
            // with any other payState sends 9006 with it, and any nonzero resultCode sends 9010
            // with no data.
            if (resultCode == 0 && payState == 0) {
            	DorvaZo2AsMsg.send2AsMsg(mPayInfo, 9007, json.toString());
            } else if (resultCode == 0) {
            	DorvaZo2AsMsg.send2AsMsg(mPayInfo, 9006, json.toString());
            } else {
            	DorvaZo2AsMsg.send2AsMsg(mPayInfo, 9010, null);
            }
            retCode = resultCode;
            // The rebind is posted to the game handler instead of running on the callback thread,
            // and only a stored result code of -2 triggers it.
            getGameHandler().post(new Runnable() {

                @Override
                public void run() {
                    if ( retCode == -2 ){
                        unipayAPI.bindUnipayService();
                    }
                }
            });
        }

        @Override
        public void UnipayNeedLogin() throws RemoteException {
        	DorvaZoLog.d(DorvaZoLog.Tag.THIRDSDK, "UnipayNeedLogin");
        	DorvaZo2AsMsg.send2AsMsg(mLoginCommon, 9003, "");
        }

    };
	
	//返回到平台的退出接口
	@Override
	public void exitApp(){
		// The dialog cannot be cancelled by back or outside taps; only the positive button ends
		// the game, and the negative one just dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(getGameActivity());
		builder.setMessage("您确定退出" + getGameActivity().getString(R.string.app_name) + "吗？");
        builder.setTitle("退出");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

          	@Override
          	public void onClick(DialogInterface dialog, int which) {
          	  dialog.dismiss();
          	  
          	  // Finishing is posted 200 ms after the dismissal, and is skipped if the activity is
          	  // already finishing.
          	  getGameHandler().postDelayed(new Runnable(){

				@Override
				public void run() {
					if ( !getGameActivity().isFinishing() ){
						getGameActivity().finish();
					}
				}
          		  
          	  }, 200); 
          	  
          	}
        });
        
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
         	@Override
         	public void onClick(DialogInterface dialog, int which) {
         		dialog.dismiss();
         	}
        });
        
        builder.create().show();
		
	}
	
	//官方接口，登录个人中心
	@Override
	public void OtherPlatformPersonalCenter(DorvaZoCommonBean common) {
		// Opens with a fixed parameter string; the bean is not used.
		WGPlatform.WGOpenAmsCenter("areaid=111");
	}
	
	/**
	 * The server, role, enter-app, feedback and expand hooks do nothing for this platform.
	 */
	@Override
	public void OtherPlatformPostSrever(DorvaZoServerInfoBean serverinfo) {}

	@Override
	public void OtherPlatformPostCreateRole(DorvaZoRoleInfoBean roleinfo) {}

	@Override
	public void OtherPlatformPostLoginRole(DorvaZoRoleInfoBean commonBean) {}

	@Override
	public void OtherPlatformPostEnterApp(DorvaZoCommonBean common) {}

	@Override
	public void OtherPlatformFeedBack(DorvaZoCommonBean common) {}

	@Override
	public void OtherPlatformBBS(DorvaZoCommonBean common) {
		// Opens the bean's custom message as a URL, and does nothing when it is null.
		if (common.getCustomMsg() != null)
			WGPlatform.WGOpenUrl(common.getCustomMsg());
	}

	@Override
	public void OtherPlatformExpandNative(DorvaZoCustomMethodBean info) {}

	@Override
	public void onRestart(Activity activity) {}

	@Override
	public void onStart(Activity activity) {}	
	
	@Override
	public void onResume(Activity activity) {
		// Resume and pause are forwarded to MSDK; restart, start, stop and activity results do
		// nothing here.
		WGPlatform.onResume();
	}

	@Override
	public void onPause(Activity activity) {
		WGPlatform.onPause();
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
		// Unbinds the payment service bound in init before shutting down MSDK.
		unipayAPI.unbindUnipayService();
		WGPlatform.onDestory(activity);
	}

	@Override
	public void onGameActivityResult(int requestCode, int resultCode, Intent data) {}

}
