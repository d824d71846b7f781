package com.zalmevel.app.businesskit.autoservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalmevel.app.businesskit.convenientReply.manager.ConvenientReplyManager;
import com.zalmevel.app.businesskit.picture.PictureSelector;
import com.zalmevel.app.businesskit.picture.entity.LocalMedia;
import com.zalmevel.app.businesskit.takephoto.util.TakePhotoUtil;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.OpenIntentUtility;
import com.zalmevel.app.businesskit.util.WatermarkUtil;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.autoservice.ImKitService;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.constant.ForwardExtraData;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.callback.SimpleCallback;
import com.zalmevel.app.util.log.AppLog;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * im kit 接口服务: hands each request to the app code that does that work.
 */
public class ImKitServiceImp implements ImKitService {

    private static final String TAG = "ImKitServiceImp";

    @Override
    public Fragment getConversationDialogFragment() {
        return ConvenientReplyManager.getInstance().getConversationDialogFragment();
    }

    @Override
    public Fragment getReplyConversationDialogFragment() {
        return ConvenientReplyManager.getInstance().getReplyConversationDialogFragment();
    }

    @Override
    public String getSysTColor() {
        return ChatInfoUtils.getSysTitleColor();
    }

    @Override
    public String getSysCColor() {
        return ChatInfoUtils.getSysContentColor();
    }

    @Override
    public String getSysThemeColor() {
        return ChatInfoUtils.getSysUseThemeColor();
    }

    /**
     * The IM clients look messages up only with their chat, which this call does not name, so the
     * ids cannot be turned into messages here; nothing is forwarded.
     */
    @Override
    public void combineForwardMessage(ChatTarget target, List<String> messageIds, long ts, ForwardExtraData extraData) {
        AppLog.w(TAG, "combineForwardMessage: no lookup of messages by id alone, " + (messageIds == null ? 0 : messageIds.size()) + " ids not forwarded");
    }

    /**
     * Makes a group of the users with the members of the {@code recentContacts} groups (group ids)
     * and opens its chat; the callback runs once the engine answered.
     */
    @Override
    public void createGroupWithGroupMatch(List<User> userList, List<String> recentContacts, ChatTarget chatTarget, SimpleCallback callback) {
        OpenIntentUtility.createQuickGroup(null, userList == null ? null : new ArrayList<>(userList), null, null,
                recentContacts == null ? null : new ArrayList<>(recentContacts), true, groupInfo -> {
                    if (callback != null) {
                        callback.onCallback();
                    }
                });
    }

    /**
     * Users of the logged-in team by uid; the user-info provider returns whole records, so the
     * field filters are not applied.
     */
    @Override
    public Single<List<UserInfo>> getUserByIds(List<String> ids, List<String> inFields, Map<String, List<String>> outFields) {
        List<User> users = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                users.add(new User(LoginClient.getLoginCid(), id));
            }
        }
        return WeaverIMClient.getUserInfoProvider().getUserInfo(users);
    }

    @Override
    public Single<List<UserInfo>> getUserInfoByUsers(HashSet<User> userHashSet) {
        List<User> users = userHashSet == null ? new ArrayList<>() : new ArrayList<>(userHashSet);
        return WeaverIMClient.getUserInfoProvider().getUserInfo(users);
    }

    @Override
    public String getLoginCid() {
        return LoginClient.getLoginCid();
    }

    /**
     * Previews the pictures, each one can be chosen; the preview answers the fragment's
     * onActivityResult with request code {@code action}.
     */
    @Override
    public void goToPicturePreviewInFragment(Fragment mFragment, List<String> mImageList, Context context, int action, int pictureType) {
        Activity activity = context instanceof Activity ? (Activity) context
                : mFragment == null ? null : mFragment.getActivity();
        if (mImageList == null) {
            return;
        }
        TakePhotoUtil.goToPicturePreviewInFragment(mFragment, new ArrayList<>(mImageList), activity, mImageList.size(), action);
    }

    /**
     * The watermark is one overlay page laid over whole screens; no page address carries its own
     * watermark setting in the app.
     */
    @Override
    public boolean hasWatermark(String url) {
        return false;
    }

    @Override
    public boolean hasWatermarkAndBg(String url) {
        return false;
    }

    @Override
    public List<String> obtainPictureSelectorResultList(Intent data) {
        List<String> paths = new ArrayList<>();
        for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
            paths.add(media.isCompressed() ? media.getCompressPath() : media.getPath());
        }
        return paths;
    }

    @Override
    public void showWatermark(Activity activity, View view) {
        WatermarkUtil.showWatermark(activity, view);
    }

    @Override
    public void showWatermark(Fragment fragment, View view) {
        WatermarkUtil.showWatermark(fragment == null ? null : fragment.getActivity(), view);
    }

    @Override
    public View obtainWatermarkWebView(Context activity) {
        return WatermarkUtil.obtainWatermarkWebView(activity);
    }
}
