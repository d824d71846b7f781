package com.zalmevel.app.businesskit.module.message.conversation;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.message.model.ConversationItemWithSelected;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.toast.AppToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Base of the conversation/group pickers: a search box, a list, a group-type switch and a bottom
 * bar with the selected count, cancel and confirm. The hosting picker (see
 * {@link ISelectConversation}) holds what is selected across its pages; a page hands its changes
 * back to it.
 */
public abstract class ForwardBaseListFragment<T, VH extends BaseViewHolder> extends PBaseFragment {

    /** Argument: the most conversations that may be selected (default {@link #DEFAULT_MAX_NUMBER}). */
    public static final String EXTRA_MAX_NUMBER = "EXTRA_MAX_NUMBER";
    /** Argument: true when a tap picks one conversation at once instead of ticking it. */
    public static final String EXTRA_SINGLE_CHOICE = "EXTRA_SINGLE_CHOICE";
    public static final int DEFAULT_MAX_NUMBER = 9;

    /** The group-type switch: 0 my group chats, 1 group chats shared with the friend. */
    public interface popWindowItemClick {
        void popWindowClick(int positon);
    }

    /** The picker that hosts a page and holds the selection of all its pages. */
    public interface ISelectConversation {
        void addConversationItemWithSelectedSet(Set<ConversationItemWithSelected> addSet);

        void removeConversationItemWithSelectedSet(Set<ConversationItemWithSelected> removeSet);

        /** What is selected so far. */
        Collection<ConversationItemWithSelected> getSelectedList();

        /** A tap in single-choice mode: the conversation is picked (and, for a forward, sent). */
        void onSingleChoice(ConversationItemWithSelected item);
    }

    protected final List<T> displayList = new ArrayList<>();
    protected BaseQuickAdapter<T, VH> adapter;
    protected ISelectConversation iSelectConversation;

    protected RecyclerView rvList;
    protected EditText etSearchContent;
    protected ImageView ivSearchDelete;
    protected TextView tvCancel;
    protected TextView tvConfirm2;
    protected TextView tvSelectedBottom;
    private View layoutSearch;
    private View layoutBottom;
    private View layoutGroupType;
    private TextView tvGroupType;
    private TextView tvSharedEmpty;
    private PopupMenu groupTypePopup;
    private popWindowItemClick popWindowItemClickListener;

    private int maxNumber = DEFAULT_MAX_NUMBER;
    private boolean singleChoice;

    abstract void initView();

    abstract BaseQuickAdapter<T, VH> initAdapter();

    abstract void initData();

    abstract void initListener();

    /** Shows the page in the current choice mode (ticks, bottom bar). */
    abstract void handleSelectType();

    abstract void onListItemClick(BaseQuickAdapter<T, VH> baseQuickAdapter, View view, int i);

    abstract void updateSelectedNumber();

    abstract boolean judgeEnableAddData(int expectAddNum);

    /** Whether the row dividers run the full width. */
    abstract boolean dividerDecorationMatchParent();

    /** Whether the page reads its choice mode and limit from its arguments. */
    protected boolean isParseArguments() {
        return false;
    }

    public void setISelectConversation(ISelectConversation iSelectConversation) {
        this.iSelectConversation = iSelectConversation;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (isParseArguments() && arguments != null) {
            maxNumber = arguments.getInt(EXTRA_MAX_NUMBER, DEFAULT_MAX_NUMBER);
            singleChoice = arguments.getBoolean(EXTRA_SINGLE_CHOICE, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forward_base_list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvList = view.findViewById(R.id.forward_rv_list);
        etSearchContent = view.findViewById(R.id.forward_et_search_content);
        ivSearchDelete = view.findViewById(R.id.forward_iv_search_delete);
        tvCancel = view.findViewById(R.id.forward_tv_cancel);
        tvConfirm2 = view.findViewById(R.id.forward_tv_confirm);
        tvSelectedBottom = view.findViewById(R.id.forward_tv_selected);
        layoutSearch = view.findViewById(R.id.forward_layout_search);
        layoutBottom = view.findViewById(R.id.forward_layout_bottom);
        layoutGroupType = view.findViewById(R.id.forward_layout_group_type);
        tvGroupType = view.findViewById(R.id.forward_tv_group_type);
        tvSharedEmpty = view.findViewById(R.id.forward_tv_shared_empty);
        etSearchContent.setHint(LanguageUtil.getTextFromId("64574", "搜索"));
        tvCancel.setText(LanguageUtil.getTextFromId("31129", "取消"));
        tvConfirm2.setText(LanguageUtil.getTextFromId("40060", "确定"));
        tvSharedEmpty.setText(LanguageUtil.getTextFromId("279386", "暂无共同群聊"));

        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration divider = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        rvList.addItemDecoration(divider);
        if (!dividerDecorationMatchParent()) {
            int inset = getResources().getDimensionPixelSize(R.dimen.forward_divider_inset);
            rvList.setPadding(inset, 0, 0, 0);
            rvList.setClipToPadding(false);
        }
        adapter = initAdapter();
        adapter.setOnItemClickListener((quickAdapter, itemView, position) -> onListItemClick(adapter, itemView, position));
        rvList.setAdapter(adapter);
        initView();
        initListener();
        handleSelectType();
        initData();
        updateSelectedNumber();
    }

    public void setOnPopWindowItemClickListener(popWindowItemClick listener) {
        this.popWindowItemClickListener = listener;
    }

    /** Shows the views that the named page uses; every page has the search box and the list. */
    void initViewVisible(String page) {
        layoutSearch.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility("select_exist_group".equals(page) && !isSingleChoiceType() ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the switch between my group chats and the ones shared with a friend. */
    void setGroupTypeViews(boolean show) {
        layoutGroupType.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        final String[] names = {LanguageUtil.getTextFromId("57048", "我的群组"),
                LanguageUtil.getTextFromId("279387", "共同群聊")};
        tvGroupType.setText(names[0]);
        layoutGroupType.setOnClickListener(v -> {
            groupTypePopup = new PopupMenu(requireContext(), tvGroupType);
            for (int i = 0; i < names.length; i++) {
                groupTypePopup.getMenu().add(0, i, i, names[i]);
            }
            groupTypePopup.setOnMenuItemClickListener(item -> {
                tvGroupType.setText(names[item.getItemId()]);
                if (popWindowItemClickListener != null) {
                    popWindowItemClickListener.popWindowClick(item.getItemId());
                }
                return true;
            });
            groupTypePopup.show();
        });
    }

    void destoryGroupTypeDialog() {
        if (groupTypePopup != null) {
            groupTypePopup.dismiss();
            groupTypePopup = null;
        }
    }

    void showSharedEmptyView() {
        if (tvSharedEmpty != null) {
            tvSharedEmpty.setVisibility(View.VISIBLE);
        }
    }

    void hideSharedEmptyView() {
        if (tvSharedEmpty != null) {
            tvSharedEmpty.setVisibility(View.GONE);
        }
    }

    /** What the hosting picker has selected so far (empty without a host). */
    Collection<ConversationItemWithSelected> getExistGroupSelectedList() {
        if (iSelectConversation == null || iSelectConversation.getSelectedList() == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(iSelectConversation.getSelectedList());
    }

    int getExistGroupMaxNumber() {
        return maxNumber;
    }

    boolean isSingleChoiceType() {
        return singleChoice;
    }

    void singleChoiceAndSendMessage(ConversationItemWithSelected item) {
        if (iSelectConversation != null) {
            iSelectConversation.onSingleChoice(item);
        }
    }

    void alertExcessLimit() {
        AppToast.toastShort(String.format(LanguageUtil.getTextFromId("62211", "最多只能选择%d个"), getExistGroupMaxNumber()));
    }

    void notifyData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Ticks the shown rows that the host has selected. */
    void refreshSelectedInfo() {
        Collection<ConversationItemWithSelected> selected = getExistGroupSelectedList();
        for (T item : displayList) {
            if (item instanceof ConversationItemWithSelected) {
                ConversationItemWithSelected row = (ConversationItemWithSelected) item;
                for (ConversationItemWithSelected chosen : selected) {
                    if (chosen != null && chosen.isSelected() && chosen.equals(row)) {
                        row.setSelected(true);
                    }
                }
            }
        }
        notifyData();
        updateSelectedNumber();
    }

    /** The bottom bar shows only when several conversations may be ticked. */
    void handleSelectedViewVisible() {
        if (layoutBottom != null && isSingleChoiceType()) {
            layoutBottom.setVisibility(View.GONE);
        }
    }

    /** Ticks show only in multiple choice. */
    void refreshAdapterSelectType() {
        if (adapter instanceof SelectConversationAdapter) {
            ((SelectConversationAdapter) adapter).setShowSelect(!isSingleChoiceType());
        }
        notifyData();
    }

    long getGroupId(T item) {
        if (item instanceof ConversationItemWithSelected) {
            ConversationItemWithSelected row = (ConversationItemWithSelected) item;
            if (row.getConversationItem() != null && row.getConversationItem().chatTarget != null) {
                return row.getConversationItem().chatTarget.getGroupId();
            }
        }
        return 0L;
    }
}
