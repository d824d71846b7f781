package com.zalmevel.app.businesskit.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.SysInfo;
import com.zalmevel.app.imlib.domain.UISysGroup;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.util.ImRouteConstants;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.bean.InstructOpenExt;
import com.zalmevel.app.util.bean.InstructOpenParam;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.jsapi.base.ImJsapiInteractionManager;
import com.zalmevel.app.util.jsapi.bean.RouterParamData;
import com.zalmevel.app.web.utils.AppLinkUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class InstHelper {

    /**
     * 容错处理app指令下发打开webView的地方
     */
    public static void openWebViewByInst(String appUrl, boolean isByInstruct, InstructOpenExt instructOpenExt) {
        // Any exception thrown while parsing or dispatching is printed and swallowed, so a
        // malformed URL opens nothing and the caller is not told.
        try {
            if (!TextUtils.isEmpty(appUrl)) {
                // The prefix checks are case-sensitive and come before every other branch. A URL
                // with one of these two prefixes but an unmatched host therefore does nothing; it
                // never falls through to the web view.
                if (appUrl.startsWith("openSession://")) {
                    // 打开消息页
                    Uri uri = Uri.parse(appUrl);
                    String host = uri.getHost();
                    if ("group".equals(host)) {
                        // group 群聊
                        String cid = uri.getQueryParameter("cid");
                        String gid = uri.getQueryParameter("gid");
                        //群聊目标类
                        ChatTarget chatTarget = ChatTarget.getGroupMsgTarget(NumberUtil.parseLong(gid));

                        // A link carrying another company's cid is dropped silently. An empty cid
                        // counts as the logged-in company.
                        if (TextUtils.isEmpty(cid) || TextUtils.equals(cid, LoginClient.getLoginCid())) {
                            //包含属于本企业 才允许处理
                            if (!TextUtils.isEmpty(gid)) {
                                // Instruction-driven opens skip the membership check and go
                                // straight to the conversation. Other callers first ask the IM
                                // client asynchronously.
                                if (isByInstruct) {
                                    /*
                                     * 指令下发直接打开会话
                                     */
                                    AppLandModeManager.getInstance().startConversation(AppActivityManager.getInstance().getCurrentActivity(), chatTarget);
                                } else {
                                    /*
                                     * 若是已加入群聊则打开会话 否则跳转到群卡片
                                     */
                                    WeaverIMClient.getInstance().isGroupMember(chatTarget.getGroupId(), 0, new ResultCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean result) {
                                            // A null result is treated the same as "not a member",
                                            // so the user lands on the group card instead of the
                                            // conversation.
                                            if (result != null && result) {
                                                AppLandModeManager.getInstance().startConversation(AppActivityManager.getInstance().getCurrentActivity(), chatTarget);
                                            } else {
                                                openGroupCard(gid);
                                            }
                                        }

                                        @Override
                                        public void onError(ErrorMsg errorMsg) {
                                            // On failure nothing is opened; a toast appears only
                                            // when the error carries a non-empty message.
                                            if (errorMsg != null && !TextUtils.isEmpty(errorMsg.getErrorMsg())) {
                                                ToastUtils.showShort(errorMsg.getErrorMsg());
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else if ("single".equals(host)) {
                        // 单聊 single
                        String cid = uri.getQueryParameter("cid");
                        String uid = uri.getQueryParameter("uid");
                        // Unlike the group and sys branches, a foreign cid is accepted here and
                        // passed into the single-chat target. Only an empty cid is replaced by the
                        // login cid.
                        if (TextUtils.isEmpty(cid)) {
                            cid = LoginClient.getLoginCid();
                        }
                        if (!TextUtils.isEmpty(uid)) {
                            AppLandModeManager.getInstance().startConversation(AppActivityManager.getInstance().getCurrentActivity(), ChatTarget.getSingleMsgTarget(cid, uid));
                        }
                    } else if ("sys".equals(host)) {
                        // 工作通知 sys
                        String cid = uri.getQueryParameter("cid");
                        String sid = uri.getQueryParameter("sid");
                        // The same sid is parsed again for the chat target below, so both values
                        // hold the same id.
                        long sysId = NumberUtil.parseLong(sid);
                        if (TextUtils.isEmpty(cid) || TextUtils.equals(cid, LoginClient.getLoginCid())) {
                            if (!TextUtils.isEmpty(sid)) {
                                // System notices open through a ConversationItem rather than a
                                // bare target, so the conversation screen also receives the title
                                // and display flags in SysInfo.
                                ConversationItem conversationItem = new ConversationItem();

                                ChatTarget chatTarget = ChatTarget.getSystemTarget(NumberUtil.parseLong(sid));
                                UISysGroup sysGroup = WeaverIMClient.getInstance().loadSysGroupById(sysId);
                                conversationItem.chatTarget = chatTarget;

                                SysInfo sysInfo = new SysInfo();
                                // If the system group is not found locally, the conversation still
                                // opens, with no name, no title and a default SysInfo.
                                if (sysGroup != null) {
                                    chatTarget.setName(sysGroup.name);
                                    conversationItem.title = sysGroup.name;
                                    // The numeric type is stored as text, e.g. type 3 becomes "3".
                                    sysInfo.gtype = "" + sysGroup.type;
                                    sysInfo.defmark = sysGroup.defmark;
                                    sysInfo.mark = sysGroup.mark;
                                    sysInfo.jumpAll = sysGroup.jumpAll;
                                    sysInfo.hideSender = sysGroup.hideSender;
                                }

                                conversationItem.sysInfo = sysInfo;
                                AppLandModeManager.getInstance().startConversation(AppActivityManager.getInstance().getCurrentActivity(), conversationItem, null);
                            }
                        }
                    }
                } else if (appUrl.startsWith("openCard://")) {
                    // 打开卡片页
                    Uri uri = Uri.parse(appUrl);
                    String host = uri.getHost();
                    // "pc" opens a person card, with the cid defaulting to the login cid as in the
                    // single-chat branch. "gc" opens a group card and applies the same company
                    // check as the group session.
                    if ("pc".equals(host)) {
                        // 单聊名片
                        String cid = uri.getQueryParameter("cid");
                        String uid = uri.getQueryParameter("uid");
                        if (TextUtils.isEmpty(cid)) {
                            cid = LoginClient.getLoginCid();
                        }
                        if (!TextUtils.isEmpty(uid)) {
                            OfflineAppHelper.openCard(cid, uid, AppActivityManager.getInstance().getCurrentActivity());
                        }
                    } else if ("gc".equals(host)) {
                        // 群卡片
                        String cid = uri.getQueryParameter("cid");
                        String gid = uri.getQueryParameter("gid");
                        if (TextUtils.isEmpty(cid) || TextUtils.equals(cid, LoginClient.getLoginCid())) {
                            if (!TextUtils.isEmpty(gid)) {
                                openGroupCard(gid);
                            }
                        }
                    }
                } else if (isLocalH5(appUrl, instructOpenExt)) {
                    openLocalH5ByInst(appUrl, instructOpenExt);
                } else if (AppLinkUtils.getDefault().isApplinkScheme(appUrl)) {
                    AppLinkUtils.getDefault().gotoModule(appUrl, (FragmentActivity) AppActivityManager.getInstance().getCurrentActivity());
                } else {
                    // 打开webview
                    OfflineAppHelper.openWebView(AppActivityManager.getInstance().getCurrentActivity(), appUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 指令处理打开本地H5
     */
    private static void openLocalH5ByInst(String appUrl, InstructOpenExt instructOpenExt) {
        // Without an InstructOpenExt nothing opens. isLocalH5 already returns false in that case,
        // so this guard matters only for direct calls.
        if (!TextUtils.isEmpty(appUrl) && instructOpenExt != null) {
            try {
                // The title stays "" when paramStr is empty or does not parse into an
                // InstructOpenParam.
                String title = "";

                RouterParamData routerParamData = new RouterParamData();
                routerParamData.router = appUrl;
                String paramStr = instructOpenExt.paramStr;

                if (!TextUtils.isEmpty(paramStr)) {
                    InstructOpenParam instructOpenParam = GsonUtil.getObject(paramStr, InstructOpenParam.class);
                    if (instructOpenParam != null) {
                        routerParamData.pageType = instructOpenParam.pageType;
                        routerParamData.data = instructOpenParam.data;
                        title = instructOpenParam.title;
                    }
                }

                // The parameters are stored under the router key before the page starts, so the JS
                // API side can look them up by that route once the page loads.
                ImJsapiInteractionManager.getInstance().setParamMap(routerParamData.router, routerParamData);
                String targetH5Url = "file:///android_asset/react/index.html" + "#" + routerParamData.router;
                AppLandModeManager.getInstance().startImLocalH5(AppActivityManager.getInstance().getCurrentActivity(), targetH5Url, title, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 验证指令是否是针对本地H5
     */
    private static boolean isLocalH5(String appUrl, InstructOpenExt instructOpenExt) {
        // Returns true only when openMode is exactly "4" and the route list contains the whole URL
        // string. Any added query string makes the match fail, and any exception yields false.
        if (!TextUtils.isEmpty(appUrl) && instructOpenExt != null) {
            try {
                List<String> localRouterList = ImRouteConstants.getRouterList();
                String openMode = instructOpenExt.openMode;
                if ("4".equals(openMode) && localRouterList != null && localRouterList.contains(appUrl)) {
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * 跳转到群卡片
     */
    public static void openGroupCard(String gid) {
        // The group id is parsed once and captured as final for the cache lookup and the remote
        // fetch.
        final long groupId = NumberUtil.parseLong(gid);
        GroupInfo groupInfo = AppCache.getCachedGroup(groupId);

        //如果缓存里面没有群信息，尝试去接口拉取
        Single<GroupInfo> groupInfoSingle = groupInfo == null ? WeaverIMClient.getInstance().getGroupInfo(groupId) : Single.just(groupInfo);
        // The fetch runs on the io scheduler and the card opens on the main thread. Errors are
        // only logged, so a failed fetch opens nothing.
        groupInfoSingle
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GroupInfo>() {
                    @Override
                    public void accept(GroupInfo groupInfo) throws Exception {
                        // The result is written back to the cache even when it came from the
                        // cache, before the null check guards opening the card.
                        AppCache.cacheGroup(groupInfo);
                        if (groupInfo != null) {
                            AppLandModeManager.getInstance().startGroupCard(AppActivityManager.getInstance().getCurrentActivity(), groupInfo);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }
}
