/*
 * Shows a chat's quick-entry items as a three-column grid and opens the page of a tapped item. Its
 * data comes only through setEntityConfigData and setEntityConfigHelper, which the host calls, and
 * these values are read when the grid is built and again on each tap. A tap builds a web URL from
 * the stored page id, extra info, chat target and input flag, opens it through OfflineAppHelper,
 * and then asks the helper to close the menu.
 */
package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevel.app.businesskit.module.message.adapter.DragGridViewAdapter;
import com.zalmevel.app.businesskit.module.message.model.EntityConfigItem;
import com.zalmevel.app.businesskit.util.EntityConfigFilterHelper;
import com.zalmevel.app.businesskit.util.OfflineAppHelper;
import com.zalmevel.app.imlib.callback.result.ExtInfo;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import java.util.ArrayList;
import java.util.Collections;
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
    /**
     * Owned copy of the items. setEntityConfigData refills it in place, and onCreateView removes
     * null entries from it before the grid uses it.
     */
    private final List<EntityConfigItem> items = new ArrayList<>();
    private GroupInfo groupInfo;
    private ChatTarget chatTarget;
    private EntityConfigFilterHelper helper;

    public static EntityConversationConfigFragment newInstance() {
        return new EntityConversationConfigFragment();
    }

    /**
     * Call before the view is built so that the grid shows the items. A null item list leaves the
     * grid empty.
     */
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
        // 16dp is converted to pixels; at a density of 2.0 that gives 32 px on every side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // Removes every null entry, so each list position refers to a real item when a click is
        // handled.
        items.removeAll(Collections.singleton(null));
        // a grid of the items with their icons and unread badges
        GridView grid = new GridView(requireContext());
        grid.setNumColumns(3);
        grid.setPadding(pad, pad, pad, pad);
        grid.setAdapter(new DragGridViewAdapter(items));
        // The clicked position is used directly as an index into items.
        grid.setOnItemClickListener((parent, row, position, id) -> openItem(items.get(position)));
        return grid;
    }

    private void openItem(EntityConfigItem item) {
        // Once detached there is no activity to open the page from, so the tap is ignored.
        if (getActivity() == null) {
            return;
        }
        // A null pageId or menuCode is sent as an empty value, not left out, so both keys always
        // appear in the URL.
        Uri.Builder b = Uri.parse(NewAPIConst.getLinkUrl(ENTITY_ITEM_PAGE)).buildUpon()
                .appendQueryParameter("pageId", pageId == null ? "" : pageId)
                .appendQueryParameter("menuCode", item.menuCode == null ? "" : item.menuCode);
        if (ext != null && ext.entity_info != null) {
            // entity_info is sent as JSON; Uri.Builder encodes it for the query string.
            b.appendQueryParameter("entity_info", com.zalmevel.app.util.cache.GsonUtil.toJson(ext.entity_info));
        }
        if (chatTarget != null) {
            b.appendQueryParameter("chatId", chatTarget.getId());
        }
        if (groupInfo != null) {
            // The groupInfo check decides whether the key is added, but the value comes from
            // chatTarget. With groupInfo set and no chatTarget, "groupId=0" is sent.
            b.appendQueryParameter("groupId", String.valueOf(chatTarget != null ? chatTarget.getGroupId() : 0));
        }
        b.appendQueryParameter("quickInput", showBottomInputQuick ? "1" : "0");
        OfflineAppHelper.openWebView(getActivity(), b.build().toString());
        // Without a helper the menu stays open after the page is opened.
        if (helper != null) {
            helper.closeMenu();
        }
    }
}
