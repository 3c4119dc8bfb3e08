// Stand-in for the channel SDK (sign-in and billing are not rebuilt here): only what GuoPanSDK uses.
package com.flamingo.sdk.access;

import android.app.Activity;

public interface IGPApi {
	void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv observer);

	void login(Activity activity, IGPUserObsv observer);

	String getLoginUin();

	String getLoginToken();

	void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer);

	void buy(GPSDKGamePayment payment, IGPPayObsv observer);

	void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv observer);

	void exit(IGPExitObsv observer);
}
