/*
 * Checks that the chat's image click hands ImagePreviewActivity the whole image list and opens it
 * at the tapped image. The intent the click handler starts is taken from the chat activity's
 * shadow and used to build the viewer. The test then reads the viewer's ViewPager and the position
 * label, a TextView under the pager's parent, which follows the current page.
 */
package com.zalmevel.app.imagepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalmevel.app.businesskit.module.message.ui.MessageClickHandler;
import com.zalmevel.app.imagepreview.view.ImagePreviewActivity;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.Views;

/** Job 22: a tapped chat image opens the viewer at that image of the chat's three. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {

    @Test
    public void viewerOpensAtTheTappedImageOfThree() {
        // The static API host is set before any image code runs.
        NewAPIConst.HOST = "http://127.0.0.1:9";
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<UIMessage> images = new ArrayList<>();
        // Only fileId is filled in; the tapped id "img-c" is the third, at index 2.
        for (String id : new String[] {"img-a", "img-b", "img-c"}) {
            UIMessage message = new UIMessage();
            message.fileId = id;
            images.add(message);
        }
        // as the chat's image click passes it: the list, its position, from a message, the tapped file id, back-to-chat
        new MessageClickHandler(chat).onBaseImageClick(images, 0, true, "img-c", true);

        // getNextStartedActivity removes the intent it returns, so it is read once here.
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), started.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(ImagePreviewActivity.class, started).setup().get();
        ViewPager pager = Views.find(viewer.getWindow().getDecorView(), ViewPager.class);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens at index 2, where "img-c" sits, even though position 0 was passed.
        assertEquals(2, pager.getCurrentItem());
        // The label counts from 1: index 2 of 3 reads "3 / 3".
        assertEquals("3 / 3", Views.find((android.view.View) pager.getParent(), TextView.class).getText().toString());

        // Moving to index 0 without animation changes the label to "1 / 3" at once.
        pager.setCurrentItem(0, false);
        assertEquals("1 / 3", Views.find((android.view.View) pager.getParent(), TextView.class).getText().toString());
        viewer.finish();
        assertTrue(viewer.isFinishing());
    }
}
