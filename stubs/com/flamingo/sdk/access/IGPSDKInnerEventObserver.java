// Stand-in for the channel SDK (sign-in and billing are not rebuilt here): only what GuoPanSDK uses.
package com.flamingo.sdk.access;

/** Told of a logout or an account switch made on the channel side. */
public interface IGPSDKInnerEventObserver {
	void onSdkLogout();

	void onSdkSwitchAccount();
}
