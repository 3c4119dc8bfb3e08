/*
 * Hosts a Cordova web game in a full-screen portrait activity and connects it to the YqwSdk
 * platform SDK for init, login, payment, role reporting, exit and lifecycle forwarding. Startup
 * runs from onCreate: a splash dialog and a hidden login popup are set up, then permissions are
 * checked before the SDK is launched and initialised. The single SdkCallBack drives the rest: a
 * successful init sets isinit and starts login, and a successful login loads the game URL with the
 * account and session, then drops the splash. pay and commitRoleInfo take a JSONObject with a
 * Cordova CallbackContext, and pay only reaches the SDK once isinit is true.
 */
package com.dx.nwt;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nwt.ml2.an.R;
import com.belrania.agent.aidl.CallBackListener;
import com.belrania.agent.aidl.SdkCallBack;
import com.belrania.agent.aidl.YqwSdk;
import com.belrania.agent.othersdk.ExitCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the popup's login button routes its clicks to onClick.
 */
public class MainActivity extends CordovaActivity implements View.OnClickListener {
    public static String LOG_TAG = "nwt";
    /**
     * Identifiers passed to Yqwsdk.init, to login and callBack (gkid), and appended to the game
     * URL in setUserInfo as channel, td_channelid, CD and GD.
     */
    private static String cpid = "YOUR_CP_ID", gameid = "YOUR_GAME_ID", gkid = "YOUR_GAME_KEY", gamename = "asdk_pkdg_101", channel = "dayanml", td_channelid = "dayan_wd2_mailiang";
    public MainActivity activity = this;
    /**
     * Holds the last CallbackContext passed to pay or commitRoleInfo, so each call replaces the
     * previous one; only pay answers on it.
     */
    public CallbackContext payCallback;
    /**
     * Role fields filled by commitRoleInfo; being static, they outlive this activity and keep
     * earlier values when a later message lacks a key.
     */
    private static String serverId = "", serverName="", playerName="", playerId="", ingot="", vipLevel="", playerLevel="", roleCTime="",sceneValue="",factionName="",campId="",
            roleSex="",careerId="",experience="",coin="",payment="";
    PopupWindow popupWindow;
    View contentview;
    private Button btnLogin;
    private YqwSdk Yqwsdk;
    /**
     * Set from the diy flag of the outInitLaunch callback; exitApp uses it to choose the SDK's
     * exit dialog over the local AlertDialog.
     */
    private boolean hasExitBox;
    /**
     * Becomes true only when initback reports "0"; pay calls the SDK only after that.
     */
    private boolean isinit;
    private Context mContext;
    private SplashDialogFragment newFragment;
    private FragmentTransaction ft;
    private FragmentManager fragmentManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before init sets the content view.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.init();
        mContext = getApplicationContext();
        // Forces portrait; the check skips setRequestedOrientation when portrait is already
        // requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Yqwsdk must be assigned before initSdk and the lifecycle overrides, which all call it
        // without a null check.
        Yqwsdk = YqwSdk.getInstance(this);
        // Order matters: the splash shows first, the popup and its button exist before initSdk
        // starts anything that can lead to login, and initSdk runs last.
        initSplashWindow();
        initPopwindow();
        initSdk();
    }
    /**
     * Starts the SDK only if both permissions are already granted; otherwise it asks for them with
     * request code 1 and leaves the start to onRequestPermissionsResult. On every path, including
     * the exception path, the SdkCallBack is still registered and outOnCreate is still called
     * before returning.
     */
    public void initSdk() {
        try{
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED
                    ||ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }else{
                //有权限
                Yqwsdk.setDebug(true);
                System.out.println("初始化接口");
                // outInitLaunch reports through CallBackListener; status 0 leads to Yqwsdk.init,
                // whose outcome arrives later in callback.initback.
                Yqwsdk.outInitLaunch(this, false,new CallBackListener() {
                    @Override
                    public void callback(int status, boolean diy) {
                        hasExitBox=diy;
                        if(status==0){
                            System.out.println("初始化SDK");
                            //sdk初始化
                            Yqwsdk.init(cpid, gameid, gkid, gamename);
                        }
                    }
                });
            }
        }catch (Exception e){
            // Any exception during the check or the launch falls back to asking for both
            // permissions again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        //login callback
        Yqwsdk.callBack(callback, gkid);
        // 单机sdk onCreate方法
        Yqwsdk.outOnCreate(this);
    }
    public void sdkLogin(){
        // Login is posted to the UI thread because it is reached from SDK callbacks and from the
        // popup button; the outcome returns in callback.loginback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Yqwsdk.login(MainActivity.this, "myself", gkid);
            }
        });

    }
    public void setUserInfo(String SessionId, String AccountId) {
        System.out.println("accountid:"+AccountId);
        // Called from loginback on status "0"; a null session or account leaves the splash up and
        // the game unloaded.
        if (SessionId!=null&&AccountId!=null) {
            Log.d(TAG, "登陆成功");
            // launchUrl is inherited from CordovaActivity; for example AccountId 42 and SessionId
            // abc give
            // launchUrl?channel=dayanml&td_channelid=dayan_wd2_mailiang&accountid=42&sessionid=abc&CD=<cpid>&GD=<gameid>.
            final String url = launchUrl+"?channel="+channel+"&td_channelid="+td_channelid+"&accountid="+AccountId+"&sessionid="+SessionId+"&CD="+cpid+"&GD="+gameid;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUrl(url);
                }
            });
            // The splash stays up for one second after the page load is queued.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSplashWindow();
                }
            },1000);
        }
    }

    public void Logout() {
        // The SDK logs out on the UI thread; any resulting login state arrives through
        // callback.loginback.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Yqwsdk.outLogout(MainActivity.this);
            }
        });
    }
    /**
     * Handler for the delayed splash dismissal and popup display, bound to the looper of the
     * thread that constructs the activity.
     */
    private Handler mHandler = new Handler();
    /**
     * Registered in initSdk; it moves the app from init to login to game load and also receives
     * payment and order-query results.
     */
    public SdkCallBack callback = new SdkCallBack() {
        // 支付回调
        @Override
        public void payback(String nickname, String payway, String ordermoney, String paymoney, String reccode,
                            String descinfo) {
            System.out.println("payback ----> "+nickname+" = "+payway+" = "+ordermoney+"="+paymoney+" = "+reccode+" = "+descinfo);
            // Success is judged by payway being "0", not by reccode; the toast is posted to the UI
            // thread.
            if ("0".equals(payway)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
        @Override
        public void initback(String message) {
            System.out.println("initback ----> "+message);
            // "0" means initialised: isinit is set before login starts, so pay can reach the SDK
            // once the game is loaded.
            if ("0".equals(message)) {
                isinit=true;
                sdkLogin();
            } else {
                System.out.println("初始化失败");
            }
        }

        // 登陆回调
        @Override
        public void loginback(String sessionId, String accountId, String status, String code) {
            System.out.println("loginback ----> "+accountId+" = "+status+" = "+code);
            // Status "0" loads the game, "1" only logs a failure, and any other value is treated
            // as a logout and starts login again; for example status "2" calls sdkLogin.
            if ("0".equals(status)) {
                System.out.println("sdk登陆成功");
                setUserInfo(sessionId, accountId);
            } else if ("1".equals(status)) {
                System.out.println("登陆失败");
            }else {
                System.out.println("登陆注销");
                sdkLogin();
            }
        }

        @Override
        public void queryback(String orderid, String ordermoney, String paymoney, String msg) {
            // Order query results are only logged.
            System.out.println("queryback ----> "+orderid+" = "+ordermoney+"="+paymoney+" = "+msg);
        }
    };
    private void exitApp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both paths end with finish() followed by System.exit(0), which ends the process.
                // The SDK dialog exits only when it reports isOut true, and the local dialog's
                // cancel button does nothing.
                if (hasExitBox) {
                    //使用SDK提供的退出框
                    Yqwsdk.outQuitCallBack(MainActivity.this, new ExitCallBack() {
                        @Override
                        public void callback(boolean isOut) {
                            if(isOut)
                            {
                                //此处请开发者按照需求实现退出监听，通知退出游戏
                                MainActivity.this.finish();
                                System.exit(0);
                            }
                        }
                    });
                }else{
                    new AlertDialog.Builder(MainActivity.this).setTitle("退出")
                        .setMessage("是否退出游戏?")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // 自身退出提示框
                                            //sdk退出接口
                                            Yqwsdk.outQuit(MainActivity.this);
                                            //此处请开发者按照需求实现退出监听，通知退出游戏
                                            MainActivity.this.finish();
                                            System.exit(0);
                                        }
                                    }).setNegativeButton("取消", null).show();
                }


            }
        });

    }

    public void showToastTips(String msg) {
        // Shows the toast directly, so callers must be on a thread with a Looper, such as the UI
        // thread.
        Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
    }


    // 显示popwindow
    private void showPopupWindow() {
        // Does nothing until initPopwindow has run; the popup then appears 200 ms later at
        // Gravity.BOTTOM, sized to match the parent as set in initPopwindow.
        if (popupWindow != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAtLocation(contentview, Gravity.BOTTOM, 0, 0);
                }
            }, 200);
        }
    }

    // 隐藏popwindow
    private void unShowPopupWindow() {
        if (popupWindow != null) {
            // Dismisses the popup if it has been created; onClick calls this before starting
            // login.
            popupWindow.dismiss();
        }
    }

    // 初始化弹出窗
    private void initPopwindow() {
        // contentview must exist before the PopupWindow is built and the button is looked up, so
        // it is inflated first.
        initPopContentView();
        popupWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key input while shown; the login button's onClick is what
        // dismisses it in this class.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setContentView(contentview);
        btnLogin = contentview.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
    }

    private SplashDialogFragment mdf;
    private void initSplashWindow() {
        // The fragment is kept in mdf so hideSplashWindow can close it after login; it is shown
        // with a fade under the tag "df".
        mdf = new SplashDialogFragment();
        ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        mdf.show(ft, "df");
    }

    private  void hideSplashWindow(){
        // The null check covers a call made before initSplashWindow has run.
        if(mdf!=null)
            mdf.dismissDialog();
    }

    private void initPopContentView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        contentview = inflater.inflate(R.layout.button_view, null);
        contentview.setFocusableInTouchMode(true);
        // measure(0, 0) passes MeasureSpec.UNSPECIFIED for both sides, so the view computes its
        // natural size.
        contentview.measure(0, 0);
    }
    //角色上传数据
    public void commitRoleInfo(JSONObject message,CallbackContext callbackContext) {
        // Copies sixteen keys from message into the static role fields, rebuilds them as a JSON
        // object of strings, and passes its text to outInGame. The context is stored in
        // payCallback but not answered here.
        payCallback = callbackContext;
        try {
            // A missing key throws at that key, so that field and every later one keep their
            // previous values; for example, a missing "campId" leaves campId and every field from
            // roleSex through payment unchanged.
            serverId = message.get("serverId").toString();
            serverName = message.get("serverName").toString();
            playerName = message.get("playerName").toString();
            playerId = message.get("playerId").toString();
            ingot = message.get("ingot").toString();
            vipLevel = message.get("vipLevel").toString();
            playerLevel = message.get("playerLevel").toString();
            roleCTime = message.get("roleCTime").toString();
            sceneValue = message.get("sceneValue").toString();
            factionName = message.get("factionName").toString();
            campId = message.get("campId").toString();
            roleSex = message.get("roleSex").toString();
            careerId = message.get("careerId").toString();
            experience = message.get("experience").toString();
            coin = message.get("coin").toString();
            payment = message.get("payment").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every value is sent as a string: a numeric playerLevel of 12 goes out as "12".
        JSONObject result = new JSONObject();
        try {
            result.put("serverId", serverId);
            result.put("serverName", serverName);
            result.put("playerName", playerName);
            result.put("playerId", playerId);
            result.put("ingot", ingot);
            result.put("vipLevel", vipLevel);
            result.put("playerLevel", playerLevel);
            result.put("roleCTime", roleCTime);
            result.put("sceneValue", sceneValue);
            result.put("factionName", factionName);
            result.put("campId", campId);
            result.put("roleSex", roleSex);
            result.put("careerId", careerId);
            result.put("experience", experience);
            result.put("coin", coin);
            result.put("payment", payment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The SDK receives the role data as JSON text, not as an object.
        String roleData=result.toString();
        //进入游戏的日志接口
        Yqwsdk.outInGame(roleData);
    }



    public void enterGame(JSONObject message,CallbackContext callbackContext) {
    }
    private String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curTime = sdf.format(new Date());
        long end = 0;
        try {
            end = sdf.parse(curTime).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(end);
    }

    public void pay(JSONObject message,CallbackContext callbackContext){
        // Reads callBackData, customorderid, url, sum, desc and Key, which are case-sensitive,
        // then calls Yqwsdk.pay only after init has succeeded. A missing key stops reading there
        // and leaves it and the keys after it as empty strings.
        Log.d(TAG, message.toString());
        payCallback = callbackContext;
        String callBackData="",customorderId="",count="",url="",desc="",key="";
        try {
            callBackData = message.get("callBackData").toString();
            customorderId = message.get("customorderid").toString();
            url = message.get("url").toString();
            count = message.get("sum").toString();
            desc = message.get("desc").toString();
            key = message.get("Key").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(isinit){
            Yqwsdk.pay(this,customorderId,url,count,desc,callBackData,key);
        }
        // {"succCode":"0"} goes back through the Cordova callback right after the pay request,
        // without waiting for payback.
        if (payCallback != null) {
            Log.d(TAG, "payCallback");
            JSONObject result = new JSONObject();
            try {
                result.put("succCode", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            payCallback.success(result);
        }
    }
    /**
     * ********************   生命周期  ****************
     */

    @Override
    protected void onStart() {
        // Each lifecycle override calls super first and then forwards the same event to the
        // matching SDK out method.
        super.onStart();
        // 单机sdk onStart方法
        Yqwsdk.outOnStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 单机sdk onRestart方法
        Yqwsdk.outRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 单机sdk onPause方法
        Yqwsdk.outOnPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 单机sdk onStop方法
        Yqwsdk.outOnStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 单机sdk onResume方法
        Yqwsdk.outOnResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 单机sdk onDestroy方法
        Yqwsdk.outDestroy(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are passed on unchanged, so results for the SDK's own screens
        // reach it.
        super.onActivityResult(requestCode, resultCode, data);
        //单机sdk onActivityResult方法
        Yqwsdk.outActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // The new intent is forwarded so the SDK sees intents that reach this activity while it is
        // already running.
        super.onNewIntent(newIntent);
        // 单机sdk onNewIntent方法
        Yqwsdk.outNewIntent(this, newIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base onKeyDown is not called for any key; back opens the exit prompt, and false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //单击退出按钮要弹出退出提示框方法
            exitApp();
        }
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, READ_PHONE_STATE in the order requested, decides the grant path;
        // requestCode is not checked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant path repeats the startup in initSdk; a denial asks for both permissions again
        // with the same request code, unless Android no longer shows the request ("don't ask
        // again"). A cancelled request gives empty results.
        if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
            //有权限
            Yqwsdk.setDebug(true);
            System.out.println("初始化接口");
            // Same launch as in initSdk; the SdkCallBack registration and outOnCreate are not
            // repeated here because initSdk already ran them.
            Yqwsdk.outInitLaunch(this, false,new CallBackListener() {
                @Override
                public void callback(int status, boolean diy) {
                    hasExitBox=diy;
                    if(status==0){
                        System.out.println("初始化SDK"+status);
                        //sdk初始化
                        Yqwsdk.init(cpid, gameid, gkid, gamename);
                    }
                }
            });
        }else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //没有权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void loginFail(){
        // Shows the login popup so the user can retry; its button leads through onClick and
        // button_click to sdkLogin.
        showPopupWindow();
    }
    @Override
    public void onClick(View view) {
        // Only the login button is handled; it closes the popup before button_click starts login
        // again.
        switch (view.getId()) {
            case R.id.btn_login:
                unShowPopupWindow();
                button_click(view);
                break;
        }
    }


    public void button_click(View view) {
        // Does nothing for any view other than btn_login.
        if(view.getId()==R.id.btn_login){
            System.out.println("点击登录按钮");
            sdkLogin();
        }
    }
}
