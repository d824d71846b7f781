package com.zalmevel.app.web.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.zalmevel.app.web.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adding members to a group: the external-group warning offers add, add without asking again and
 * copy to a new chat; a group closed to outsiders offers only the copy. No screen of the app opens
 * the dialog yet, so the test opens it directly.
 */
@RunWith(RobolectricTestRunner.class)
public class AddGroupMemberDialogTest {

    @Test
    public void eachChoiceIsReportedAndCancelReportsNothing() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> chosen = new ArrayList<>();
        int[] buttons = {R.id.btn1_tv, R.id.btn2_tv, R.id.btn3_tv, R.id.btn4_tv};
        for (int button : buttons) {
            AddGroupMemberDialog warning = new AddGroupMemberDialog(chat, 1);
            warning.setOnAddGroupMemberDialogCallback(chosen::add);
            warning.show();
            assertEquals(View.VISIBLE, warning.findViewById(R.id.sub_desc_tv).getVisibility());
            warning.findViewById(button).performClick();
            assertFalse(warning.isShowing());
        }
        assertEquals(Arrays.asList(0, 1, 2), chosen);

        AddGroupMemberDialog closed = new AddGroupMemberDialog(chat, 10);
        closed.show();
        assertEquals(View.GONE, closed.findViewById(R.id.btn1_tv).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.btn2_tv).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.btn3_tv).getVisibility());
    }
}
