package com.belrania.agent.aidl;

/** The game's callback for every SDK outcome, reached through MyRemoteService. */
public interface SdkCallBack {
	void payback(String nickname, String payway, String ordermoney, String paymoney, String reccode, String descinfo);

	void initback(String message);

	void loginback(String sessionId, String accountId, String status, String code);

	void queryback(String orderid, String ordermoney, String paymoney, String msg);
}
