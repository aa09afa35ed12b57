/*
 * Implements the analytics interface by handing each call and its arguments straight to the
 * matching static DCAgent method. It does no checking or conversion and keeps no state between
 * calls. DataEyegetConfigParams is the only method that returns a value, and it returns whatever
 * the agent gives back.
 */
package com.DorvaZo.sdk.dataeye;

import android.app.Activity;

import com.dataeye.DCAgent;

/**
 * Hands each call to DataEye's DCAgent.
 */
public class DorvaZoDataEyeImpl implements DorvaZoDataEyeInterface {

	private Activity mActivity;

	public DorvaZoDataEyeImpl(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Passes the activity given to this call to initConfig, not the one stored by the constructor,
	 * together with the app id and the channel.
	 */
	@Override
	public void DataEyestartWithAppkey(Activity activity, String appId, String channel) {
		DCAgent.initConfig(activity, appId, channel);
	}

	/**
	 * Lifecycle calls forward the activity they are given; nothing is tracked here about whether a
	 * resume was paired with a pause.
	 */
	@Override
	public void onResume(Activity activity) {
		DCAgent.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		DCAgent.onPause(activity);
	}

	@Override
	public void DataEyelogin(String accountId) {
		DCAgent.login(accountId);
	}

	@Override
	public void DataEyelogout() {
		DCAgent.logout();
	}

	@Override
	public void DataEyeSetAccountType(int type) {
		DCAgent.setAccountType(type);
	}

	@Override
	public void DataEyeSetLevel(int level) {
		DCAgent.setLevel(level);
	}

	@Override
	public void DataEyeSetGender(int gender) {
		DCAgent.setGender(gender);
	}

	@Override
	public void DataEyeSetAge(int age) {
		DCAgent.setAge(age);
	}

	@Override
	public void DataEyeGameServer(String server) {
		DCAgent.setGameServer(server);
	}

	@Override
	public void DataEyeonCharge(String orderId, String iapid, float price, String currencyType, String payType) {
		DCAgent.onCharge(orderId, iapid, price, currencyType, payType);
	}

	@Override
	public void DataEyeonChargeSuccess(String orderId) {
		DCAgent.onChargeSuccess(orderId);
	}

	/**
	 * A charge reported without an order id: only the price, currency type and pay type reach the
	 * agent.
	 */
	@Override
	public void DataEyeonChargeOnlySuccess(float price, String currencyType, String payType) {
		DCAgent.onChargeOnlySuccess(price, currencyType, payType);
	}

	@Override
	public void DataEyeonEventCount(String eventId, int count) {
		DCAgent.onEventCount(eventId, count);
	}

	@Override
	public void DataEyeonEvent(String eventId) {
		DCAgent.onEvent(eventId);
	}

	/**
	 * The label version calls the same DCAgent.onEvent name; the two-String signature selects the
	 * overload.
	 */
	@Override
	public void DataEyeonEventlabel(String eventId, String label) {
		DCAgent.onEvent(eventId, label);
	}

	@Override
	public void DataEyeonEventDuratio(String eventId, int duration) {
		DCAgent.onEventDuration(eventId, duration);
	}

	/**
	 * Same as the duration version with a label added between the event id and the duration.
	 */
	@Override
	public void DataEyeonEventlabelDuration(String eventId, String label, int duration) {
		DCAgent.onEventDuration(eventId, label, duration);
	}

	/**
	 * Begin and end carry only the event id, so any pairing of the two is left to the agent.
	 */
	@Override
	public void DataEyeonEventBegin(String eventId) {
		DCAgent.onEventBegin(eventId);
	}

	@Override
	public void DataEyeonEventEnd(String eventId) {
		DCAgent.onEventEnd(eventId);
	}

	@Override
	public void DataEyesetCoinNum(int coinNum) {
		DCAgent.setCoinNum(coinNum);
	}

	/**
	 * remain is not worked out from lost here; the caller supplies the remaining amount itself.
	 */
	@Override
	public void DataEyelostCoin(String reason, int lost, int remain) {
		DCAgent.lostCoin(reason, lost, remain);
	}

	@Override
	public void DataEyegainCoin(String reason, int gain, int remain) {
		DCAgent.gainCoin(reason, gain, remain);
	}

	@Override
	public void DataEyeonMonitor(String record, int custom, int time) {
		DCAgent.onMonitor(record, custom, time);
	}

	/**
	 * defValue is handed through unchanged, together with the key.
	 */
	@Override
	public String DataEyegetConfigParams(String key, String defValue) {
		return DCAgent.getConfigParams(key, defValue);
	}

	@Override
	public void DataEyeCardsplay(String sceneId, String playId, int stake, int gain, int otherId) {
		DCAgent.cardsPlay(sceneId, playId, stake, gain, otherId);
	}

	/**
	 * The cards versions put a type in front of the reason and otherwise take the same arguments
	 * as lostCoin and gainCoin.
	 */
	@Override
	public void DataEyeCardslostCoin(String type, String reason, int lost, int remain) {
		DCAgent.cardsLostCoin(type, reason, lost, remain);
	}

	@Override
	public void DataEyeCardsgainCoin(String type, String reason, int gain, int remain) {
		DCAgent.cardsGainCoin(type, reason, gain, remain);
	}
}
