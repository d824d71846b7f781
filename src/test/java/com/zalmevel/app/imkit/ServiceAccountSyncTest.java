package com.zalmevel.app.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.UISysGroup;
import com.zalmevel.app.imlib.domain.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The process-wide IM state: the stack of open chats follows the chat screen (ChatInputTest). A conversation item's
 * service-account settings follow its system group's data, then its user data; no present file calls that sync
 * (the system-group info events have no subscriber), so WeaverContext is driven directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceAccountSyncTest {

    @Test
    public void conversationItemFollowsItsServiceAccountSettings() {
        ConversationItem item = new ConversationItem();
        UISysGroup group = new UISysGroup();
        group.top = 2;
        group.remind = 1;
        group.clear = 1;
        group.subscript = 1;
        group.link = "http://127.0.0.1/approvals";
        group.descrbe = "Approvals desk";
        assertTrue(WeaverContext.syncConversationItemSysInfo(item, group));
        assertEquals(2, item.top);
        assertFalse(item.needTop);
        assertTrue(item.disturb);
        assertTrue(item.unableUnread);
        assertTrue(item.sysInfo.isAutoClear());
        assertEquals("http://127.0.0.1/approvals", item.sysInfo.url);
        assertEquals("Approvals desk", item.subTitle);

        item.sysInfo.mark = "urgent";
        assertFalse(WeaverContext.syncConversationItemSysInfo(item, group)); // nothing that counts changed
        assertEquals("urgent", item.sysInfo.mark);

        UserInfo account = new UserInfo("c1", "9001");
        account.setSys_top(1);
        account.setSys_remind(1);
        account.setSys_clear(1);
        account.setDescribe("Other text");
        assertTrue(WeaverContext.syncConversationItemSysInfo(item, account)); // pinned by the user now
        assertEquals(1, item.sysInfo.getTopStatus());
        assertEquals("urgent", item.sysInfo.mark);
        assertFalse(item.unableUnread);
        assertEquals("Approvals desk", item.subTitle); // a subtitle is kept
    }
}
