/*
 * Cordova plugin that sends each action from the game page to the matching method of the hosting
 * MainActivity, passing the first argument and, where that method replies, the callback context.
 * It returns true for the six known actions and false for any other, which Cordova reports to the
 * page as an invalid action.
 */
package com.dx.nwt;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/** The game page's bridge to MainActivity: each action carries the name of the MainActivity method it calls. */
public class GamePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Assumes the plugin runs inside MainActivity; any other host makes this cast throw.
        final MainActivity main = (MainActivity) cordova.getActivity();
        switch (action) {
            case "commitRoleInfo":
                // getJSONObject(0) throws JSONException when the first argument is missing or not
                // an object, and it leaves execute through its throws clause.
                main.commitRoleInfo(args.getJSONObject(0), callbackContext);
                return true;
            case "enterGame":
                main.enterGame(args.getJSONObject(0), callbackContext);
                return true;
            case "pay":
                main.pay(args.getJSONObject(0), callbackContext);
                return true;
            case "Logout":
                // Logout and loginFail get no callback context, so the page receives no reply from
                // them.
                main.Logout();
                return true;
            case "loginFail":
                main.loginFail();
                return true;
            case "showToastTips":
                // execute runs off the UI thread, so the toast is posted with runOnUiThread; the
                // string is read first so the runnable only touches it.
                final String text = args.getString(0);
                main.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        main.showToastTips(text);
                    }
                });
                return true;
            default:
                return false;
        }
    }
}
