package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.message.ui.ConversationActivity;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.imkit.keyboard.adpater.ChatMenuItemAdapter;
import com.zalmevel.app.imkit.keyboard.data.MoreMenuItem;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.sdk.param.GetMsgParam;
import com.zalmevel.app.imlib.sdk.request.SingleChatMsgClient;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.GsonUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;

/** An open chat as a user works it: open it, send, find a message's row, long-press it, pick from its menu or the "+" panel. */
public final class ChatScreen {

    private ChatScreen() {
    }

    /** Opens the chat the way the app does (AppLandModeManager) and returns its screen. */
    public static FragmentActivity openChat(ChatTarget target) throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppLandModeManager.getInstance().startConversation(home, target);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity screen = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        settle();
        return screen;
    }

    /**
     * Signs demo in (team 21001) and opens the chat with Alice, then waits until the first chat's
     * requests have kept {@code kept} (their answers come once per account).
     */
    public static FragmentActivity openAliceChatAsDemo(StandInServer server, List<String> events, Class<?> kept)
            throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        LoginClient.getInstance().cacheLoginInfo(GsonUtil.getObject(
                StandInSignIn.signInAsDemo(server, app).toString(), LoginResult.class));
        app.registerActivityLifecycleCallbacks(AppActivityManager.getInstance());
        loadTeamMessageSettings();
        ShadowIMSdkEngine.engine().server().putUser("21001", "31001", "Demo User");
        ShadowIMSdkEngine.engine().server().putUser("21001", "31002", "Alice");
        ImSession.logIn(app, "21001", "31001", events);
        FragmentActivity screen = openChat(ChatTarget.getSingleMsgTarget("21001", "31002"));
        for (int i = 0; i < 60 && CacheAPI.getSyn(kept) == null; i++) {
            Thread.sleep(50);
            settle();
        }
        return screen;
    }

    /** Types the text into the input and taps the send button beside it. */
    public static void send(FragmentActivity screen, String text) throws Exception {
        MessageEditText input = Views.find(screen.getWindow().getDecorView(), MessageEditText.class);
        input.setText(text);
        ViewGroup bar = (ViewGroup) input.getParent();
        bar.getChildAt(bar.indexOfChild(input) + 1).performClick();
        settle();
    }

    public static AbstractMessageView row(FragmentActivity screen, String text) {
        return row(screen.getWindow().getDecorView(), text);
    }

    /** The row of the message with the text in the (laid out) message list under the view, or null. */
    public static AbstractMessageView row(View root, String text) {
        layOut(Views.find(root, RecyclerView.class));
        for (AbstractMessageView row : rows(root, new ArrayList<>())) {
            if (row.getMessage() != null && text.equals(row.getMessage().content)) {
                return row;
            }
        }
        return null;
    }

    public static List<AbstractMessageView> rows(View view, List<AbstractMessageView> out) {
        if (view instanceof AbstractMessageView) {
            out.add((AbstractMessageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Long-presses the first long-clickable view of the row that is not the avatar. */
    public static boolean longPress(View view) {
        if (view.getId() != R.id.et_avatar && view.isLongClickable() && view.performLongClick()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (longPress(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the chat's "+" panel and taps its item of the name, once the container has put the items in. */
    public static void clickMoreItem(FragmentActivity screen, String name) throws Exception {
        RecyclerView panel = openMorePanel(screen.getWindow().getDecorView());
        layOut(panel);
        if (!clickText(panel, name)) {
            throw new AssertionError("no more-panel item " + name + " in " + moreItemNames(screen));
        }
        settle();
    }

    /** Opens the chat's "+" panel and returns the names of its items, once the container has put them in. */
    public static List<String> moreItemNames(FragmentActivity screen) throws Exception {
        List<String> names = new ArrayList<>();
        for (MoreMenuItem item : ((ChatMenuItemAdapter) openMorePanel(screen.getWindow().getDecorView()).getAdapter()).getData()) {
            names.add(item.name);
        }
        return names;
    }

    private static RecyclerView openMorePanel(View root) throws Exception {
        RecyclerView panel = morePanel(root);
        // the panel stays open after an item that does not leave the chat; "+" would close it
        if ((panel == null || !panel.isShown()) && !clickText(root, "+")) {
            throw new AssertionError("no \"+\" button");
        }
        panel = morePanel(root);
        for (int i = 0; i < 60 && panel.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            settle();
        }
        return panel;
    }

    private static RecyclerView morePanel(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof ChatMenuItemAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = morePanel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The item names of a list dialog (the long-press menu). */
    public static List<String> names(Dialog dialog) {
        ListView items = ((AlertDialog) dialog).getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            out.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        return out;
    }

    public static void clickItem(Dialog dialog, String text) {
        ListView items = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + text + " in " + names(dialog));
    }

    public static boolean hasShownText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasShownText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the shown text, or the row around it that listens. */
    public static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
                if (target.hasOnClickListeners()) {
                    return target.performClick();
                }
            }
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lays a view tree out on a phone-sized screen (lists create their rows). */
    public static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The newest 20 messages of the login user's chat with cid/uid, as the engine keeps them (newest first). */
    public static List<Message> history(String cid, String uid) throws Exception {
        final List<Message> history = new ArrayList<>();
        GetMsgParam param = GsonUtil.getObject("{\"user\":{\"cid\":\"" + cid + "\",\"uid\":\"" + uid
                + "\"},\"cond\":{\"start\":\"\",\"end\":\"\"},\"count\":20}", GetMsgParam.class);
        SingleChatMsgClient.getInstance().GetSingleChatMsg(param, new PageResultCallback<Message>() {
            @Override public void onSuccess(List<Message> data, boolean more) { history.addAll(data); }
            @Override public void onError(ErrorMsg e) { throw new AssertionError("history: " + e.getErrorCode()); }
        });
        settle();
        return history;
    }

    /** The team's message settings from the signed-in server (which menu and panel items show), as the app loads them. */
    public static void loadTeamMessageSettings() throws Exception {
        CommonRequestHelper.getHelper().getMsgInfo();
        for (int i = 0; i < 100 && !ChatInfoUtils.isChatInfoDelMsg(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the engine, the app's background threads and the main thread answer. */
    public static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            ShadowIMSdkEngine.engine().awaitIdle();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
