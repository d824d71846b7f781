/*
 * Each test builds a bare activity holding one RecyclerView with a LinearLayoutManager and the
 * adapter under test, lays it out, and checks the bound rows by id or by text. The repeat-user
 * adapter gets its items from JSON through GsonUtil. The system-notice adapter gets two hand-made
 * UISysMessage items, a listener that records each event as a string, and colours set beforehand
 * through CommonRequestHelper's message info.
 */
package com.zalmevel.app.imkit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesslib.result.GetMsgInfo;
import com.zalmevel.app.imkit.adapter.ReplyUserListAdapter;
import com.zalmevel.app.imkit.adapter.SysMsgListAdapter;
import com.zalmevel.app.imkit.widget.NumberView;
import com.zalmevel.app.imlib.callback.result.RepeatMsgUserInfo;
import com.zalmevel.app.imlib.domain.UISysMessage;
import com.zalmevel.app.util.cache.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.ChatScreen;

/**
 * List rows whose pages are not present (the repeat-message users' list, the system-notice list; no present file
 * uses these adapters), each in a bare list: a user who repeated a message more than once shows the count; system
 * notices are drawn in the team's colours with the handle mark, and a long press or tap reports the notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListRowsTest {

    @Test
    public void repeatUsersShowTheirNameAndCount() {
        // The second entry has no userInfo, only a user with cid c2 and uid u9, and a count of 1.
        // The assertions below expect its name view to fall back to the cid.
        RecyclerView list = list(new ReplyUserListAdapter(GsonUtil.getObjects("[{\"userInfo\":{\"name\":\"Bob\"},\"count\":3},"
                + "{\"user\":{\"cid\":\"c2\",\"uid\":\"u9\"},\"count\":1}]", RepeatMsgUserInfo.class)));

        View bob = list.getChildAt(0);
        assertEquals("Bob", ((TextView) bob.findViewById(R.id.qr_user_name_tv)).getText().toString());
        NumberView times = bob.findViewById(R.id.number_view);
        // A count of 3 shows the number view, with "3" as its text.
        assertEquals(View.VISIBLE, times.getVisibility());
        assertEquals("3", times.getNumberTv().getText().toString());
        View other = list.getChildAt(1);
        assertEquals("c2", ((TextView) other.findViewById(R.id.qr_user_name_tv)).getText().toString());
        // With a count of 1 the number view is INVISIBLE rather than GONE, so it still takes its
        // space in the row.
        assertEquals(View.INVISIBLE, other.findViewById(R.id.number_view).getVisibility());
    }

    @Test
    public void systemNoticesUseTheTeamsColoursAndReportPressesAndTaps() {
        // The title colour is given with a leading # and the content colour without one. The
        // assertions expect both to come out fully opaque, as 0xFF112233 and 0xFF445566.
        CommonRequestHelper.getHelper().setGetMsgInfo(GsonUtil.getObject(
                "{\"sysMsgInfo\":{\"ttClr\":\"#112233\",\"ctClr\":\"445566\"}}", GetMsgInfo.class));
        final List<String> events = new ArrayList<>();
        SysMsgListAdapter adapter = new SysMsgListAdapter(Arrays.asList(notice("Leave request", "Bob asks for Friday off"),
                notice("Expense", "Taxi 42")), new SysMsgListAdapter.SysMsgListAdapterListener() {
            @Override public void onLongClick(UISysMessage message, int index) { events.add("long " + message.title + " " + index); }
            @Override public void onUpFetch() { }
            @Override public void onSysMsgClick(UISysMessage message) { events.add("tap " + message.title); }
        });
        // The adapter is put in type 2 before it is attached, and the row check below expects the
        // "Handled" mark to be visible in that type.
        adapter.setType(2);
        RecyclerView list = list(adapter);

        View second = list.getChildAt(1);
        TextView title = find(second, "Expense");
        assertEquals(0xFF112233, title.getCurrentTextColor());
        assertEquals(0xFF445566, find(second, "Taxi 42").getCurrentTextColor());
        assertEquals(View.VISIBLE, find(second, "Handled").getVisibility());
        // The long press comes first and the tap second, which fixes the order of the events. The
        // index in the long-press event is the row's adapter position.
        second.findViewById(R.id.et_content_layout).performLongClick();
        list.getChildAt(0).findViewById(R.id.et_content_layout).performClick();
        assertEquals("[long Expense 1, tap Leave request]", events.toString());
    }

    private static UISysMessage notice(String title, String content) {
        UISysMessage message = new UISysMessage();
        message.title = title;
        message.content = content;
        return message;
    }

    /**
     * Builds a fresh activity on each call, so the tests share no view state. ChatScreen.layOut
     * runs a layout pass so that getChildAt returns bound rows.
     */
    private static RecyclerView list(RecyclerView.Adapter<?> adapter) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(page);
        list.setLayoutManager(new LinearLayoutManager(page));
        list.setAdapter(adapter);
        page.setContentView(list);
        ChatScreen.layOut(page.getWindow().getDecorView());
        return list;
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals the string, or null
     * when none does. Callers use the result directly, so a missing text shows up as a
     * NullPointerException.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
