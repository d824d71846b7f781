package com.zalmevel.app.businesskit.command.xiaoe;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ActivityUtils;
import com.zalmevel.app.imkit.autoservice.IAppLandModeService;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.rx.RxLifecycleUtils;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.ListIterator;

import org.json.JSONObject;

/**
 * Description: 获取徽章驱动外层红点
 */

public class CommandGetBadge implements MainProCommand {

    @Override
    public void execute(JSONObject dataJson, CallBackFunction dataCallBack) throws Exception {
        if (dataJson == null) {
            return;
        }
        if (dataJson.optInt("isNet") == 1) {
            try {
                WeaverIMClient.getInstance()
                        .getConversationList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(RxLifecycleUtils.autoBindLifecycle(
                                (LifecycleOwner) ActivityUtils.getTopActivity()))
                        .subscribe(new Consumer<List<ConversationItem>>() {
                            @Override
                            public void accept(List<ConversationItem> items)
                                    throws Exception {
                                int count = 0;
                                IAppLandModeService appLandModeService = EmobileServiceLoader.load(
                                        IAppLandModeService.class);
                                ListIterator<ConversationItem> iterator = items
                                        .listIterator();
                                while (iterator.hasNext()) {
                                    ConversationItem conversationItem = iterator.next();
                                    if (appLandModeService != null
                                            && appLandModeService.isOpenMultiTenant()) {
                                        if (conversationItem.chatTarget != null
                                                && conversationItem.chatTarget
                                                .getConversationType()
                                                == ConversationType.OTHER_TEAM_FOLDER) {
                                            iterator.remove();
                                            continue;
                                        } else if (conversationItem.disturb
                                                && conversationItem.calcUnreadCount
                                                && conversationItem.sessionType != 5) {
                                            count += conversationItem.unreadCount;
                                        }
                                    } else {
                                        if (conversationItem.disturb
                                                && conversationItem.calcUnreadCount
                                                && conversationItem.sessionType != 5) {
                                            count += conversationItem.unreadCount;
                                        }
                                    }
                                }
                                callbackToWebPage(dataCallBack, count);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable)
                                    throws Exception {
                                int count = AppCacheUtils
                                        .get("KEY_UNREAD_MESSAGE_COUNT",
                                                Integer.valueOf(0)).intValue();
                                callbackToWebPage(dataCallBack, count);
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            int count = AppCacheUtils
                    .get("KEY_UNREAD_MESSAGE_COUNT", Integer.valueOf(0)).intValue();
            callbackToWebPage(dataCallBack, count);
        }
    }

    private void callbackToWebPage(CallBackFunction dataCallBack, int count) {
        try {
            JSONObject jsonObject = AppJsonUtils.getSuccessObject();
            jsonObject.put("count", count);
            jsonObject.put("clientType", "Android");
            dataCallBack.onCallBack(jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String name() {
        return "getBadge";
    }
}
