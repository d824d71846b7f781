package com.zalmevel.app.businesskit.module.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Views.find;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.zalmevel.app.businesskit.view.slidingmenu.SlidingMenu;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.util.cache.GsonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.MessageApi;
import testsupport.ChatScreen;
import testsupport.ImSession;
import testsupport.StandInServerRule;
import testsupport.StandInSignIn;

/** The entity quick-entry side menu of an open chat, with the items the server names for the team. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatSideMenuTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private final List<String> events = new ArrayList<>();

    /** Two items for chats with outside users: the one the IM server checks again (passed only for users of the
     * team) is left out, the other shows in the side menu that the chat's entry opens. */
    @Test
    public void quickEntryItemsShowInTheChatSideMenu() throws Exception {
        MessageApi api = MessageApi.of(standIn.server().sessions());
        api.putQuickEntry("21001", GsonUtil.getObject("{\"menuCode\":\"orders\",\"menuName\":\"Orders\",\"singleChatDetail\":[{\"id\":\"2\"}]}", JsonObject.class));
        api.putQuickEntry("21001", GsonUtil.getObject("{\"menuCode\":\"contracts\",\"menuName\":\"Contracts\",\"singleChatDetail\":[{\"id\":\"2\"}],"
                + "\"ext\":{\"checkAgain\":[\"1\"],\"checkAgainRule\":\"sameTeam\"}}", JsonObject.class));
        Application app = RuntimeEnvironment.getApplication();
        LoginClient.getInstance().cacheLoginInfo(GsonUtil.getObject(StandInSignIn.signInAsDemo(standIn.server(), app).toString(), LoginResult.class));
        ShadowIMSdkEngine.engine().server().funcOnOff = 1 << 11; // FunctionSwitchOnOff.NEW_QUICK_ENTITY
        ShadowIMSdkEngine.engine().server().putUser("21001", "31001", "Demo User");
        ShadowIMSdkEngine.engine().server().putUser("21002", "20002", "Partner");
        ImSession.logIn(app, "21001", "31001", events);

        FragmentActivity screen = ChatScreen.openChat(ChatTarget.getSingleMsgTarget("21002", "20002"));
        View root = screen.getWindow().getDecorView();
        for (int i = 0; i < 40 && !ChatScreen.hasShownText(root, "Entries"); i++) {
            Thread.sleep(50); // the chat looks for its items 400 ms after it opens
            ChatScreen.settle();
        }
        assertTrue(ChatScreen.clickText(root, "Entries"));
        ChatScreen.settle();
        assertTrue(find(root, SlidingMenu.class).isMenuShowing());
        assertTrue(ChatScreen.hasShownText(root, "Orders"));
        assertFalse(ChatScreen.hasShownText(root, "Contracts"));
    }
}
