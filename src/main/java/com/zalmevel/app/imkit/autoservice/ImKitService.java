/*
 * Declares a service contract that the IM kit calls for conversation dialog fragments, system
 * theme colours, message forwarding, group creation, user lookups, picture preview and selection,
 * and watermark display. The interface holds no implementation, so every behaviour comes from
 * whichever class implements it.
 */
package com.zalmevel.app.imkit.autoservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalmevel.app.imlib.constant.ForwardExtraData;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.callback.SimpleCallback;

import io.reactivex.Single;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public interface ImKitService {
    Fragment getConversationDialogFragment();

    Fragment getReplyConversationDialogFragment();

    String getSysTColor();

    String getSysCColor();

    void combineForwardMessage(ChatTarget target, List<String> messageIds, long ts, ForwardExtraData extraData);

    void createGroupWithGroupMatch(List<User> userList, List<String> recentContacts, ChatTarget chatTarget, SimpleCallback callback);

    /**
     * Lookups return an RxJava Single, which delivers either one list or one error to its
     * subscriber.
     */
    Single<List<UserInfo>> getUserByIds(List<String> ids, List<String> inFields, Map<String, List<String>> outFields);

    Single<List<UserInfo>> getUserInfoByUsers(HashSet<User> userHashSet);

    String getLoginCid();

    void goToPicturePreviewInFragment(Fragment mFragment, List<String> mImageList, Context context, int action, int pictureType);

    boolean hasWatermark(String url);

    boolean hasWatermarkAndBg(String url);

    List<String> obtainPictureSelectorResultList(Intent data);

    void showWatermark(Activity activity, View view);

    /**
     * Overload of the Activity version for hosts that are fragments.
     */
    void showWatermark(Fragment fragment, View view);

    String getSysThemeColor();

    View obtainWatermarkWebView(Context activity);
}
