/*
 * Turns each outcome the channel adapter reports, sent as a started-service intent, into a call on
 * the game's SdkCallBack, chosen by the intent's "flag" extra; any other flag is ignored. "login",
 * "sec_confirmation" and "pay" are answered at once on the main thread. "gamelogin" moves to a new
 * thread that asks the account server for ids, then posts loginback back to the main looper, so
 * every callback runs on the main thread.
 */
package com.belrania.agent.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belrania.agent.tools.MLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Hands each outcome the channel adapter reports (by the intent's "flag") to the game's SdkCallBack.
 * A "gamelogin" is first validated by the account server, off the main thread.
 */
public class MyRemoteService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound: returning null refuses any bind.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Assumes the intent carries extras; a null bundle would throw on the next line.
		final Bundle b = intent.getExtras();
		String flag = b.getString("flag");
		MLog.d("MyRemoteService", "flag: " + flag);
		if ("login".equals(flag)) {
			YqwSdk.sdkCallBack.loginback(b.getString("sessionid"), b.getString("accountid"), b.getString("status"), b.getString("custominfo"));
		} else if ("gamelogin".equals(flag)) {
			// The network request can't run on the main thread, so validation gets its own thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					validateLogin(b);
				}
			}).start();
		} else if ("sec_confirmation".equals(flag)) {
			// A confirmed payment: payway is fixed at "0" and the amount fills both money slots,
			// so an "account" of 12 reports 12 and 12.
			YqwSdk.sdkCallBack.payback(b.getString("callBackData"), "0", b.getString("account"), b.getString("account"),
					b.getString("merchantsOrder"), b.getString("desc"));
		} else if ("pay".equals(flag)) {
			YqwSdk.sdkCallBack.payback(b.getString("custominfo"), b.getString("status"), b.getString("sum"), b.getString("sum"),
					b.getString("customorderid"), b.getString("msg"));
		}
		// A killed process does not bring the service back with a null intent.
		return START_NOT_STICKY;
	}

	/** Asks the account server for the game's session and account ids; status "1" where it refuses or can't be reached. */
	private void validateLogin(Bundle b) {
		// Failure answer by default: ids "0" and status "1" stay whenever any step throws, since
		// status turns "0" only after both ids are read.
		String sessionId = "0", accountId = "0", status = "1";
		try {
			// Parameters are appended with "&", so the server setting must already hold a query;
			// both values are URL-encoded.
			URL url = new URL(b.getString("server") + "&username=" + URLEncoder.encode(b.getString("username"), "UTF-8")
					+ "&sessionid=" + URLEncoder.encode(b.getString("sessionid"), "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					body.write(buf, 0, n);
				}
			}
			// A non-JSON body or a missing key throws and leaves the failure answer.
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			sessionId = answer.getString("sessionid");
			accountId = answer.getString("accountid");
			status = "0";
		} catch (Exception e) {
			MLog.d("MyRemoteService", "login validation failed: " + e);
		}
		final String[] result = {sessionId, accountId, status, b.getString("callBackData")};
		// callBackData fills loginback's code slot, and the call is posted to the main looper like
		// the other flags' callbacks.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				YqwSdk.sdkCallBack.loginback(result[0], result[1], result[2], result[3]);
			}
		});
	}
}
