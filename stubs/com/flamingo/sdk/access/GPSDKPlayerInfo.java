// Stand-in for the channel SDK (sign-in and billing are not rebuilt here): only what GuoPanSDK uses.
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {
	public String mGameLevel, mPlayerId, mPlayerNickName, mServerId, mServerName;
	public int mType;
}
