package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevel.app.businesskit.module.message.model.EntityConfigItem;
import com.zalmevel.app.businesskit.util.EntityConfigFilterHelper;
import com.zalmevel.app.businesskit.util.OfflineAppHelper;
import com.zalmevel.app.imlib.callback.result.ExtInfo;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of the chat's entity side menu: the quick-entry items configured for this chat, each
 * with its unread count; a tap opens the item's page for this chat's entity and closes the menu.
 */
public class EntityConversationConfigFragment extends Fragment {

    /** Web page of one quick-entry item of an entity chat. */
    private static final String ENTITY_ITEM_PAGE = "/sp/im/entity/quickEnter";

    private String pageId;
    private ExtInfo ext;
    private boolean showBottomInputQuick;
    private final List<EntityConfigItem> items = new ArrayList<>();
    private GroupInfo groupInfo;
    private ChatTarget chatTarget;
    private EntityConfigFilterHelper helper;

    public static EntityConversationConfigFragment newInstance() {
        return new EntityConversationConfigFragment();
    }

    public void setEntityConfigData(String pageId, ExtInfo ext, boolean showBottomInputQuick,
                                    List<EntityConfigItem> quickQuestions, GroupInfo groupInfo, ChatTarget chatTarget) {
        this.pageId = pageId;
        this.ext = ext;
        this.showBottomInputQuick = showBottomInputQuick;
        this.items.clear();
        if (quickQuestions != null) {
            this.items.addAll(quickQuestions);
        }
        this.groupInfo = groupInfo;
        this.chatTarget = chatTarget;
    }

    public void setEntityConfigHelper(EntityConfigFilterHelper helper) {
        this.helper = helper;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(requireContext());
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        list.setPadding(pad, pad, pad, pad);
        scroll.addView(list);
        for (final EntityConfigItem item : items) {
            if (item == null) {
                continue;
            }
            TextView row = new TextView(requireContext());
            row.setPadding(0, pad / 2, 0, pad / 2);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            String name = LanguageUtil.getTextFromId(item.menuNameI18n, item.menuName);
            if (!TextUtils.isEmpty(item.unread_count) && !"0".equals(item.unread_count)) {
                name = name + " (" + item.unread_count + ")";
            }
            row.setText(name);
            row.setOnClickListener(v -> openItem(item));
            list.addView(row);
        }
        return scroll;
    }

    private void openItem(EntityConfigItem item) {
        if (getActivity() == null) {
            return;
        }
        Uri.Builder b = Uri.parse(NewAPIConst.getLinkUrl(ENTITY_ITEM_PAGE)).buildUpon()
                .appendQueryParameter("pageId", pageId == null ? "" : pageId)
                .appendQueryParameter("menuCode", item.menuCode == null ? "" : item.menuCode);
        if (ext != null && ext.entity_info != null) {
            b.appendQueryParameter("entity_info", com.zalmevel.app.util.cache.GsonUtil.toJson(ext.entity_info));
        }
        if (chatTarget != null) {
            b.appendQueryParameter("chatId", chatTarget.getId());
        }
        if (groupInfo != null) {
            b.appendQueryParameter("groupId", String.valueOf(chatTarget != null ? chatTarget.getGroupId() : 0));
        }
        b.appendQueryParameter("quickInput", showBottomInputQuick ? "1" : "0");
        OfflineAppHelper.openWebView(getActivity(), b.build().toString());
        if (helper != null) {
            helper.closeMenu();
        }
    }
}
