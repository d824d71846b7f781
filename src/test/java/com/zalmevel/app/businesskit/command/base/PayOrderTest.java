/*
 * Dispatches a "payOrder" command through WebViewProcessCommandDispatcher from a plain
 * FragmentActivity and waits for its reply. With no payment made, the reply's resultStatus must be
 * "4000".
 */
package com.zalmevel.app.businesskit.command.base;

import static org.junit.Assert.assertEquals;


import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.web.webviewprocess.WebViewProcessCommandDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** In the app, a page's "payOrder" goes to the payment SDK and hands its result back; with no payment made it is not paid. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

    @Test
    public void anUnpaidOrderIsReportedToThePage() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> replies = new ArrayList<>();

        // Each reply is appended to the list. The loop polls up to 100 times, 50 ms apart (about
        // five seconds), draining the main looper each time.
        new WebViewProcessCommandDispatcher().dispatch(page, page.getWindow().getDecorView(), "payOrder",
                "{\"platform\":\"alipay\",\"order\":\"app_id=1&biz_content=order-42\"}", replies::add);
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        // Exactly one reply is expected; the whole reply serves as the message if its resultStatus
        // is not "4000".
        assertEquals(1, replies.size());
        assertEquals(replies.get(0), "4000", new JSONObject(replies.get(0)).optString("resultStatus"));
    }
}
