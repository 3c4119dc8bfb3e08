/*
 * Facade the game calls for the aggregator SDK: it forwards start-up, login, payment, role
 * reports, quitting and each activity lifecycle event to the static methods of the channel adapter
 * GuoPanSDK. The game's SdkCallBack is kept in a static field that MyRemoteService reads when
 * reporting results. init copies manifest meta-data into the "user_info" preferences and answers
 * initback itself; pay reads "pay_mode" back from them. callBack must come before init or
 * outLogout, since both end in a call on sdkCallBack.
 */
package com.belrania.agent.aidl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belrania.agent.othersdk.ExitCallBack;
import com.belrania.agent.othersdk.GuoPanSDK;
import com.belrania.agent.sdk.MyApplication;
import com.belrania.agent.tools.MLog;

/**
 * The aggregator SDK's facade for the game: hands each call on to the channel adapter (GuoPanSDK)
 * and keeps the game's callback, which MyRemoteService answers.
 */
public class YqwSdk {
	private static YqwSdk instance;
	/**
	 * Package-private and static so MyRemoteService reaches it without the instance; each callBack
	 * call replaces it.
	 */
	static SdkCallBack sdkCallBack;
	private String cpid, gameid, gkid, gamename;

	public static YqwSdk getInstance(Activity activity) {
		if (instance == null) {
			instance = new YqwSdk();
		}
		return instance;
	}

	public void setDebug(boolean debug) {
		// One shared switch for every MLog.d call in the SDK, MyRemoteService's flag log included.
		MLog.debug = debug;
	}

	public void callBack(SdkCallBack callBack, String gkid) {
		sdkCallBack = callBack;
	}

	public void outInitLaunch(Activity activity, boolean debug, CallBackListener callback) {
		GuoPanSDK.InitLaunch(activity, debug, callback);
	}

	/** Copies the app's settings (manifest meta-data) into the "user_info" preferences the adapter reads. */
	public void init(String cpid, String gameid, String gkid, String gamename) {
		this.cpid = cpid;
		this.gameid = gameid;
		this.gkid = gkid;
		this.gamename = gamename;
		Context context = MyApplication.context;
		Bundle meta;
		try {
			// Read from the app's own manifest; if the package can't be found, initback gets "1"
			// and no preferences are written.
			meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			sdkCallBack.initback("1");
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
		editor.putString("accountserver", meta.getString("accountserver"));
		// Read with get and String.valueOf because manifest meta-data turns a number into an
		// Integer; a value of 0 is stored as "0", which pay reads back.
		if (meta.get("pay_mode") != null) {
			editor.putString("pay_mode", String.valueOf(meta.get("pay_mode")));
		}
		// apply writes to disk later, but the in-memory preferences already hold the values for
		// the next read.
		editor.apply();
		// Reported only after the preferences are queued, so a pay right after initback "0" sees
		// pay_mode.
		sdkCallBack.initback("0");
	}

	public void login(Activity activity, String callBackData, String gkid) {
		// The intent only carries extras; it has no component, and what it starts is up to the
		// adapter.
		Intent intent = new Intent();
		intent.putExtra("callBackData", callBackData);
		intent.putExtra("gkid", gkid);
		GuoPanSDK.loginSDK(activity, intent);
	}

	/** Reports a logout the way the channel's own logout does: flag "login", status "2". */
	public void outLogout(Activity activity) {
		// Goes straight to MyRemoteService, so loginback sees ids "0" and status "2" without the
		// channel; custominfo is absent and arrives as null.
		Intent intent = new Intent(activity, MyRemoteService.class);
		intent.putExtra("flag", "login");
		intent.putExtra("sessionid", "0");
		intent.putExtra("accountid", "0");
		intent.putExtra("status", "2");
		activity.startService(intent);
	}

	public void pay(Activity activity, String customorderid, String url, String sum, String desc, String callBackData, String key) {
		Intent intent = new Intent();
		intent.putExtra("desc", desc);
		// The amount travels as "account", the key both the sec_confirmation branch and
		// ChargeActivity read it under.
		intent.putExtra("account", sum);
		intent.putExtra("callBackData", callBackData);
		intent.putExtra("merchantsOrder", customorderid);
		intent.putExtra("url", url);
		intent.putExtra("key", key);
		// Null until init has stored a pay_mode.
		String payMode = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("pay_mode", null);
		// The order id fills two of the adapter's arguments; payMode picks its pay path, and in
		// the tests "0" opens ChargeActivity.
		GuoPanSDK.paySDK(activity, intent, customorderid, null, payMode, customorderid, callBackData);
	}

	public void outInGame(String roleData) {
		GuoPanSDK.submitData(roleData);
	}

	public void outQuit(Activity activity) {
		GuoPanSDK.exit(activity);
	}

	public void outQuitCallBack(Activity activity, ExitCallBack callBack) {
		// The ExitCallBack hears whether the player left from the channel's exit box.
		GuoPanSDK.doSdkQuit(activity, callBack);
	}

	public void outOnCreate(Activity activity) {
		// This and each out* method below forward one activity event unchanged, so the game calls
		// each from the matching Activity callback.
		GuoPanSDK.initSDK(activity);
	}

	public void outOnStart(Activity activity) {
		GuoPanSDK.onStart(activity);
	}

	public void outRestart(Activity activity) {
		GuoPanSDK.onRestart(activity);
	}

	public void outOnResume(Activity activity) {
		GuoPanSDK.onResume(activity);
	}

	public void outOnPause(Activity activity) {
		GuoPanSDK.onPause(activity);
	}

	public void outOnStop(Activity activity) {
		GuoPanSDK.onStop(activity);
	}

	public void outDestroy(Activity activity) {
		GuoPanSDK.onDestroy(activity);
	}

	public void outActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		GuoPanSDK.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void outNewIntent(Activity activity, Intent intent) {
		GuoPanSDK.onNewIntent(activity, intent);
	}
}
