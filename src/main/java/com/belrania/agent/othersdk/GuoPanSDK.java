/*
 * Connects a game agent to a third-party platform SDK held in one static IGPApi instance.
 * InitLaunch obtains that instance, starts SDK initialization and reports the init result through
 * the stored CallBackListener. The login, pay, player-info and exit methods all call the same
 * instance, so InitLaunch must have delivered it before they run. Outcomes go back to the agent by
 * starting MyRemoteService with a Bundle whose "flag" names the action, such as login, gamelogin,
 * pay or sec_confirmation. submitData caches player and server values in static fields that paySDK
 * later copies into each payment request.
 */
package com.belrania.agent.othersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.belrania.agent.aidl.CallBackListener;
import com.belrania.agent.aidl.MyRemoteService;
import com.belrania.agent.sdk.ChargeActivity;
import com.belrania.agent.sdk.MyApplication;
import com.belrania.agent.tools.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GuoPanSDK {
	/**
	 * Set by InitLaunch, later on a callback when the target API is 23 or higher; no other method
	 * checks it for null before using it.
	 */
	static IGPApi igpapi;
	private static CallBackListener mcallback;
	private static String appId = "YOUR_APP_ID";
	private static String appKey = "YOUR_APP_KEY";
	/**
	 * Filled by submitData and read by paySDK; until submitData has parsed a player record, these
	 * are empty strings.
	 */
	private static String servername = "", serverid = "", uid = "",
			rolename = "", rolelevel = "";

	
	/**
	 * Stores callback before requesting the API instance, because initObserver reports through
	 * mcallback. The branch tests the app's declared targetSdkVersion, not the device's Android
	 * version.
	 */
	public static void InitLaunch(final Activity act, boolean debug, CallBackListener callback) {
		mcallback = callback;
		// From API 23 on the API instance is delivered asynchronously
		if (act.getApplicationInfo().targetSdkVersion >= 23) {
			GPApiFactory.getGPApiForMarshmellow(act, new Callback() {
				@Override
				public void onCallBack(IGPApi api) {
					igpapi = api;
					igpapi.initSdk(act, appId, appKey, initObserver);
				}
			});
		} else {
			igpapi = GPApiFactory.getGPApi();
			igpapi.initSdk(act, appId, appKey, initObserver);
		}
	}
	
	/**
	 * Maps SDK init codes to agent codes: 0 (success) and 3 (game update available) both report 0;
	 * 1 and any other code report 1. The second argument is true in every case.
	 */
	private static IGPSDKInitObsv initObserver = new IGPSDKInitObsv() {
		public void onInitFinish(GPSDKInitResult result) {
			int mInitErrCode = result.mInitErrCode;
			MLog.d("GuoPanSDK", "GPSDKInitResult----------------->" + mInitErrCode);
			switch (mInitErrCode) {
			case 0:
				mcallback.callback(0, true);
				MLog.d("GuoPanSDK", "------------初始化成功--------------");
				
				break;
			case 3:
				mcallback.callback(0, true);
				MLog.d("GuoPanSDK", "------------游戏有更新--------------");
				break;
			case 1:
				mcallback.callback(1, true);
				MLog.d("GuoPanSDK", "------------初始化失败--------------");
				break;
			default:
				mcallback.callback(1, true);
				MLog.d("GuoPanSDK", "------------初始化失败--------------");
				break;
			}
		}
	};
	
	/**
	 * Shows the SDK exit flow on the UI thread. Only result code 1 finishes the activity and ends
	 * the process with System.exit(0); any other code leaves the game running.
	 */
	public static void exit(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				igpapi.exit(new IGPExitObsv() {
					@Override
					public void onExitFinish(GPExitResult exitResult) {
						MLog.d("GuoPanSDK", "exitResult.mResultCode------------------>" + exitResult.mResultCode);
						switch (exitResult.mResultCode) {
						case 1:
							onDestroy(activity);
							activity.finish();
							System.exit(0);
							break;
						default:
							break;
						}
					}
				});
			}
		});
	}
	
	public static void doSdkQuit(final Activity activity, final ExitCallBack ecb) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Same exit flow as exit(), and ecb is told the outcome. Result code 1 terminates the
				// process.
				igpapi.exit(new IGPExitObsv() {
					@Override
					public void onExitFinish(GPExitResult exitResult) {
						MLog.d("GuoPanSDK", "exitResult.mResultCode------------------>" + exitResult.mResultCode);
						switch (exitResult.mResultCode) {
						case 1:
							onDestroy(activity);
							activity.finish();
							// The listener is told before System.exit(0), because nothing after
							// that call runs.
							ecb.callback(true);
							System.exit(0);
							break;
						default:
							ecb.callback(false);
							break;
						}
					}
				});
			}
		});
		
	}

	public static void initSDK(Activity activity) {
		
	}

	public static void loginSDK(final Activity activity, final Intent oIntent) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Registered before login so a later logout or account switch inside the SDK is
				// reported. Both handlers send the same login message, with zeroed session and
				// account ids and status "2". oIntent must carry extras, since getExtras() is
				// dereferenced without a check.
				igpapi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {
					@Override
					public void onSdkLogout() {
						Intent intent = new Intent();
						intent.setClass(activity, MyRemoteService.class);
						Bundle bundle = new Bundle();
						bundle.putString("flag", "login");
						bundle.putString("sessionid", "0");
						bundle.putString("accountid", "0");
						bundle.putString("status", "2");
						bundle.putString("custominfo", oIntent.getExtras().getString("callBackData"));
						intent.putExtras(bundle);
						activity.startService(intent);
					}
					@Override
					public void onSdkSwitchAccount() {
						Intent intent = new Intent();
						intent.setClass(activity, MyRemoteService.class);
						Bundle bundle = new Bundle();
						bundle.putString("flag", "login");
						bundle.putString("sessionid", "0");
						bundle.putString("accountid", "0");
						bundle.putString("status", "2");
						bundle.putString("custominfo", oIntent.getExtras().getString("callBackData"));
						intent.putExtras(bundle);
						activity.startService(intent);
					}
				});
				login(activity, oIntent);
			}
		});
	}
	
	/**
	 * On error code 0, retargets the caller's intent at the service with flag "gamelogin", putting
	 * the SDK uid in "username" and the token in "sessionid". Any other code sends a fresh login
	 * message with status "1" instead.
	 */
	static void login(final Activity act, final Intent intent) {
		igpapi.login(act, new IGPUserObsv() {
			public void onFinish(GPUserResult mGPUserResult) {
				if (mGPUserResult.mErrCode == 0) {

					String loginUin = igpapi.getLoginUin();
					String loginToken = igpapi.getLoginToken();
				
					// Hand the SDK login over to the service for server-side validation
					intent.setClass(act, MyRemoteService.class);
					// getExtras() returns a copy, so these edits reach the intent only through the
					// putExtras call below, which merges them over the original extras.
					Bundle bundle = intent.getExtras();
					bundle.putString("flag", "gamelogin");
					bundle.putString("username", loginUin);
					bundle.putString("sessionid", loginToken);
					bundle.putString("callBackData", intent.getExtras().getString("callBackData"));
					SharedPreferences share_data = MyApplication.context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
					// The validation parameter is appended with no separator, so the stored
					// accountserver value must supply whatever comes before it; if nothing is
					// stored, the value is just "gameparam=othersdkloginvalid".
					bundle.putString("server", share_data.getString("accountserver", "") + "gameparam=othersdkloginvalid");

					intent.putExtras(bundle);
					act.startService(intent);
				} else {
					Intent it = new Intent();
					it.setClass(act, MyRemoteService.class);
					Bundle bundle = new Bundle();
					bundle.putString("flag", "login");
					bundle.putString("sessionid", "0");
					bundle.putString("accountid", "0");
					bundle.putString("status", "1");
					bundle.putString("custominfo", intent.getExtras().getString("callBackData"));
					it.putExtras(bundle);
					act.startService(it);
				}
			}
		});
	}

	/**
	 * pay_mode "0" skips the SDK and opens ChargeActivity with the unchanged intent. Any other
	 * mode builds an SDK payment from the intent extras "desc" and "account", plus the player
	 * fields cached by submitData.
	 */
	public static void paySDK(final Activity act, final Intent intent, final String mSerialNumber, final String paywayid, String pay_mode, String orderid, String callBackData) {
		if ("0".equals(pay_mode)) {
			intent.setClass(act, ChargeActivity.class);
			act.startActivity(intent);
		} else {
			final Bundle bundle = intent.getExtras();
			GPSDKGamePayment mGPSDKGamePayment = new GPSDKGamePayment();
			mGPSDKGamePayment.mItemName = bundle.getString("desc");
			mGPSDKGamePayment.mPaymentDes = bundle.getString("desc");
			// Float.parseFloat throws if "account" is missing or not numeric; for example, "6"
			// gives 6.0, which is used as both the current and the original price.
			float price = Float.parseFloat(bundle.getString("account"));
			mGPSDKGamePayment.mItemPrice = price;
			MLog.d("GuoPanSDK", "mItemPrice----------------->" + price);
			mGPSDKGamePayment.mItemOrigPrice = price;
			mGPSDKGamePayment.mItemId = "1";
			mGPSDKGamePayment.mSerialNumber = mSerialNumber;
			mGPSDKGamePayment.mCurrentActivity = act;
			// The serial number is sent twice, as the order serial and as the reserved field.
			mGPSDKGamePayment.mReserved = mSerialNumber;

			// These stay empty strings if submitData has not run yet.
			mGPSDKGamePayment.mPlayerId = uid;
			mGPSDKGamePayment.mPlayerNickName = rolename;
			mGPSDKGamePayment.mServerId = serverid;
			mGPSDKGamePayment.mServerName = servername;
			mGPSDKGamePayment.mRate = 1f * 10;

			igpapi.buy(mGPSDKGamePayment, new IGPPayObsv() {
				@Override
				public void onPayFinish(GPPayResult payResult) {
					switch (payResult.mErrCode) {
					// Codes 0 and 7 take the same path: the original intent, with all its extras
					// plus flag "sec_confirmation", is forwarded to the service for confirmation.
					case 0:
					case 7:
						intent.setClass(act, MyRemoteService.class);
						bundle.putString("flag", "sec_confirmation");
						intent.putExtras(bundle);
						act.startService(intent);
						break;
					// Every other code reports a failed payment (status "1"), rebuilt from the
					// order's description, amount, callback data and merchant order id.
					default:
						Intent it = new Intent();
						it.setClass(act, MyRemoteService.class);
						Bundle bd = new Bundle();
						bd.putString("flag", "pay");
						bd.putString("msg", bundle.getString("desc"));
						bd.putString("sum", bundle.getString("account"));
						bd.putString("chargetype", "pay");
						bd.putString("custominfo", bundle.getString("callBackData"));
						bd.putString("customorderid", bundle.getString("merchantsOrder"));
						bd.putString("status", "1");
						it.putExtras(bd);
						act.startService(it);
						break;
					}
				}
			});
		}
	}

	public static void onStart(Activity activity) {

	}

	public static void onResume(Activity activity) {

	}

	public static void onPause(Activity activity) {

	}

	public static void onStop(Activity activity) {

	}

	public static void onRestart(Activity activity) {

	}

	public static void onDestroy(Activity activity) {

	}

	public static void onNewIntent(Activity activity, Intent intent) {

	}

	public static void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

	}

	/**
	 * Each getString call throws if its key is missing. Keys read before the failing one update
	 * their fields, later fields keep their previous values, and scene stays null.
	 */
	public static void submitData(String info) {
		GPSDKPlayerInfo userInfo = new GPSDKPlayerInfo();
		String scene = null;
		try {
			JSONObject info_obj = new JSONObject(info);
			uid = info_obj.getString("playerId");
			serverid = info_obj.getString("serverId");
			servername = info_obj.getString("serverName");
			rolename = info_obj.getString("playerName");
			rolelevel = info_obj.getString("playerLevel");
			scene = info_obj.getString("sceneValue");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		userInfo.mGameLevel = rolelevel;
		userInfo.mPlayerId = uid;
		userInfo.mPlayerNickName = rolename;
		userInfo.mServerId = serverid;
		userInfo.mServerName = servername;
		System.out.println("mGameLevel:" + userInfo.mGameLevel);
		System.out.println("mPlayerId:" + userInfo.mPlayerId);
		System.out.println("mPlayerNickName:" + userInfo.mPlayerNickName);
		System.out.println("mServerId:" + userInfo.mServerId);
		System.out.println("mServerName:" + userInfo.mServerName);
		// Map the game's scene value to the SDK's upload type
		if (scene != null && !"0".equals(scene)) {
			if ("1".equals(scene)) {
				userInfo.mType = 102;
			} else if ("2".equals(scene)) {
				userInfo.mType = 101;
			}
		} else {
			userInfo.mType = 100;
		}
		// The upload result is only logged; nothing is reported back to the game or the agent
		// service.
		igpapi.uploadPlayerInfo(userInfo, new IGPUploadPlayerInfoObsv() {
			@Override
			public void onUploadFinish(GPUploadPlayerInfoResult uploadResult) {
				switch (uploadResult.mResultCode) {
				case 0:
					MLog.d("GuoPanSDK", "GPSDKUploadSuccess");
					break;
				default:
					MLog.d("GuoPanSDK", "GPSDKUploadFail");
					break;
				}
			}
		});
	}

}
