/*
 * Builds each tag widget alone in a bare Activity, feeds it data, forces a layout pass through
 * layOut and then reads back texts, colours, sizes and positions. The tag helper builds GroupTag
 * entries with a content, a colour string and a type. The chip-tab test also draws the button onto
 * a bitmap-backed canvas, whose Robolectric shadow records the circles drawn, so the red dot can
 * be located.
 */
package com.zalmevel.app.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.imkit.widget.AppendViewTextView;
import com.zalmevel.app.imkit.widget.CommonTagView;
import com.zalmevel.app.imkit.widget.RedTipRadioButton;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.model.GroupTag;
import com.zalmevel.app.util.language.LanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.util.Arrays;

/**
 * Tag rows and chip tabs. No present screen holds CommonTagView, AppendViewTextView or RedTipRadioButton, so each
 * is put on a bare page: a group's row shows its external mark and its first two tags; a name gets its tags after
 * its last line; a chip tab shows its text in the theme colour when checked and a red dot when asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagViewsTest {

    @Test
    public void groupRowShowsExternalMarkAndItsFirstTwoTags() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        CommonTagView row = new CommonTagView(page);
        // The row fills the page's width and wraps its height, which the height checks below rely
        // on.
        page.setContentView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setTitle("Partners");
        GroupInfo group = new GroupInfo(8, 1);
        // The mask value set here is the one the row is expected to show as the external mark.
        group.mask = 4;
        row.setGroupTag(group);
        // Three tags are passed: a long name with an #RRGGBBAA colour, a black one and a short
        // one, which is more than the two tag slots.
        row.setData(Arrays.asList(tag("Finance department", "#FF000080", 1), tag("VIP", "#000000", 0), tag("Q3", "#fff", 0)));
        layOut(row);

        TextView external = row.findViewById(R.id.et_outer_group);
        assertEquals(View.VISIBLE, external.getVisibility());
        assertEquals(LanguageUtil.getTextFromId("52997", "外部"), external.getText().toString());
        assertEquals(ContextCompat.getColor(page, R.color.et_outer_group), external.getCurrentTextColor());
        TextView first = row.findViewById(R.id.tag1);
        // The first tag is cut to its first six characters plus an ellipsis.
        assertEquals("Financ…", first.getText().toString());
        // Tracing "#FF000080": RR=FF, GG=00, BB=00, AA=80 give alpha 0x80 and full red, which is
        // 0x80FF0000.
        assertEquals(0x80FF0000, first.getCurrentTextColor()); // #RRGGBBAA read as ARGB
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.tag2)).getCurrentTextColor()); // on black
        // The third tag has no slot, and the right-hand text is expected to be an ellipsis.
        assertEquals("…", ((TextView) row.findViewById(R.id.right_tv)).getText().toString());
        assertTrue(row.getHeight() >= SizeUtils.dp2px(52));
        // The bottom line must end exactly at the row's bottom edge, so it lies flush whatever the
        // row's final height.
        assertEquals(row.getHeight(), row.findViewById(R.id.et_v_bottom_line).getBottom());

        // With null data the tag views are hidden and the right-hand text switches to the not-set
        // label.
        row.setData(null);
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(LanguageUtil.getTextFromId("65940", "未设置"), ((TextView) row.findViewById(R.id.right_tv)).getText().toString());
    }

    @Test
    public void nameGetsItsTagsAfterItsLastLine() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AppendViewTextView name = new AppendViewTextView(page);
        // A fixed 300dp width makes the text's line breaks, and so where the tags start,
        // predictable.
        page.setContentView(name, new ViewGroup.LayoutParams(SizeUtils.dp2px(300), ViewGroup.LayoutParams.WRAP_CONTENT));
        name.setText("Planning");
        name.setTag1View("外部", Color.RED);
        name.setTag2View("Finance", Color.BLUE);
        layOut(name);

        // The tag container is expected as the second child of the name view.
        LinearLayout tags = (LinearLayout) name.getChildAt(1);
        assertEquals(2, tags.getChildCount());
        assertEquals("Finance", ((TextView) tags.getChildAt(1)).getText().toString());
        // The secondary horizontal offset at the text's length is the x position where "Planning"
        // ends on its line.
        int textEnd = (int) name.getTv().getLayout().getSecondaryHorizontal("Planning".length());
        assertTrue(textEnd > 0);
        // The tags start 5dp past the end of the text.
        assertEquals(textEnd + SizeUtils.dp2px(5), tags.getLeft());
    }

    @Test
    public void chipTabShowsThemeColourWhenCheckedAndARedDot() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The button sits inside a RadioGroup, so checking it works as it does among real tabs.
        RadioGroup tabs = new RadioGroup(page);
        RedTipRadioButton unread = new RedTipRadioButton(page);
        tabs.addView(unread, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.setContentView(tabs);
        unread.setContentByText("Unread");
        layOut(tabs);
        assertEquals(SizeUtils.dp2px(30), unread.getHeight());
        // Unchecked, the text uses the grey colour resource; once checked it must switch to the
        // theme's primary colour.
        assertEquals(ContextCompat.getColor(page, R.color.color_666666), unread.getCurrentTextColor());
        unread.setChecked(true);
        assertEquals(ImThemeUtils.getPrimaryColor(page), unread.getCurrentTextColor());

        unread.setShowSmallDot(true);
        // The bitmap matches the laid-out button's size, so the drawn circle's position can be
        // compared with its width.
        Canvas canvas = new Canvas(Bitmap.createBitmap(unread.getWidth(), unread.getHeight(), Bitmap.Config.ARGB_8888));
        unread.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        assertEquals(1, drawn.getCirclePaintHistoryCount());
        ShadowCanvas.CirclePaintHistoryEvent dot = drawn.getDrawnCircle(0);
        // The centre at (width − r, r) makes the dot touch the top and right edges; for example a
        // width of 100 and a radius of 4 put it at (96, 4).
        assertEquals(unread.getWidth() - dot.radius, dot.centerX, 0.5f); // top-right corner
        assertEquals(dot.radius, dot.centerY, 0.5f);
        assertEquals(0xFFFA2A2D, dot.paint.getColor());
    }

    private static GroupTag tag(String content, String color, int type) {
        GroupTag tag = new GroupTag();
        tag.content = content;
        tag.color = color;
        tag.type = type;
        return tag;
    }

    /** Lays the page out as the window does (a layout asked for during layout runs again). */
    private static void layOut(View view) {
        // The layout request is made first so that idling the main looper runs the pending layout
        // pass.
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
