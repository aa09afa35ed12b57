/*
 * Declares the analytics calls the SDK center makes, one method for each kind of record:
 * lifecycle, account and player attributes, charges, custom events with an optional label or
 * duration, coin balance changes and card-game results. Only DataEyegetConfigParams returns a
 * value.
 */
package com.DorvaZo.sdk.dataeye;

import android.app.Activity;

/**
 * DataEye analytics as the SDK center calls it.
 */
public interface DorvaZoDataEyeInterface {

	/**
	 * Takes the activity to set up with, plus the app id and the channel.
	 */
	void DataEyestartWithAppkey(Activity activity, String appId, String channel);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void DataEyelogin(String accountId);

	void DataEyelogout();

	void DataEyeSetAccountType(int type);

	void DataEyeSetLevel(int level);

	void DataEyeSetGender(int gender);

	void DataEyeSetAge(int age);

	void DataEyeGameServer(String server);

	void DataEyeonCharge(String orderId, String iapid, float price, String currencyType, String payType);

	void DataEyeonChargeSuccess(String orderId);

	void DataEyeonChargeOnlySuccess(float price, String currencyType, String payType);

	void DataEyeonEventCount(String eventId, int count);

	void DataEyeonEvent(String eventId);

	void DataEyeonEventlabel(String eventId, String label);

	/**
	 * The duration version of a plain event, under the method name as it stands.
	 */
	void DataEyeonEventDuratio(String eventId, int duration);

	void DataEyeonEventlabelDuration(String eventId, String label, int duration);

	void DataEyeonEventBegin(String eventId);

	void DataEyeonEventEnd(String eventId);

	void DataEyesetCoinNum(int coinNum);

	/**
	 * lost and remain are separate values; remain is passed in by the caller, not derived from
	 * lost.
	 */
	void DataEyelostCoin(String reason, int lost, int remain);

	void DataEyegainCoin(String reason, int gain, int remain);

	void DataEyeonMonitor(String record, int custom, int time);

	String DataEyegetConfigParams(String key, String defValue);

	/**
	 * The stake, gain and other id are plain ints handed on unchanged.
	 */
	void DataEyeCardsplay(String sceneId, String playId, int stake, int gain, int otherId);

	void DataEyeCardslostCoin(String type, String reason, int lost, int remain);

	void DataEyeCardsgainCoin(String type, String reason, int gain, int remain);
}
