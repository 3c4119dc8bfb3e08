package com.belrania.agent.sdk;

import android.app.Application;
import android.content.Context;

/** The SDK's application: keeps the context that the channel adapter reads its settings through. */
public class MyApplication extends Application {
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
}
