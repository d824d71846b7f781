/*
 * Drives the app's search pages under Robolectric against the shadowed IM engine, which is seeded
 * with Alice (u1), Bob (u2) and Carol (u3) in c1, plus one message each from Bob and Carol to
 * Alice. Each test opens a page through an app service, a chat screen or the chip view. The page
 * and type helpers run pending work, find the fragment by tag, lay it out and, for type, enter a
 * keyword. The tests then check which texts are shown. A tap is checked either through openedChat,
 * which reads the uid and jumpId query parameters of the next started activity's data Uri, or
 * through a result callback.
 */
package com.zalmevel.app.businesskit.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ChatScreen.*;
import static testsupport.Views.find;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.module.message.ui.fragment.ConversationContainerFragment;
import com.zalmevel.app.businesskit.search.view.CommonUseSearchView;
import com.zalmevel.app.imkit.autoservice.IAppLandModeService;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.module.client.result.TopSearchHistoryData;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IImagePreviewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import testsupport.ImSession;

/**
 * The search pages as the app opens them: a keyword typed into the page lists the engine's matching
 * chats or messages, and a tap opens the chat (at the message).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchScreensTest {
    /**
     * Bob's one-to-one chat target, built from the same c1 and u2 ids that the setup gives Bob.
     */
    private static final ChatTarget BOB = ChatTarget.getSingleMsgTarget("c1", "u2");
    /**
     * Handed to ImSession.logIn; no test here reads it.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * A plain FragmentActivity that pages started from the app services and the chip view are
     * shown over.
     */
    private FragmentActivity home;

    @Before
    public void logInAfterBobAndCarolWroteAboutTheBudget() throws Exception {
        // Reset first so users and messages from an earlier test don't carry over, and send both
        // messages before log-in so they already exist on the engine when the session starts.
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u3", "Carol");
        ShadowIMSdkEngine.engine().sendFromUser("c1", "u2", "c1", "u1", "the budget is due");
        ShadowIMSdkEngine.engine().sendFromUser("c1", "u3", "c1", "u1", "budget for Carol");
        ImSession.logIn(RuntimeEnvironment.getApplication(), "c1", "u1", events);
        // Registered before home is built, so the manager sees home's lifecycle from its creation.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(AppActivityManager.getInstance()); // as the app does
        home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void messageTabSearchListsChatsByNameAndOpensOne() throws Exception {
        EmobileServiceLoader.load(IAppLandModeService.class).startSearchMainFragment(home, false);
        // The keyword "bo" matches Bob by name but not Carol, and the next two asserts pin down
        // both halves.
        View page = type(home, "SearchMainFragment", "bo");

        assertTrue(hasShownText(page, "Bob"));
        assertFalse(hasShownText(page, "Carol"));
        // The tap must start an activity whose data Uri carries uid=u2, Bob's user id.
        assertTrue(clickText(page, "Bob"));
        assertEquals("u2", openedChat().getQueryParameter("uid"));
    }

    @Test
    public void chatHistorySearchListsOnlyThatChatsMessagesAndOpensTheChatAtOne() throws Exception {
        // The keyword is passed in with the call, so the page is read with page instead of type.
        EmobileServiceLoader.load(IAppLandModeService.class).startSearchChatHistory(home, BOB, "budget");
        View page = page(home, "SearchChatHistoryFragment");

        assertTrue(hasShownText(page, "the budget is due"));
        // Carol's message also contains "budget", so its absence shows that the search is limited
        // to Bob's chat.
        assertFalse(hasShownText(page, "budget for Carol"));
        assertTrue(clickText(page, "the budget is due"));
        Uri chat = openedChat();
        assertEquals("u2", chat.getQueryParameter("uid"));
        // jumpId must equal the server id of the first entry in Bob's history, which holds only
        // his one message here, so the chat opens at that message.
        assertEquals(history("c1", "u2").get(0).getSer_msgid(), chat.getQueryParameter("jumpId"));
    }

    @Test
    public void chatMessageSearchForResultHandsThePickedMessageBack() throws Exception {
        FragmentActivity screen = openChat(BOB);
        List<UIMessage> picked = new ArrayList<>();
        ((ConversationContainerFragment) screen.getSupportFragmentManager().findFragmentByTag("chat"))
                .startSearchMessageMainForResult(BOB, picked::add);
        View page = type(screen, "SearchMessageMainFragment", "budget");

        assertFalse(hasShownText(page, "budget for Carol"));
        assertTrue(clickText(page, "the budget is due"));
        // Lets the callback and the removal of the search page run before the checks.
        settle();
        assertEquals(1, picked.size());
        assertEquals("the budget is due", picked.get(0).content);
        // Once the pick is delivered, the search page must be gone from the fragment manager.
        assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag("SearchMessageMainFragment"));
    }

    @Test
    public void avatarMenusViewHisMessagesListsOnlyHisMessagesOfTheChat() throws Exception {
        FragmentActivity screen = openChat(BOB);
        // Alice's own reply also contains "budget", so only filtering by sender keeps it off the
        // page.
        send(screen, "my budget reply");
        ((ConversationContainerFragment) screen.getSupportFragmentManager().findFragmentByTag("chat"))
                .onAvatarDoubleClick(null, row(screen, "the budget is due").getMessage(), false);
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查看他的消息"));
        View page = type(screen, "SearchMessageMainFragment", "budget");

        assertTrue(hasShownText(page, "the budget is due"));
        assertFalse(hasShownText(page, "my budget reply"));
    }

    @Test
    public void imageGridShowsTheChatsImagesOnly() throws Exception {
        FragmentActivity screen = openChat(BOB);
        // Sends a raw message body with one image entry (id and src img-1), so Bob's chat now
        // holds one text message and one image message.
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"kind\":2001,\"type\":\"2\",\"dt\":[{\"img\":{\"id\":\"img-1\",\"src\":\"img-1\"}}]}");
        settle();
        EmobileServiceLoader.load(IImagePreviewService.class).onClickGirdImage(screen);
        View page = page(screen, "TypedMessageFragment");

        RecyclerView grid = find(page, RecyclerView.class);
        // Only the image message counts, and Bob's text message is left out of the grid.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(grid.getChildAt(0) instanceof ImageView);
        grid.getChildAt(0).performClick();
        // Tapping the image opens the chat with jumpId set to the server id of the first entry in
        // Bob's history.
        assertEquals(history("c1", "u2").get(0).getSer_msgid(), openedChat().getQueryParameter("jumpId"));
    }

    @Test
    public void commonSearchChipOpensTheFullChatListThatTheKeywordFilters() throws Exception {
        // The chip row is built directly and made the activity's content so it can be laid out and
        // tapped.
        CommonUseSearchView chips = new CommonUseSearchView(home);
        home.setContentView(chips);
        // The entry has dataType 3, and its searchData is itself a JSON string holding an id and
        // the name shown on the chip.
        chips.setData(Collections.singletonList(GsonUtil.getObject(
                "{\"dataType\":3,\"searchData\":\"{\\\"data\\\":{\\\"id\\\":\\\"t1\\\",\\\"name\\\":\\\"Finance\\\"}}\"}",
                TopSearchHistoryData.class)));
        layOut(chips);
        assertTrue(clickText(chips, "Finance"));
        // A single "o" matches both Bob and Carol, so the list opened from the chip keeps every
        // chat that matches, not just one.
        View page = type(home, "SearchMoreFragment", "o");

        assertTrue(hasShownText(page, "Bob"));
        assertTrue(hasShownText(page, "Carol"));
        assertTrue(clickText(page, "Carol"));
        assertEquals("u3", openedChat().getQueryParameter("uid"));
    }

    /** The page opened over the activity, laid out, after typing the keyword into its box. */
    private static View type(FragmentActivity activity, String tag, String keyword) throws Exception {
        // The page is fetched twice: once to reach its text box, and again so the results caused
        // by typing are settled and laid out.
        find(page(activity, tag), EditText.class).setText(keyword);
        return page(activity, tag);
    }

    /**
     * Asserts that the fragment with this tag exists, using the tag as the failure message, and
     * lays out its view so that child views have sizes for finding and clicking.
     */
    private static View page(FragmentActivity activity, String tag) throws Exception {
        settle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        layOut(fragment.getView());
        return fragment.getView();
    }

    private static Uri openedChat() {
        // Each call consumes one queued intent, so a second call in the same test sees a different
        // intent or none.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(chat);
        return chat.getData();
    }
}
