/*
 * Opens the group member page in a ContainerActivity for group 7, through a weaverim URI carrying
 * type=1 and group_id=7, after the fake engine is given three users and the group. It reads the
 * member names from the page's BaseQuickAdapter data. It then types a search, fires the search
 * editor action and reads the names again, expecting all three first and only Carol after the
 * search.
 */
package com.zalmevel.app.imkit;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.imlib.domain.GroupMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;

/** All members of a group in their page; a search by name keeps only the matching members. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupMemberListTest {

    @Test
    public void membersShowAndSearchFilters() throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u3", "Carol");
        ShadowIMSdkEngine.engine().server().putGroup(7, "Team", "c1", "u1", "c1|u2", "c1|u3");
        ChatInputTest.signIn();

        Uri uri = Uri.parse("weaverim://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/groupmembers?type=1&group_id=7");
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ContainerActivity.class).putExtra(ContainerActivity.EXTRA_TYPE, ContainerActivity.TYPE_GROUP_MEMBER_LIST).setData(uri))
                .setup().get();
        // Each round sleeps 50 ms of real time and then drains queued work, three rounds in all.
        // This gives loads that finish off the main thread time to post their results before the
        // list is read.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(50);
            ChatInputTest.settle();
        }
        RecyclerView grid = page.findViewById(R.id.et_recycler_view);
        assertEquals("[Alice, Bob, Carol]", names(grid).toString());

        EditText search = page.findViewById(R.id.et_searchInput);
        search.setText("Car");
        // The search is started through the editor action IME_ACTION_SEARCH, as the keyboard's
        // search key would start it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 3; i++) {
            Thread.sleep(50);
            ChatInputTest.settle();
        }
        assertEquals("[Carol]", names(grid).toString());
    }

    /**
     * Returns member names in adapter order and skips items that are not GroupMember. The expected
     * string "[Alice, Bob, Carol]" therefore checks the order as well as the content.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter = (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) grid.getAdapter();
        for (Object item : adapter.getData()) {
            // the "add" and "remove" tiles are no members
            if (item instanceof GroupMember && !"add_98".equals(((GroupMember) item).getUid())
                    && !"remove_99".equals(((GroupMember) item).getUid())) {
                out.add(((GroupMember) item).getName());
            }
        }
        return out;
    }
}
