package com.belrania.agent.aidl;

/** Answers the channel SDK's start-up: status 0 on success, 1 on failure; diy is true where the SDK has its own exit box. */
public interface CallBackListener {
	void callback(int status, boolean diy);
}
