/*
 * Opens a one-to-one chat between u1 and u2 on the fake IM engine through openChatWithBob, then
 * either has the engine deliver JSON message bodies from u2 or walks a send path. After each step
 * it settles the engine and the main looper and checks the bubble views the chat list binds. row
 * and collect find a bubble class by scrolling the chat's RecyclerView through every position.
 * tapSummary clicks a message's summary view and waits out the double-tap time, and settle
 * alternates between draining the engine and draining the main looper. The effect of a tap is
 * checked through the intents, fragments and dialogs it starts.
 */
package com.zalmevel.app.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalmevel.app.businesskit.file.fragment.FileDownLoadFragment;
import com.zalmevel.app.businesskit.module.message.IMContext;
import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.dialog.NewVersionDialog;
import com.zalmevel.app.imagepreview.ImagePreview;
import com.zalmevel.app.imagepreview.view.ImagePreviewActivity;
import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.imkit.widget.chat.CardMessageView;
import com.zalmevel.app.imkit.widget.chat.FileMessageView;
import com.zalmevel.app.imkit.widget.chat.ImageMessageView;
import com.zalmevel.app.imkit.widget.chat.LinkMessageView;
import com.zalmevel.app.imkit.widget.chat.LocationMessageView;
import com.zalmevel.app.imkit.widget.chat.NoticeMessageView;
import com.zalmevel.app.imkit.widget.chat.VoiceMessageView;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.LoginCallback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.OtherDeviceLoginInfo;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.mapper.MessageMapper;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.maplocation.MapType;
import com.zalmevel.maplocation.activity.LocationContainActivity;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;
import com.zalmevel.app.util.language.LanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.geocoder.ShadowPlaceGeocoder;
import standin.imengine.ShadowIMSdkEngine;
import testsupport.ChatScreen;
import testsupport.Views;

/** Voice, location, link and notice messages from the other user show in their own bubbles in the open chat;
 * a tap on a picture or a file opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageBubbleTest {

    @Test
    public void receivedMessagesShowInTheirBubbles() throws Exception {
        // Each body is a JSON string whose type and dt fields pick the bubble. The bodies are
        // delivered from c1/u2 to c1/u1 and only show in the chat after settle.
        Activity screen = openChatWithBob();
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"3\",\"dt\":[{\"video\":{\"id\":\"v1\",\"src\":\"v1\",\"d\":\"4\"}}]}");
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"5\",\"dt\":[{\"txt\":{\"v\":\"Central Station\",\"kvs\":{\"addr\":\"1 Main St\",\"lat\":\"31.2\",\"lng\":\"121.5\"}}}]}");
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"1\",\"dt\":[{\"txt\":{\"v\":\"see https://example.org/a\"}}],"
                        + "\"linkParam\":{\"url\":\"https://example.org/a\",\"title\":\"Example page\",\"description\":\"An example\"}}");
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"19\",\"dt\":[{\"txt\":{\"v\":\"Office closed on Friday\"}}]}");
        settle();
        View root = screen.getWindow().getDecorView();

        VoiceMessageView voice = row(root, VoiceMessageView.class);
        // The body's d value of 4 shows in the time view as 4", and the unread mark is visible on
        // the fresh message.
        assertEquals("4\"", ((TextView) voice.findViewById(R.id.rc_time)).getText().toString());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.rc_voice_unread).getVisibility());
        LocationMessageView location = row(root, LocationMessageView.class);
        assertEquals("Central Station", ((TextView) location.findViewById(R.id.et_tv_location_title)).getText().toString());
        assertEquals("1 Main St", ((TextView) location.findViewById(R.id.et_tv_location_detail)).getText().toString());
        // The lat string "31.2" is parsed into the message's latitude, and the 0.001 tolerance
        // absorbs floating-point error.
        assertEquals(31.2, location.getMessage().latitude, 0.001);
        LinkMessageView link = row(root, LinkMessageView.class);
        // The link text is shown exactly as sent, with the URL still in it.
        assertEquals("see https://example.org/a", ((TextView) link.findViewById(R.id.et_link_tv)).getText().toString());
        // The page preview the server attached to the message.
        assertEquals("Example page", ((TextView) link.findViewById(R.id.et_link_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, link.findViewById(R.id.et_link_title_layout).getVisibility());
        NoticeMessageView notice = row(root, NoticeMessageView.class);
        assertEquals("Office closed on Friday", ((TextView) notice.findViewById(R.id.tv_notice_name)).getText().toString());
    }

    /** "位置" in the more panel: the place picked in the map picker goes out with its name, address and coordinates and shows in its bubble. */
    @Test
    public void pickedLocationIsSentWithItsAddress() throws Exception {
        Activity screen = openChatWithBob();
        // Both location permissions are granted and the GPS provider is enabled before the picker
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address place = new Address(Locale.CHINA);
        place.setAddressLine(0, "100 Century Avenue, Pudong");
        place.setFeatureName("Century Tower");
        place.setLatitude(31.2);
        place.setLongitude(121.5);
        ShadowPlaceGeocoder.addPlace(place);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // The map type is stored as txmap before the picker opens.
        AppCacheUtils.put("KEY_MAP_TYPE", MapType.txmap.name());
        View root = screen.getWindow().getDecorView();
        // The more-panel item is chosen by its label text. The picker is started for a result, and
        // getNextStartedActivityForResult consumes that record.
        ChatScreen.clickMoreItem((FragmentActivity) screen, "位置");
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity map = Robolectric.buildActivity(LocationContainActivity.class, picker).setup().get();
        settle();
        // The first TextView inside the picker's fragment container is clicked to confirm the
        // place. The picker's result code and intent are then passed back to the chat as if the
        // picker had returned.
        Views.find(map.findViewById(com.zalmevel.maplocation.R.id.fl_fragment), TextView.class).performClick();
        Intent picked = shadowOf(map).getResultIntent();
        shadowOf(screen).receiveResult(picker, shadowOf(map).getResultCode(), picked);
        settle();

        LocationMessageView location = row(root, LocationMessageView.class);
        assertEquals("Century Tower", ((TextView) location.findViewById(R.id.et_tv_location_title)).getText().toString());
        assertEquals("100 Century Avenue, Pudong", ((TextView) location.findViewById(R.id.et_tv_location_detail)).getText().toString());
        // Sent as Baidu (bd09ll) coordinates, near the picked place.
        Message sent = ChatScreen.history("c1", "u2").get(0);
        // The first history entry of the c1/u2 conversation is mapped to a UIMessage so the fields
        // that were sent can be read. The 0.02 tolerance allows for the coordinate conversion.
        UIMessage received = new MessageMapper().transformMessage(sent);
        assertEquals("100 Century Avenue, Pudong", received.locationContent);
        assertEquals(31.2, received.latitude, 0.02);
        assertEquals(121.5, received.longitude, 0.02);
    }

    /** Pictures, files and name cards show in their own bubbles; a tap on a picture opens the viewer on it among
     * the chat's pictures (a swipe reaches the other one); a tap on a file opens its download page. */
    @Test
    public void picturesFilesAndCardsShowInTheirBubbles() throws Exception {
        FragmentActivity screen = (FragmentActivity) openChatWithBob();
        // Four messages arrive: a 640 x 480 picture img-1, the file plan.pdf of 2048 bytes, a card
        // sharing Carol, and a 300 x 600 picture img-2. row returns the first bubble of each class
        // in list order, so the picture checked below is img-1.
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"2\",\"dt\":[{\"img\":{\"src\":\"img-1\",\"w\":\"640\",\"h\":\"480\"}}]}");
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"4\",\"dt\":[{\"file\":{\"src\":\"file-1\",\"nm\":\"plan.pdf\",\"s\":\"2048\"}}]}");
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"20\",\"dt\":[{\"txt\":{\"v\":\"Carol\",\"kvs\":{\"share_type\":\"1\",\"share_cid\":\"c1\","
                        + "\"share_uid\":\"u3\",\"share_name\":\"Carol\"}}}]}");
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"2\",\"dt\":[{\"img\":{\"src\":\"img-2\",\"w\":\"300\",\"h\":\"600\"}}]}");
        settle();
        View root = screen.getWindow().getDecorView();

        FileMessageView file = row(root, FileMessageView.class);
        assertEquals("plan.pdf", ((TextView) file.findViewById(R.id.et_tv_file_name)).getText().toString());
        // 2048 bytes shows as 2048 / 1024 = 2.00KB, with two decimals.
        assertEquals("2.00KB", ((TextView) file.findViewById(R.id.et_tv_file_size)).getText().toString());
        assertEquals("Carol", ((TextView) row(root, CardMessageView.class).findViewById(R.id.et_tv_card_name)).getText().toString());
        ImageMessageView picture = row(root, ImageMessageView.class);
        assertEquals("img-1", picture.getMessage().fileId);
        View image = picture.findViewById(R.id.et_img_content);
        assertEquals(View.VISIBLE, image.getVisibility());
        // 640 x 480 keeps its shape in the bubble
        assertEquals(image.getLayoutParams().width * 3, image.getLayoutParams().height * 4, 4);

        image.performClick();
        // The tap must start ImagePreviewActivity, and building that activity from the same intent
        // lets the test inspect its pager.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), viewer.getComponent().getClassName());
        Activity preview = Robolectric.buildActivity(ImagePreviewActivity.class, viewer).setup().get();
        ViewPager pager = Views.find(preview.getWindow().getDecorView(), ViewPager.class);
        // The viewer holds both of the chat's pictures and opens at index 0. The shared
        // ImagePreview instance lists them in chat order, img-1 and then img-2.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(ImagePreview.getInstance().getImageInfoList().get(0).getOriginUrl().contains("img-1"));
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(ImagePreview.getInstance().getImageInfoList().get(1).getOriginUrl().contains("img-2"));

        // The file tap adds a fragment tagged FileDownLoadFragment to the chat. It also fills the
        // shared FileDownLoadConfig instance with the file's name and id.
        file.findViewById(R.id.et_file_content).performClick();
        settle();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("FileDownLoadFragment") instanceof FileDownLoadFragment);
        assertEquals("plan.pdf", FileDownLoadConfig.getInstance().fileName);
        assertEquals("file-1", FileDownLoadConfig.getInstance().fileId);
    }

    /** A tap on a received video hands it to a player app, streamed from the file server. */
    @Test
    public void tappedVideoOpensInAPlayer() throws Exception {
        FragmentActivity screen = (FragmentActivity) openChatWithBob();
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"7\",\"dt\":[{\"video\":{\"id\":\"vid-1\",\"src\":\"vid-1\",\"d\":\"12\"}}]}");
        settle();
        // Activity starts recorded while the chat opened are cleared, so the next started activity
        // read below can only come from the tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        tapSummary(screen.getWindow().getDecorView(), 7);
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        assertTrue(player.getData().toString(), player.getData().toString().contains("vid-1"));
    }

    /** A tap on a message of a kind this client does not know offers the app update; confirming shows the newer version. */
    @Test
    public void tappedUnknownMessageOffersTheAppUpdate() throws Exception {
        FragmentActivity screen = (FragmentActivity) openChatWithBob();
        // the newer version the app's version check keeps
        AppCacheUtils.putString(CacheType.SERVER_KEY, "KEY_UPDATE_INFO", "{\"version\":\"99.0.0\",\"url\":\"http://127.0.0.1/app.apk\"}");
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"99\",\"dt\":[{\"txt\":{\"v\":\"a new kind\"}}]}");
        settle();

        tapSummary(screen.getWindow().getDecorView(), 99);
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Both texts are looked up through LanguageUtil with their fallbacks. The boolean from
        // clickText is asserted, so a missing confirm button fails here rather than later.
        assertTrue(ChatScreen.hasShownText(ask, LanguageUtil.getTextFromId("273386", "是否尝试升级新版本？")));
        assertTrue(ChatScreen.clickText(ask, LanguageUtil.getTextFromId("40289", "确定")));
        settle();
        // The latest dialog must now be a NewVersionDialog that is showing, not the question
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NewVersionDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the summary bubble of the (one) message of the type; the tap counts once the double-tap time passed. */
    private static void tapSummary(View root, int messageType) throws Exception {
        // The chat list is laid out first, so its rows exist as child views that can be searched.
        ChatScreen.layOut(Views.find(root, RecyclerView.class));
        // Only rows that are currently attached are searched, and the first row whose message has
        // the type is tapped.
        for (AbstractMessageView row : ChatScreen.rows(root, new ArrayList<>())) {
            if (row.getMessage() != null && row.getMessage().messageType == messageType) {
                row.findViewById(R.id.et_tv_summary).performClick();
                // Advancing the main looper's clock by 400 ms lets delayed click handling run.
                // idle() alone only runs tasks that are already due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                return;
            }
        }
        throw new AssertionError("no message of type " + messageType);
    }

    /**
     * Builds a signed-in chat with Bob from scratch. The engine is reset and given u1 Alice and u2
     * Bob in c1, IMContext and the client are initialised, and the login params are set before
     * loginIm. The chat is then started through AppLandModeManager from a plain FragmentActivity.
     * settle follows each asynchronous step so its callbacks run before the next step. Every error
     * code the callbacks collect fails the final assertion, with the list as its message.
     */
    static Activity openChatWithBob() throws Exception {
        ShadowIMSdkEngine.reset();
        ShadowIMSdkEngine.engine().server().putUser("c1", "u1", "Alice");
        ShadowIMSdkEngine.engine().server().putUser("c1", "u2", "Bob");
        new IMContext(RuntimeEnvironment.getApplication()).init();
        WeaverIMClient client = WeaverIMClient.getInstance();
        final List<String> errors = new ArrayList<>();
        Callback callback = new Callback() {
            @Override public void onSuccess() { }
            @Override public void onError(ErrorMsg e) { errors.add("err " + e.getErrorCode()); }
        };
        // The init arguments are fixed test values. Errors from init and from setLoginParams go
        // into the same list as login errors.
        client.init("1.0", "dev-1", "/tmp", 1, callback, false, null, null);
        client.setLoginParams("c1", "u1", callback);
        settle();
        client.loginIm(false, new LoginCallback() {
            @Override public void onSuccess(User user) { }
            @Override public void onLoginWarning(OtherDeviceLoginInfo info) { }
            @Override public void onError(ErrorMsg e) { errors.add("login " + e.getErrorCode()); }
        });
        settle();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The chat is started through the app's own entry point. The intent that entry point
        // started is read from the application's record and used to build ConversationActivity, so
        // the chat gets whatever extras the entry point set.
        AppLandModeManager.getInstance().startConversation(home, ChatTarget.getSingleMsgTarget("c1", "u2"));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        settle();
        assertEquals(errors.toString(), 0, errors.size());
        // No tray notifications here: this host application is no BaseApplication, which they need.
        client.setMessageNotificationListener(null);
        return screen;
    }

    /** The one bubble of the type in the chat list, scrolled into view. */
    static <T extends AbstractMessageView> T row(View root, Class<T> type) {
        // Passes a null sender, so the first bubble of the type found in list order is returned
        // even when there are more.
        return row(root, type, null);
    }

    /** The bubble of the type from the sender (any sender when null). */
    static <T extends AbstractMessageView> T row(View root, Class<T> type, String senderUid) {
        // Every RecyclerView under root is searched, in depth-first order.
        List<RecyclerView> lists = new ArrayList<>();
        collect(root, RecyclerView.class, lists);
        for (RecyclerView list : lists) {
            // The adapter null check sits in the loop condition, so a list without an adapter is
            // skipped.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                // Each position is scrolled to, and then the list is measured again at its current
                // size and laid out. Only bound, attached rows exist as views that collect can
                // find, and the scroll only takes effect through a layout pass.
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                List<T> found = new ArrayList<>();
                collect(list, type, found);
                for (T row : found) {
                    // A bubble that is found must already be bound to a message, since the sender
                    // check below reads its message.
                    assertNotNull(row.getMessage());
                    if (senderUid == null || senderUid.equals(row.getMessage().sender.getUid())) {
                        return row;
                    }
                }
            }
        }
        // Reached only when no attached bubble of the type, from the given sender, showed up at
        // any position of any list.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Adds view when it is an instance of type and does not look inside it. Otherwise it recurses
     * into the children, so bubbles of the same class nested inside a match are not collected.
     */
    private static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /**
     * Runs three rounds, each draining the engine and then the main looper, because work done on
     * one side can queue more on the other. A chain of more than three hand-offs would still be
     * pending afterwards.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
