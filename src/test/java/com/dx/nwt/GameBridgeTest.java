/*
 * Robolectric tests of the page-to-channel bridge: each test starts the app through AppHost and
 * calls GamePlugin actions as the page would. It then checks what reached the channel API
 * (GPApiFactory.API), which flags MyRemoteService was started with, what the callbacks printed and
 * which toast showed. The shared API's paid switch is reset after each test so a paid order can't
 * leak into the next.
 */
package com.dx.nwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrania.agent.sdk.ChargeActivity;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPSDKPlayerInfo;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private AppHost host;
    /**
     * Plugin replies in arrival order; pay reads the first as the pay call's own.
     */
    private final List<PluginResult> replies = new ArrayList<>();

    @After
    public void close() {
        GPApiFactory.API.paid = false;
        host.close();
    }

    /**
     * The "flag" of each started service in order, e.g. [gamelogin, pay] after a login then an
     * unpaid order.
     */
    private List<String> flags() {
        return host.services.stream().map(i -> i.getStringExtra("flag")).collect(Collectors.toList());
    }

    /**
     * A fixed order whose cb-9, order-9 and "60 gems" show up in the payback print.
     */
    private static JSONObject order(String sum) throws Exception {
        return new JSONObject().put("callBackData", "cb-9").put("customorderid", "order-9").put("url", "https://pay.example/notify")
                .put("sum", sum).put("desc", "60 gems").put("Key", "k");
    }

    private void pay(String sum) throws Exception {
        host.page("pay", order(sum), replies);
        // The page is answered at once with succCode "0" whatever the channel reports later; the
        // outcome arrives through the service.
        assertEquals(PluginResult.Status.OK.ordinal(), replies.get(0).getStatus());
        assertEquals("0", new JSONObject(replies.get(0).getMessage()).getString("succCode"));
        // Runs the services the payment started, so their payback prints are in place.
        host.step();
    }

    @Test
    public void roleReportReachesTheChannelWithTheSceneMapped() throws Exception {
        host = AppHost.started();
        String[] keys = {"serverId", "serverName", "playerName", "playerId", "ingot", "vipLevel", "playerLevel", "roleCTime",
                "factionName", "campId", "roleSex", "careerId", "experience", "coin", "payment"};
        // Each sceneValue with the mType it must map to; the mapping is not in order, since 1 goes
        // to 102 and 2 to 101.
        String[][] sceneToType = {{"0", "100"}, {"1", "102"}, {"2", "101"}};
        for (String[] scene : sceneToType) {
            JSONObject role = new JSONObject().put("sceneValue", Integer.parseInt(scene[0]));
            for (String key : keys) {
                // Each value ends with the scene, e.g. serverId-1, so a field left over from the
                // previous round fails.
                role.put(key, key + "-" + scene[0]);
            }
            host.page("commitRoleInfo", role, replies);
            host.step();
            GPSDKPlayerInfo info = GPApiFactory.API.lastPlayerInfo;
            // Only type, server id, player id, server name, nickname and level are checked; the
            // other keys are just sent.
            assertEquals(Integer.parseInt(scene[1]), info.mType);
            assertEquals("serverId-" + scene[0], info.mServerId);
            assertEquals(Arrays.asList("playerId-" + scene[0], "serverName-" + scene[0], "playerName-" + scene[0], "playerLevel-" + scene[0]),
                    Arrays.asList(info.mPlayerId, info.mServerName, info.mPlayerNickName, info.mGameLevel));
        }
    }

    @Test
    public void anUnpaidOrderIsReportedWithPayway1AndNoToast() throws Exception {
        host = AppHost.started();
        pay("12");
        // An unpaid order reaches the game by the "pay" flag; the print shows payway 1 and the sum
        // 12 twice.
        assertEquals(Arrays.asList("gamelogin", "pay"), flags());
        assertTrue(host.printed().contains("payback ----> cb-9 = 1 = 12=12 = order-9 = 60 gems"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidOrderIsConfirmedWithPayway0AndTheToast() throws Exception {
        host = AppHost.started();
        GPApiFactory.API.paid = true;
        pay("12");
        // A paid order takes sec_confirmation, which fixes payway at 0, and a toast is shown.
        assertEquals(Arrays.asList("gamelogin", "sec_confirmation"), flags());
        assertTrue(host.printed().contains("payback ----> cb-9 = 0 = 12=12 = order-9 = 60 gems"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beforeInitNothingReachesTheChannel() throws Exception {
        // No permissions granted, so neither login nor channel init ran; even a paid order starts
        // no service within a second of looper time.
        host = new AppHost(true);
        GPApiFactory.API.paid = true;
        pay("12");
        host.later(1000);
        assertTrue(flags().isEmpty());
    }

    @Test
    public void payMode0OpensTheChargePageWhichAnswersUnpaidWhenLeft() throws Exception {
        host = AppHost.started();
        // pay_mode "0" sends pay to ChargeActivity instead of the channel.
        host.app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("pay_mode", "0").commit();
        pay("12");
        Intent charge = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
        // The charge page is built from the intent pay started and shows desc and sum on two
        // lines.
        ActivityController<ChargeActivity> page = Robolectric.buildActivity(ChargeActivity.class, charge).setup();
        ViewGroup content = page.get().findViewById(android.R.id.content);
        assertEquals("60 gems\n12", ((TextView) content.getChildAt(0)).getText().toString());
        // Leaving the page is what reports the order: finish starts the "pay" service with status
        // 1.
        page.get().finish();
        host.step();
        assertEquals(Arrays.asList("gamelogin", "pay"), flags());
        assertTrue(host.printed().contains("payback ----> cb-9 = 1 = 12=12 = order-9 = 60 gems"));
    }

    @Test
    public void aNonNumericSumFailsTheCallAndReachesNoService() throws Exception {
        host = AppHost.started();
        // A sum that isn't a number throws out of the plugin call, and no service follows beyond
        // the login's.
        assertThrows(NumberFormatException.class, () -> host.page("pay", order("twelve"), replies));
        host.later(1000);
        assertEquals(Arrays.asList("gamelogin"), flags());
    }

    @Test
    public void toastTipsShowTheText() throws Exception {
        // Toast tips need no login: permissions are never granted here.
        host = new AppHost(true);
        host.page("showToastTips", "服务器维护中", replies);
        host.step();
        assertEquals("服务器维护中", ShadowToast.getTextOfLatestToast());
    }
}
