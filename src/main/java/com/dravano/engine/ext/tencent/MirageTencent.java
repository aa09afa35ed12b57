/*
 * Bridges the Tencent Tss SDK, Midas payments and the MSDK login record to the script side of the
 * game. tencentTssJavaInit must run first: it stores the activity and app IDs and installs a
 * callback. That callback queues each outgoing Tss packet and its size in two parallel vectors and
 * posts message 11000 to the GL thread for the object registered by tencentTssAsInit. The script
 * then pulls each packet with tencentTssGetData and tencentTssGetDataLength. For payments,
 * tencentMidasLaunchMPSaveCurrencyView refreshes the login fields through getLoginRet, builds a
 * Midas request from them and reports the outcome to the object given to tencentMidasASInit.
 */
package com.dravano.engine.ext.tencent;

import com.DorvaZo.sdk.DorvaZoGlobal;
import com.DorvaZo.sdk.utils.MirageUtils;
import com.DorvaZo.sdk.utils.DorvaZoLog;
import com.EvveTor.sdk.baseactivity.DorvaZoBaseGameActivity;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.tp.TssSdk;
import com.tencent.tp.TssSdkGameStatusInfo;
import com.tencent.tp.TssSdkInitInfo;
import com.tencent.tp.TssSdkUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MirageTencent implements Tencent {

	public static final DorvaZoLog.Tag tag = DorvaZoLog.Tag.THIRDSDK;

	private int mGame_id;
	private DorvaZoBaseGameActivity mActivity;
	private String mQQAppID = "";
	private String mWxAppID = "";
	private int asTssObj = 0;
	private int asMidasObj = 0;
	private boolean isSended = true;
	/**
	 * Packets from the Tss callback; datas and lens grow and shrink together, index i of each
	 * describing the same packet, so a consumer takes one entry from each per 11000 message.
	 */
	private Vector<byte[]> datas = new Vector<byte[]>();
	private Vector<Integer> lens = new Vector<Integer>();
	/**
	 * Pending 11000 notifications, guarded by the instance lock and held while asTssObj is still
	 * 0.
	 */
	private List<Runnable> events = new ArrayList<Runnable>();

	@Override
	public void tencentTssJavaInit(DorvaZoBaseGameActivity activity, int game_id, String qqID, String wxID) {
		mActivity = activity;
		mQQAppID = qqID;
		mWxAppID = wxID;

		TssSdkInitInfo info = new TssSdkInitInfo();
		mGame_id = game_id;
		info.game_id = mGame_id;
		TssSdk.init(info);

		TssSdk.setsenddatatosvrcb(new TssSdk.ISendDataToSvr() {
			@Override
			public int sendDataToSvr(byte[] data, int size) {
				DorvaZoLog.e(tag, "sendDataToSvr size: " + size);
				// Locking on the instance keeps the three collections and the flush below
				// consistent with each other.
				synchronized (MirageTencent.this) {
					datas.add(data);
					lens.addElement(size);
					events.add(new Runnable() {
						@Override
						public void run() {
							DorvaZoLog.e(tag, "sendDataToSvr Event size: " + size);
							// asTssObj is read when the runnable runs on the GL thread, not when
							// it was queued.
							DorvaZoGlobal.nativeMessage(asTssObj, 11000, null);
						}
					});
					// Queued events are only delivered once the script side has registered
					if (asTssObj != 0) {
						// Events queued before registration are flushed only here, so they wait
						// for the next packet that arrives after tencentTssAsInit.
						for (Runnable run : events) {
							DorvaZoGlobal.send2GL(run);
						}
						events.clear();
					}
				}
				return 1;
			}
		});
	}

	@Override
	public void tencentTssAsInit(int obj) {
		asTssObj = obj;
	}
	
	@Override
	public byte[] tencentTssGetData() {
		// Takes the oldest packet; Vector.remove(0) throws on an empty queue, so call it once per
		// 11000 message, in step with tencentTssGetDataLength.
		return datas.remove(0);
	}

	@Override
	public void tencentTssQQLogin(String openId) {
		TssSdkUserInfo info = new TssSdkUserInfo();
		// The QQ and WeChat variants differ only in the app ID string and in entry_id, 1 here and
		// 2 for WeChat.
		info.app_id_type = 2;
		info.app_id_str = mQQAppID;
		info.entry_id = 1;
		info.uin_type = 2;
		info.uin_str = openId;
		TssSdk.setuserinfo(info);
	}

	@Override
	public void tencentTssWeChatLogin(String openId) {
		TssSdkUserInfo info = new TssSdkUserInfo();
		info.app_id_type = 2;
		info.app_id_str = mWxAppID;
		info.entry_id = 2;
		info.uin_type = 2;
		info.uin_str = openId;
		TssSdk.setuserinfo(info);
	}

	@Override
	public void tencentTssGameResume() {
		TssSdkGameStatusInfo info = new TssSdkGameStatusInfo();
		info.game_status = 1;
		TssSdk.setgamestatus(info);
	}
	
	@Override
	public void tencentTssGamePause() {
		TssSdkGameStatusInfo info = new TssSdkGameStatusInfo();
		info.game_status = 2;
		TssSdk.setgamestatus(info);
	}

	@Override
	public int tencentTssGetDataLength() {
		// Takes the size that was queued together with the packet returned by the matching
		// tencentTssGetData call.
		return lens.remove(0);
	}

	@Override
	public void tencentMidasASInit(int asObj) {
		asMidasObj = asObj;
	}

	@Override
	public String tencentMidasGetVersion() {
		return APMidasPayAPI.getMidasPluginVersion();
	}

	@Override
	public void tencentMidasLaunchMPSaveCurrencyView(String saveValue, String zoneId, String pfplus, String payChannel, String discountType, String discountUrl, String extras) {
		DorvaZoLog.d(MirageTencentImpl.tag, "tencentMidasLaunchMPSaveCurrencyView:" + "saveValue" + saveValue + ", zoneId:" + zoneId + ", pfplus:"
				+ pfplus + ", payChannel:" + payChannel + ", discountType:" + discountType + ", discountUrl:" + discountUrl + ", extras:" + extras);

		DorvaZoLog.e(MirageTencentImpl.tag, "payChannel: APPayGameService.PAY_CHANNEL_BANK:bank");
		DorvaZoLog.e(MirageTencentImpl.tag, "payChannel: APPayGameService.PAY_CHANNEL_BANK:wechat");
		// Without a registered Midas object there is nowhere to report a result, so nothing is
		// launched.
		if (asMidasObj == 0) {
			DorvaZoLog.e(tag, "asMidasObj == 0");
			return;
		}
		// getLoginRet also refreshes mOpenId, mPf, mPfKey, the tokens and mPlatform used below;
		// when it returns false, 11004 is sent and the flow goes on with whatever those fields
		// still hold.
		if (!getLoginRet()) {
			DorvaZoLog.e(tag, "UnipayNeedLogin");
			DorvaZoGlobal.nativeMessage(asMidasObj, 11004, null);
		}
		String tQQPF = mPf;
		String tWeChatPF = mPf;
		try {
			// Example: pfplus "30-2-x" with channel c gives tQQPF = mPf + "-" + mQQAppID + "*1*" +
			// mOpenId + "*30*" + c + "*2*x". Any other piece count leaves both values equal to
			// mPf, and the catch leaves them as mPf on a null pfplus or a failing channel call.
			String[] split = pfplus.split("-");
			if (split.length == 3) {
				String level = split[0];
				String zoneid = split[1];
				String extra = split[2];
				tQQPF = mPf + "-" + mQQAppID + "*1*" + mOpenId + "*" + level + "*" + WGPlatform.WGGetChannelId() + "*" + zoneid + "*" + extra;
				tWeChatPF = mPf + "-" + mWxAppID + "*1*" + mOpenId + "*" + level + "*" + WGPlatform.WGGetChannelId() + "*" + zoneid + "*" + extra;
			}
		} catch (Exception e) {
			DorvaZoLog.e(MirageTencentImpl.tag, "没有加入经分");
		}
		final String tempQQPF = tQQPF;
		final String tempWeChatPF = tWeChatPF;
		
		int resId = MirageUtils.getIdByName(mActivity, "R.drawable.mirage_vip");
		String acctType = "common";
		String sessionId;
		String sessionType;
		String userKey;
		String tempPf;
		// Only mPlatform 0 selects the QQ session values; 1 and the initial 4 both take the WeChat
		// branch.
		if (mPlatform == 0) {
			sessionId = "openid";
			sessionType = "kp_actoken";
			userKey = mQQPayToken;
			tempPf = tempQQPF;
		} else {
			sessionId = "hy_gameid";
			sessionType = "wc_actoken";
			userKey = mWxAccessToken;
			tempPf = tempWeChatPF;
		}
		
		final APMidasGameRequest request = new APMidasGameRequest();
		request.offerId = MirageTencentImpl.mOfferId;
		request.openId = mOpenId;
		request.openKey = userKey;
		request.sessionId = sessionId;
		request.sessionType = sessionType;
		request.zoneId = zoneId;
		request.pf = tempPf;
		request.pfKey = mPfKey;
		request.acctType = acctType;
		request.saveValue = "" + saveValue;
		request.isCanChange = false;// 支付页是否允许切换账户 true --可以 false -- 不可以
		request.extendInfo.unit = "个";// 虚拟货币在界面的单位
		request.resId = resId;
		request.mpInfo.discountType = discountType;
		request.mpInfo.discountUrl = discountUrl;
		// launchPay is started on the UI thread, and its callbacks send results through
		// nativeMessage directly rather than through send2GL.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				APMidasPayAPI.launchPay(mActivity, request, new IAPMidasPayCallBack() {
					@Override
					public void MidasPayCallBack(APMidasResponse payInfo) {
						DorvaZoLog.d(MirageTencentImpl.tag,
								"UnipayCallBack \n\n" + "resultCode = " + payInfo.resultCode + "\n" + "payChannel = " + payInfo.payChannel + "\n"
										+ "payState = " + payInfo.payState + "\n" + "providerState = " + payInfo.provideState);
						JSONObject jsonObject = new JSONObject();
						try {
							// The JSON carries the QQ session names and QQ tokens whichever
							// platform the request used.
							jsonObject.put("session_id", "openid");
							jsonObject.put("session_type", "kp_actoken");
							jsonObject.put("openid", mOpenId);
							jsonObject.put("openkey", mQQAccessToken);
							jsonObject.put("pay_token", mQQPayToken);
							jsonObject.put("pf", mPf);
							jsonObject.put("pfkey", mPfKey);
							jsonObject.put("resultmsg", payInfo.resultMsg);
							jsonObject.put("realsavenum", payInfo.realSaveNum);
							jsonObject.put("extendinfo", payInfo.extendInfo);
						} catch (JSONException e) {
							e.printStackTrace();
							// After a JSON failure, the state checks below still send a second
							// message with the partly filled object.
							DorvaZoGlobal.nativeMessage(asMidasObj, 11003, "构建JSONException");
						}
						// All three states 0 report 11001 with the JSON; resultCode 0 with
						// payState or provideState -1 reports 11003; anything else reports 11002
						// with resultMsg.
						if (payInfo.resultCode == 0 && payInfo.payState == 0 && payInfo.provideState == 0) {
							DorvaZoGlobal.nativeMessage(asMidasObj, 11001, jsonObject.toString());
						} else if (payInfo.resultCode == 0 && (payInfo.payState == -1 || payInfo.provideState == -1)) {
							DorvaZoGlobal.nativeMessage(asMidasObj, 11003, jsonObject.toString());
						} else {
							DorvaZoGlobal.nativeMessage(asMidasObj, 11002, payInfo.resultMsg);
						}
						// resultCode 3 already reached the 11002 branch above, so it gets a second
						// 11002 here.
						if (payInfo.resultCode == 3) {
							DorvaZoLog.e(MirageTencentImpl.tag, "pay 参数错误");
							DorvaZoGlobal.nativeMessage(asMidasObj, 11002, "pay 参数错误");
						}
					}

					@Override
					public void MidasPayNeedLogin() {
						DorvaZoLog.e(MirageTencentImpl.tag, "UnipayNeedLogin");
						DorvaZoGlobal.nativeMessage(asMidasObj, 11004, "UnipayNeedLogin");
					}
				});
			}
		});
	}

	/**
	 * Filled by getLoginRet from QQ token types 1 and 2, together with their expirations.
	 */
	public String mQQAccessToken;
	public String mQQPayToken;
	private String mWxAccessToken;
	private String mWxRefreshToken;
	private String mWxCode;

	public long mQQAccessTokenExpire;
	public long mQQPayTokenExpire;
	private long mWxAccessTokenExpire;
	private long mWxRefreshTokenExpire;
	private long mWxCodeExpire;

	private String mPf;
	private String mPfKey;
	private String mOpenId;

	/**
	 * getLoginRet sets 0 for a QQ login and 1 for a WeChat login; it starts at 4 and stays
	 * unchanged while no login is found.
	 */
	public int mPlatform = 4;

	/**
	 * Reads the saved MSDK login record and returns true only when its flag is 0, its platform is
	 * QQ or WeChat and its open id is non-blank, after copying open id, pf, pf key and tokens into
	 * the fields.
	 */
	private boolean getLoginRet() {
		LoginRet ret = new LoginRet();
		int platId = WGPlatform.WGGetLoginRecord(ret);
		if (ret.flag == 0) {
			if (platId == WeGame.QQPLATID) {
				DorvaZoLog.d(MirageTencentImpl.tag, "getLoginInfo WeGame.QQPLATID");
				if (ret.open_id != null && !ret.open_id.trim().equalsIgnoreCase("")) {
					mPlatform = 0;
					mOpenId = ret.open_id;
					mPf = ret.pf;
					mPfKey = ret.pf_key;
					// Type 1 fills the QQ access token and type 2 the pay token; other types are
					// ignored, and a repeated type keeps its last value.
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
						default:
							break;
						}
					}
					return true;
				} else {
					return false;
				}
			} else if (platId == WeGame.WXPLATID) {
				DorvaZoLog.d(MirageTencentImpl.tag, "getLoginInfo WeGame.WXPLATID");
				if (ret.open_id != null && !ret.open_id.trim().equalsIgnoreCase("")) {
					mPlatform = 1;
					mOpenId = ret.open_id;
					mPf = ret.pf;
					mPfKey = ret.pf_key;
					// Type 3 fills the WeChat access token, 5 the refresh token and 4 the code;
					// other types are ignored.
					for (TokenRet tr : ret.token) {
						switch (tr.type) {
						case 3:
							mWxAccessToken = tr.value;
							mWxAccessTokenExpire = tr.expiration;
							break;
						case 5:
							mWxRefreshToken = tr.value;
							mWxRefreshTokenExpire = tr.expiration;
							break;
						case 4:
							mWxCode = tr.value;
							mWxCodeExpire = tr.expiration;
							break;
						default:
							break;
						}
					}
					return true;
				} else {
					return false;
				}
			}
		}
		// Reached only when the record is rejected; secrets are logged only as null or *** so
		// their presence shows without their value.
		DorvaZoLog.e(tag, "OnLoginNotify: mPlatform = " + mPlatform);
		DorvaZoLog.d(tag, "OnLoginNotify: mOpenId = " + mOpenId);
		DorvaZoLog.d(tag, "OnLoginNotify: mPf = " + mPf);
		DorvaZoLog.d(tag, "OnLoginNotify: mPfKey = " + (mPfKey == null ? "null" : "***"));
		DorvaZoLog.d(tag, "OnLoginNotify: mQQAccessToken = " + (mQQAccessToken == null ? "null" : "***"));
		DorvaZoLog.d(tag, "OnLoginNotify: mQQPayToken = " + (mQQPayToken == null ? "null" : "***"));
		DorvaZoLog.d(tag, "OnLoginNotify: mWxAccessToken = " + (mWxAccessToken == null ? "null" : "***"));
		DorvaZoLog.d(tag, "OnLoginNotify: mWxRefreshToken = " + (mWxRefreshToken == null ? "null" : "***"));
		DorvaZoLog.d(MirageTencentImpl.tag, "getLoginInfo end");
		return false;
	}
}
