// Stand-in for the channel SDK (sign-in and billing are not rebuilt here): only what GuoPanSDK uses.
package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

/** Hands out the one channel API; it answers each call later on the main thread, as the channel does. */
public class GPApiFactory {
	public static final Api API = new Api();

	public static IGPApi getGPApi() {
		return API;
	}

	public static void getGPApiForMarshmellow(Context context, Callback callback) {
		post(() -> callback.onCallBack(API));
	}

	static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public static class Api implements IGPApi {
		/** Billing answers unpaid unless a test sets this. */
		public boolean paid;
		/** Kept so that a channel-side logout or account switch can be fired. */
		public IGPSDKInnerEventObserver innerEventObserver;
		public GPSDKPlayerInfo lastPlayerInfo;
		private final String uin = String.valueOf(10000000 + new Random().nextInt(90000000));
		private String token;

		@Override
		public void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv observer) {
			GPSDKInitResult result = new GPSDKInitResult();
			post(() -> observer.onInitFinish(result));
		}

		@Override
		public void login(Activity activity, IGPUserObsv observer) {
			token = UUID.randomUUID().toString();
			GPUserResult result = new GPUserResult();
			post(() -> observer.onFinish(result));
		}

		@Override
		public String getLoginUin() {
			return uin;
		}

		@Override
		public String getLoginToken() {
			return token;
		}

		@Override
		public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
			innerEventObserver = observer;
		}

		@Override
		public void buy(GPSDKGamePayment payment, IGPPayObsv observer) {
			GPPayResult result = new GPPayResult();
			result.mErrCode = paid ? 0 : 1;
			post(() -> observer.onPayFinish(result));
		}

		@Override
		public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv observer) {
			lastPlayerInfo = info;
			post(() -> observer.onUploadFinish(new GPUploadPlayerInfoResult()));
		}

		@Override
		public void exit(IGPExitObsv observer) {
			GPExitResult result = new GPExitResult();
			result.mResultCode = 1;
			post(() -> observer.onExitFinish(result));
		}
	}
}
