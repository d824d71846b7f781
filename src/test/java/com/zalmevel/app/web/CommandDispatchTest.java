/*
 * Drives WebViewProcessCommandDispatcher directly, with a bare activity and its decor view and no
 * web page. It collects every reply string the dispatcher hands to the callback. A known command
 * must answer with its data and errCode 0. An unknown name must still produce exactly one reply,
 * and that reply carries a non-zero errCode.
 */
package com.zalmevel.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.web.webviewprocess.WebViewProcessCommandDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandDispatchTest {

    @Test
    public void pageCallReachesTheCommandAndItsReplyComesBack() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        WebViewProcessCommandDispatcher dispatcher = new WebViewProcessCommandDispatcher();
        List<String> replies = new ArrayList<>();

        // The callback is replies::add, so the list keeps arrival order. Checking the size right
        // after both calls means each reply has to arrive before dispatch returns, with
        // getOrientation's reply first.
        dispatcher.dispatch(activity, root, "getOrientation", "{}", replies::add);
        dispatcher.dispatch(activity, root, "noSuchCommand", "{}", replies::add);

        assertEquals(2, replies.size());
        JSONObject orientation = new JSONObject(replies.get(0));
        assertEquals(0, orientation.getInt("orientation"));
        assertEquals(0, orientation.getInt("errCode"));
        assertNotEquals(0, new JSONObject(replies.get(1)).getInt("errCode"));
    }
}
