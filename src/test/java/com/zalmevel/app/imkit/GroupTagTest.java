/*
 * Puts two groups on the fake server. Group 8 gets mask 4 and a member under a second cid, c2;
 * group 9 holds only u1. The message info is set so that groupInfo.showOut is "2", and then each
 * group's chat is opened. The tag text comes from LanguageUtil with its fallback, and shows looks
 * for it in a visible TextView. The tag must be present in group 8's chat and absent from group
 * 9's.
 */
package com.zalmevel.app.imkit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesslib.result.GetMsgInfo;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.imengine.ShadowIMSdkEngine;

/** An external group's chat shows the "external" tag by its title when the server's settings show it
 * for external groups, an internal group's chat does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupTagTest {

    @Test
    public void externalGroupShowsItsTag() throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c2", "u9", "Zed");
        ShadowIMSdkEngine.engine().server().putGroup(8, "Partners", "c1", "u1", "c2|u9").mask = 4;
        ShadowIMSdkEngine.engine().server().putGroup(9, "Team", "c1", "u1");
        ChatInputTest.signIn();
        CommonRequestHelper.getHelper().setGetMsgInfo(GsonUtil.getObject("{\"groupInfo\":{\"showOut\":\"2\"}}", GetMsgInfo.class));
        // The tag string is taken from LanguageUtil by id with its fallback instead of being
        // written here, so it matches whatever text that lookup returns.
        String tag = LanguageUtil.getTextFromId("52997", "外部");

        ConversationActivity external = ChatInputTest.open(ChatTarget.getGroupMsgTarget(8)).get();
        assertTrue(shows(external.getWindow().getDecorView(), tag));
        ConversationActivity internal = ChatInputTest.open(ChatTarget.getGroupMsgTarget(9)).get();
        assertFalse(shows(internal.getWindow().getDecorView(), tag));
    }

    /**
     * A TextView counts only when isShown() is true, so a tag view that sits in the layout but is
     * hidden, or lies inside a hidden parent, is not found. contentEquals compares against the
     * CharSequence directly, without calling toString.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
