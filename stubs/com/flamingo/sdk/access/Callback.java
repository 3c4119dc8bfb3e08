// Stand-in for the channel SDK (sign-in and billing are not rebuilt here): only what GuoPanSDK uses.
package com.flamingo.sdk.access;

public interface Callback {
	void onCallBack(IGPApi api);
}
