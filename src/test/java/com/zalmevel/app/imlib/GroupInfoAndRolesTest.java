/*
 * Runs against ShadowIMSdkEngine's in-memory server, which is seeded before each test with u1
 * (Alice, the logged-in user), u2 (Bob) and u9 (Olga) in c1. One test opens the chat of group 77
 * and polls the visible texts inside any TopBar until the group's name appears. The other seeds a
 * group placed under u1 and one placed under u9. It opens GroupMemberListFragment for each through
 * a view intent carrying the group id, builds each row's context menu and collects the members
 * whose first menu item is the remove action. settle drains the engine and then the main looper,
 * three times over.
 */
package com.zalmevel.app.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Views.find;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.imkit.fragment.GroupMemberListFragment;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import testsupport.ImSession;

/** A group chat is titled from the group's info; only the owner or an admin may remove members. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupInfoAndRolesTest {
    /**
     * Event sink handed to ImSession.logIn; no test reads it.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reset first so that groups and users from an earlier test do not leak into this one.
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u9", "Olga");
        ImSession.logIn(app, "c1", "u1", events);
    }

    @Test
    public void theGroupChatIsTitledWithTheGroupsName() throws Exception {
        // u1 appears among the listed members, so the logged-in user may open this group's chat.
        ShadowIMSdkEngine.engine().server().putGroup(77L, "Quarterly plan", "c1", "u9", "c1|u1", "c1|u2");
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppLandModeManager.getInstance().startConversation(home, ChatTarget.getGroupMsgTarget(1, 77L));
        Intent chat = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        View window = screen.getWindow().getDecorView();
        // The title may appear only after the group info arrives, so it is polled up to 100 times;
        // the texts are joined with "|" and searched as a substring because the bar can hold other
        // text as well.
        for (int i = 0; i < 100 && !String.join("|", topBarTexts(window)).contains("Quarterly plan"); i++) {
            settle();
            Thread.sleep(20);
        }
        assertTrue(topBarTexts(window).toString(), String.join("|", topBarTexts(window)).contains("Quarterly plan"));
    }

    @Test
    public void onlyTheOwnerOrAnAdminIsOfferedToRemoveAMember() throws Exception {
        // In group 77 u1 takes the position that u9 holds in group 78, where u1 is only a listed
        // member.
        ShadowIMSdkEngine.engine().server().putGroup(77L, "Mine", "c1", "u1", "c1|u2", "c1|u9");
        ShadowIMSdkEngine.engine().server().putGroup(78L, "Olga's", "c1", "u9", "c1|u1", "c1|u2");

        // Set equality ignores order; the expected set for group 77 leaves out u1 itself.
        assertEquals(new LinkedHashSet<>(Arrays.asList("u2", "u9")), removableMembers(77L));
        assertEquals("a plain member may remove no one", 0, removableMembers(78L).size());
    }

    /** Opens the group's member list and long-presses each member: those whose menu offers removal. */
    private Set<String> removableMembers(long groupId) throws Exception {
        // type=1 is the same value passed to getGroupMsgTarget above, and group_id picks the group
        // whose members are listed.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("test://group/members?type=1&group_id=" + groupId));
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class, open).setup().get();
        // commitNow attaches the fragment and creates its view at once, so the list exists before
        // settle runs.
        screen.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, GroupMemberListFragment.newInstance(true)).commitNow();
        settle();
        RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class);
        // measure(0, 0) passes unspecified specs, and the explicit 1080x1920 layout gives the list
        // room to create its row children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        String remove = app.getString(com.zalmevel.app.imkit.R.string.et_member_remove_from_group);
        Set<String> removable = new LinkedHashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The row fills this menu through its registered context-menu handler, as a long-press
            // would, without anything being shown.
            ContextMenuBuilder menu = new ContextMenuBuilder(screen);
            row.createContextMenu(menu);
            // Only the first item is compared; an empty menu or a different first item counts as
            // not removable.
            if (menu.size() > 0 && remove.contentEquals(menu.getItem(0).getTitle())) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
                // The adapter position maps the row view back to its User; the cast assumes the
                // list's adapter is a BaseQuickAdapter holding User items.
                Object member = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter())
                        .getItem(holder.getAdapterPosition());
                removable.add(((User) member).getUid());
            }
        }
        return removable;
    }

    /**
     * Walks the whole tree but collects text only inside TopBar subtrees, so message texts in the
     * chat body are ignored.
     */
    private static List<String> topBarTexts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TopBar) {
            collect(view, out);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(topBarTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden views are skipped so that only text actually showing in the bar counts.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
