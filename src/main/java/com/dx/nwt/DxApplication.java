/*
 * Application class whose onCreate only defers to the SDK's MyApplication base.
 */
package com.dx.nwt;

import com.belrania.agent.sdk.MyApplication;

public class DxApplication extends MyApplication
{
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
