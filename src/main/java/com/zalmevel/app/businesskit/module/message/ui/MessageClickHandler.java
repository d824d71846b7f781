/*
 * Turns taps on chat messages and related controls into actions for one Activity, which is held
 * weakly. onMessageClick switches on the message's numeric type and hands off to the image viewer,
 * a video player Intent, the shared download page, the sticker page, a map app or a web page; the
 * other public methods are entry points the chat screens call directly. Most actions first fetch
 * the Activity through activity(), so after destroy() or once the page is finishing they do
 * nothing. chatTarget, set at construction, supplies the chat for file downloads, reply jumps,
 * forwarding and calls, and the member provider set later decides who a call rings.
 */
package com.zalmevel.app.businesskit.module.message.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUriExposedException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.businesskit.file.fragment.FileDownLoadFragment;
import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.OfflineAppHelper;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.callkit.view.PreCallActivity;
import com.zalmevel.app.imagepreview.ImagePreview;
import com.zalmevel.app.imagepreview.bean.ImageInfo;
import com.zalmevel.app.imkit.fragment.ExpressionShowFragment;
import com.zalmevel.app.imkit.provider.Provider;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UITxtImgMessage;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.file.FileProviderUtils;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * What a tap on a message in a chat (or in a forward preview) does: image/video/file preview and
 * download, stickers, Ding, reply and pinned-message jumps, locations, save to album, send to
 * another chat, and starting an audio/video call with the chat's members.
 */
public class MessageClickHandler {

    private static final String TAG = "MessageClickHandler";

    /**
     * Message type codes compared against UIMessage.messageType in onMessageClick. saveToPhone
     * also uses TYPE_VIDEO to choose between video and image storage, and onQuickMediaClick stamps
     * TYPE_IMAGE on the message it builds. Types not listed here fall to the default branch of the
     * switch.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_FILE = 4;
    private static final int TYPE_LOCATION = 5;
    private static final int TYPE_VIDEO = 7;
    private static final int TYPE_STICKER = 17;
    private static final int TYPE_CARD = 20;
    private static final int TYPE_STICKER_2 = 21;

    /** Web page that shows one Ding (read state, reminders). */
    public static final String DING_DETAIL_PAGE = "/sp/im/ding/detail?id=";

    /**
     * Weak, so a handler that outlives its page does not keep the Activity in memory; read it only
     * through activity().
     */
    private final WeakReference<Activity> activityRef;
    private ChatTarget chatTarget;
    /**
     * Optional; while it is null, launchAvCall can only call the other person of a one-to-one
     * chat.
     */
    private GetCallMemberProvider callMemberProvider;
    /**
     * Set once by destroy() and never cleared, so a destroyed handler cannot be used again.
     */
    private boolean destroyed;

    public MessageClickHandler(Activity activity) {
        this(activity, null);
    }

    public MessageClickHandler(Activity activity, ChatTarget chatTarget) {
        this.activityRef = new WeakReference<>(activity);
        this.chatTarget = chatTarget;
    }

    public void setCallMemberProvider(GetCallMemberProvider provider) {
        this.callMemberProvider = provider;
    }

    /**
     * Call from the page's teardown. Afterwards activity() returns null, so every entry point that
     * goes through it becomes a no-op, and a call-member answer still in flight finds no Activity
     * and starts nothing.
     */
    public void destroy() {
        destroyed = true;
        callMemberProvider = null;
        activityRef.clear();
    }

    /**
     * Returns the Activity only while it can still start screens: null after destroy(), after the
     * reference is collected, or while the Activity is finishing or destroyed. Callers treat null
     * as dropping the click.
     */
    private Activity activity() {
        Activity activity = activityRef.get();
        if (destroyed || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    // ---------------------------------------------------------------- messages

    public void onMessageClick(View view, UIMessage message, ChatTarget target) {
        // A plain tap passes showTargetToChat true and onlyThisImage false, so an image tap gets
        // the back-to-the-chat option.
        onMessageClick(view, message, target, true, false);
    }

    /**
     * @param showTargetToChat the image viewer offers "back to the chat"
     * @param onlyThisImage    an image opens alone, not with the chat's other images
     */
    public void onMessageClick(View view, UIMessage message, ChatTarget target,
                               boolean showTargetToChat, boolean onlyThisImage) {
        // Nothing happens for a null message or when the page is gone; a null target is allowed.
        Activity activity = activity();
        if (activity == null || message == null) {
            return;
        }
        // A non-null target is given to WeaverIMClient.addSourceDataToUiMessage before dispatch,
        // so the handlers below work on the message after that call; with null the message goes on
        // unchanged.
        if (target != null) {
            WeaverIMClient.addSourceDataToUiMessage(message, target);
        }
        switch (message.messageType) {
            case TYPE_IMAGE:
                List<UIMessage> list = new ArrayList<>();
                list.add(message);
                // The viewer gets a one-item list at index 0; the jump back to the chat is offered
                // only when showTargetToChat is true and onlyThisImage is false.
                onBaseImageClick(list, 0, true, message.fileId, showTargetToChat && !onlyThisImage);
                break;
            case TYPE_VIDEO:
                onVideoClick(view, message, target);
                break;
            case TYPE_FILE:
                // onFilePreviewClick returns false when there is no Activity, no message or no
                // fileId; only then is onFileDownloadClick tried.
                if (!onFilePreviewClick(view, message)) {
                    onFileDownloadClick(view, message);
                }
                break;
            case TYPE_LOCATION:
                jumpLocation(message);
                break;
            case TYPE_STICKER:
            case TYPE_STICKER_2:
                onExpressionClick(null, view, message);
                break;
            case TYPE_CARD:
                // a person's name card opens that person's card, as a tap on an avatar does
                if (message.msgShareData != null && message.msgShareData.share_type == 1) {
                    OfflineAppHelper.openCard(message.msgShareData.share_cid, message.msgShareData.share_uid, activity);
                }
                break;
            case TYPE_TEXT:
                // A text with a link opens it (a double tap on the bubble opens the full-screen reader).
                String link = firstLink(message.content);
                // Text that is not exactly one link gives null here and the tap does nothing.
                if (link != null) {
                    OfflineAppHelper.openWebView(activity, link);
                }
                break;
            default:
                // Any other type opens the message's entityIcon as a web page, but only when the
                // message has an entityId, a non-zero entityOpenType and a non-null entityIcon;
                // otherwise the tap is only logged.
                if (!TextUtils.isEmpty(message.entityId) && message.entityOpenType != 0 && message.entityIcon != null) {
                    OfflineAppHelper.openWebView(activity, message.entityIcon.toString());
                } else {
                    AppLog.i(TAG, "no click action for message type " + message.messageType);
                }
                break;
        }
    }

    private static String firstLink(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        java.util.regex.Matcher m = android.util.Patterns.WEB_URL.matcher(text);
        if (m.find() && m.group().length() == text.trim().length()) {
            String url = m.group();
            return url.startsWith("http") ? url : "http://" + url;
        }
        return null;
    }

    // ---------------------------------------------------------------- images and stickers

    /** Opens the image viewer on imgList, starting at the image whose file id is fileId (else index). */
    public void onImageClick(List<UIMessage> imgList, int index, String fileId) {
        onBaseImageClick(imgList, index, false, fileId, false);
    }

    /**
     * @param isFromMessage    the images are chat messages (the viewer offers the message actions)
     * @param mediaId          file id of the tapped image; it decides the start index when found
     * @param showTargetToChat the viewer offers to jump back to the image in the chat
     */
    public void onBaseImageClick(List<UIMessage> msgList, int position, boolean isFromMessage,
                                 String mediaId, boolean showTargetToChat) {
        Activity activity = activity();
        // A null or empty list, or a gone page, opens nothing.
        if (activity == null || msgList == null || msgList.isEmpty()) {
            return;
        }
        List<ImageInfo> infos = new ArrayList<>();
        // First clamp the caller's position into the list's range, e.g. position 5 on 3 messages
        // becomes 2 and -1 becomes 0.
        int index = Math.max(0, Math.min(position, msgList.size() - 1));
        // Null entries are skipped, so a message's place in infos can be lower than in msgList.
        // When mediaId matches a message's fileId, index becomes that message's place in infos;
        // with several matches the last one wins.
        for (UIMessage message : msgList) {
            if (message == null) {
                continue;
            }
            if (!TextUtils.isEmpty(mediaId) && mediaId.equals(message.fileId)) {
                index = infos.size();
            }
            infos.add(imageInfo(message));
        }
        if (infos.isEmpty()) {
            return;
        }
        // The clamp above counted null entries too: [null, a, b] with position 2 and no mediaId
        // match leaves index 2 against two infos, so it drops to 1.
        if (index >= infos.size()) {
            index = infos.size() - 1;
        }
        // The shared ImagePreview instance is reset before each opening; the download button is
        // always shown, the grid button only when the images come from messages.
        ImagePreview.getInstance().reset();
        ImagePreview.getInstance()
                .setContext(activity)
                .setImageInfoList(infos)
                .setIndex(index)
                .setFromTypeMessage(isFromMessage)
                .setShowTargetToChat(showTargetToChat)
                .setShowDownButton(true)
                .setShowGridButton(isFromMessage)
                .start();
    }

    /**
     * Uses the local file when message.file names an existing file, else the server photo URL
     * built from fileId and the message's request parameters; the same string serves as both
     * original and thumbnail.
     */
    private static ImageInfo imageInfo(UIMessage message) {
        ImageInfo info = new ImageInfo();
        String url;
        if (!TextUtils.isEmpty(message.file) && new File(message.file).exists()) {
            url = message.file;
        } else {
            url = NewAPIConst.getPhotoUrl(message.fileId, WeaverIMClient.getParamsFromMsg(message));
        }
        info.setOriginUrl(url);
        info.setThumbnailUrl(url);
        return info;
    }

    /** Shows a sticker full screen; its "..." button goes to listener. */
    public void onExpressionClick(ExpressionShowFragment.ShowExpressionRightMenuClickListener listener,
                                  View rightMenu, UIMessage message) {
        Activity activity = activity();
        if (activity == null || message == null) {
            return;
        }
        // The listener may be null, as it is from onMessageClick; the fragment starts with no
        // result callback.
        ExpressionShowFragment fragment = ExpressionShowFragment.newInstance(message);
        fragment.setRightMenuClickListener(listener);
        AppFragmentInterfaceManager.getInstance().startFragmentForResult(activity, fragment, null);
    }

    /** Image-and-text message item; the item carries no own data, so the reader of the chat opens. */
    public void onTxtImgItemClick(View view, UITxtImgMessage itemData) {
        if (itemData == null) {
            return;
        }
        AppLog.i(TAG, "text-image item clicked");
    }

    /** Quick preview of a just-taken or just-picked photo (mediaId is its path or file id). */
    public void onQuickMediaClick(View anchor, String mediaId, View itemView) {
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }
        // A throwaway image message: an existing path goes into file, anything else is taken as a
        // server file id. With a path, fileId stays null, so onBaseImageClick finds no mediaId
        // match and opens index 0, the only item.
        UIMessage message = new UIMessage();
        message.messageType = TYPE_IMAGE;
        if (new File(mediaId).exists()) {
            message.file = mediaId;
        } else {
            message.fileId = mediaId;
        }
        List<UIMessage> list = new ArrayList<>();
        list.add(message);
        onBaseImageClick(list, 0, false, message.fileId, false);
    }

    // ---------------------------------------------------------------- video and files

    public void onVideoClick(View view, UIMessage message, ChatTarget target) {
        Activity activity = activity();
        if (activity == null || message == null) {
            return;
        }
        Uri uri;
        // A local file is handed over as a FileProvider content Uri; without one the video is
        // streamed from the server download URL for fileId; with neither there is nothing to play
        // and the tap is dropped.
        if (!TextUtils.isEmpty(message.file) && new File(message.file).exists()) {
            uri = FileProviderUtils.getUriForFile(activity, new File(message.file));
        } else if (!TextUtils.isEmpty(message.fileId)) {
            uri = Uri.parse(NewAPIConst.getDownloadUrl(NewAPIConst.getLinkUrl(NewAPIConst.downloadAPI), message.fileId));
        } else {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // Lets the receiving player read the content Uri of a local video.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppToast.toastShort("No app can play this video");
        } catch (FileUriExposedException e) {
            AppLog.e(TAG, "local video cannot be handed to another app: " + e);
            AppToast.toastShort("Cannot open this video");
        }
    }

    /**
     * Opens the file of a file message: a copy already downloaded in this chat is opened at
     * once, otherwise the download page fetches and opens it.
     *
     * @return true when the click was handled here
     */
    public boolean onFilePreviewClick(View view, UIMessage message) {
        Activity activity = activity();
        if (activity == null || message == null || TextUtils.isEmpty(message.fileId)) {
            return false;
        }
        // fileConfig fills the shared download config, and the download page opened next reads it,
        // so the config must be filled before openDownloadPage.
        FileDownLoadConfig config = fileConfig(message);
        // autoOpen 1 has the download page open the file once it is there; onFileDownloadClick
        // sets 0 instead.
        config.autoOpen = 1;
        openDownloadPage(activity);
        return true;
    }

    /** Downloads the file of a file message into the chat's download folder (no auto-open). */
    public void onFileDownloadClick(View view, UIMessage message) {
        Activity activity = activity();
        if (activity == null || message == null || TextUtils.isEmpty(message.fileId)) {
            return;
        }
        FileDownLoadConfig config = fileConfig(message);
        config.autoOpen = 0;
        openDownloadPage(activity);
    }

    /** The download page reads the shared FileDownLoadConfig. */
    private static void openDownloadPage(Activity activity) {
        AppFragmentInterfaceManager.getInstance().startFragmentForResult(activity, FileDownLoadFragment.newInstance(), null);
    }

    private FileDownLoadConfig fileConfig(UIMessage message) {
        // getCleanInstance gives the shared config, which is then overwritten field by field; two
        // clicks in a row leave only the second file's settings.
        FileDownLoadConfig config = FileDownLoadConfig.getCleanInstance();
        config.isInLoadedFiles = true;
        ChatTarget target = chatTarget;
        // loadedDirId is static on FileDownLoadConfig and names the chat's download folder by the
        // chat id; with no chatTarget it is the empty string.
        FileDownLoadConfig.loadedDirId = target != null ? target.getId() : "";
        // The download URL is the download API link for fileId plus the message's request
        // parameters; the shown name comes from entityName.
        config.downLoadUrl = NewAPIConst.addParams(
                NewAPIConst.getDownloadUrl(NewAPIConst.getLinkUrl(NewAPIConst.downloadAPI), message.fileId),
                WeaverIMClient.getParamsFromMsg(message));
        config.fileName = message.entityName;
        config.fileLength = message.fileLength;
        config.fileId = message.fileId;
        return config;
    }

    // ---------------------------------------------------------------- jumps

    public void onDingClick(View view, UIMessage message) {
        Activity activity = activity();
        // Every step of message.message.getMsgO().getTk().getId() is checked, so a message without
        // Ding data is ignored.
        if (activity == null || message == null || message.message == null || message.message.getMsgO() == null
                || message.message.getMsgO().getTk() == null || TextUtils.isEmpty(message.message.getMsgO().getTk().getId())) {
            return;
        }
        // The id is URL-encoded before it is appended to the page path, and getLinkUrl turns the
        // path into the full address opened in the web view.
        String url = NewAPIConst.getLinkUrl(DING_DETAIL_PAGE + Uri.encode(message.message.getMsgO().getTk().getId()));
        OfflineAppHelper.openWebView(activity, url);
    }

    /** Opens the chat at the quoted message (its id). */
    public void onReplyMessageClick(View view, String id, ChatTarget target) {
        Activity activity = activity();
        // The target passed in wins; the handler's own chatTarget is the fallback, and with
        // neither the jump is skipped.
        ChatTarget chat = target != null ? target : chatTarget;
        if (activity == null || TextUtils.isEmpty(id) || chat == null) {
            return;
        }
        AppLandModeManager.getInstance().jumpConversationByMsgId(activity, chat, id);
    }

    /** Opens the chat at a pinned message. */
    public void onTopMessageClick(UIMessage message, ChatTarget target) {
        if (message == null) {
            return;
        }
        // A pinned message jumps the same way as a reply, using the message's own id.
        onReplyMessageClick(null, message.id, target);
    }

    /** Shows a location message on a map app. */
    public void jumpLocation(UIMessage message) {
        Activity activity = activity();
        if (activity == null || message == null) {
            return;
        }
        // The title is URL-encoded inside parentheses so spaces or brackets in it do not break the
        // geo URI; an empty title adds nothing.
        String label = TextUtils.isEmpty(message.locationTitle) ? "" : "(" + Uri.encode(message.locationTitle) + ")";
        // Example: latitude 31.2, longitude 121.5 and title Office give
        // geo:31.2,121.5?q=31.2,121.5(Office); the q part asks the map app for a marker at that
        // point with the label.
        String geo = "geo:" + message.latitude + "," + message.longitude
                + "?q=" + message.latitude + "," + message.longitude + label;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
        } catch (ActivityNotFoundException e) {
            AppToast.toastShort("No map app is installed");
        }
    }

    /** Sends the message on to chats the user picks. */
    public void sendToTarget(UIMessage message) {
        Activity activity = activity();
        if (activity == null || message == null) {
            return;
        }
        // ForwardMsgParam gets the code 1, the message and the current chat, and the conversation
        // picker sends the message on from there.
        AppLandModeManager.getInstance().startSelectConversation(activity, new ForwardMsgParam(1, message, chatTarget));
    }

    /** Saves the image or video of a message into the phone's album. */
    public void saveToPhone(final UIMessage message) {
        final Activity activity = activity();
        if (activity == null || message == null) {
            return;
        }
        // Only TYPE_VIDEO is saved as a video; every other type is saved as an image.
        final boolean video = message.messageType == TYPE_VIDEO;
        // The source is the local file when it exists, else the download URL for a video or the
        // photo URL for an image.
        final String source = !TextUtils.isEmpty(message.file) && new File(message.file).exists() ? message.file
                : video ? NewAPIConst.getDownloadUrl(NewAPIConst.getLinkUrl(NewAPIConst.downloadAPI), message.fileId)
                : NewAPIConst.getPhotoUrl(message.fileId, WeaverIMClient.getParamsFromMsg(message));
        if (TextUtils.isEmpty(source)) {
            return;
        }
        // The resolver is fetched here on the calling thread and captured for the background task.
        final ContentResolver resolver = activity.getContentResolver();
        // Runs on a cached background pool; onSuccess and onFail only show a toast.
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                File file = new File(source);
                // A URL source is not a file, so Glide fetches it into its own cache and returns
                // that file; get() blocks, which is why this runs in the background. Any download
                // error reaches onFail.
                if (!file.exists()) {
                    file = Glide.with(activity.getApplicationContext()).asFile().load(source).submit().get();
                }
                // Without entityName the name is IMG_ followed by the current time in
                // milliseconds.
                String name = (TextUtils.isEmpty(message.entityName) ? "IMG_" + System.currentTimeMillis() : message.entityName);
                // A name without a dot gets .mp4 or .jpg by kind, e.g. clip becomes clip.mp4 for a
                // video; a name with a dot is kept as is. The MIME type is always video/mp4 or
                // image/jpeg, and the file goes under Movies or Pictures.
                return AppFileUtils.saveToAlbum(resolver, file, video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        video && !name.contains(".") ? name + ".mp4" : !video && !name.contains(".") ? name + ".jpg" : name,
                        video ? "video/mp4" : "image/jpeg", video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
            }

            @Override
            public void onSuccess(Boolean ok) {
                // A false or null result from saveToAlbum shows the failure toast as well.
                AppToast.toastShort(Boolean.TRUE.equals(ok)
                        ? "Saved to the album"
                        : "Saving failed");
            }

            @Override
            public void onFail(Throwable t) {
                AppLog.e(TAG, "save to album failed: " + t);
                AppToast.toastShort("Saving failed");
            }
        });
    }

    // ---------------------------------------------------------------- calls

    /**
     * Starts an audio/video call (type 1 one-to-one, 2 group): the page's member provider names
     * the people, then the pre-call screen rings them.
     */
    public void launchAvCall(int type) {
        final Activity activity = activity();
        if (activity == null) {
            return;
        }
        // Without a member provider only a one-to-one chat can be called, with the signed-in user
        // and the peer as the two members; a group chat or no chat does nothing, and type is not
        // used on this path.
        if (callMemberProvider == null) {
            if (chatTarget != null && chatTarget.isSingleChat()) {
                List<User> users = new ArrayList<>();
                users.add(new User(LoginClient.getLoginCid(), LoginClient.getLoginUid()));
                users.add(new User(chatTarget.getCid(), chatTarget.getUid()));
                PreCallActivity.newInstance(activity, users, chatTarget);
            }
            return;
        }
        // The provider answers later, after the user has chosen, so the page may have gone in
        // between.
        callMemberProvider.getCallMember(type, new Provider<List<User>>() {
            @Override
            public void onReturn(List<User> users) {
                // activity() is read again here rather than reusing the captured Activity; a null
                // or empty member list starts no call.
                Activity current = activity();
                if (current != null && users != null && !users.isEmpty()) {
                    PreCallActivity.newInstance(current, users, chatTarget);
                }
            }

            // Cancelling the member choice ends the call attempt without any message.
            @Override
            public void onCancel() {
            }
        });
    }
}
