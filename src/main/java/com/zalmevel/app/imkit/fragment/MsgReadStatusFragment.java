package com.zalmevel.app.imkit.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.zalmevel.app.basekit.util.ScreenViewHelper;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.adapter.MsgReadStatusAdapter;
import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.imkit.listener.MsgReadStatusBehaviorListener;
import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.ReadStatus;
import com.zalmevel.app.imlib.model.ReadStatusDetail;
import com.zalmevel.app.util.language.LanguageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息已读未读
 *
 */
public class MsgReadStatusFragment extends UriFragment implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private View footerView;
    private int lastItemPosition;
    private View tv_divider;
    private final List<ReadStatus> readStatusList = new ArrayList<>();
    private final List<ReadStatus> unreadStatusList = new ArrayList<>();
    private final MsgReadStatusAdapter mAdapter = new MsgReadStatusAdapter(unreadStatusList);
    private int readPage = 1;
    private int unReadPage = 1;
    private boolean isNextRead = true;
    private boolean isNextUnRead = true;
    private int currentType = 2;
    private boolean isLoading;
    private int size = 50;
    private int groupType;
    private long groupId;
    private String msgId;
    private TabLayout tabLayout;
    private String em9;
    private String identityId;
    private String identity_name;
    private String identity_sid;
    private boolean isloginsender;
    private MsgReadStatusBehaviorListener mBehaviorListener;

    @Override
    protected int getLayoutId() {
        return R.layout.et_fragment_read_status;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        showProgressDialogImmediately("");
        if (ScreenViewHelper.isPad(getActivity())) {
            size = 80;
        }
        recyclerView = view.findViewById(R.id.et_recycler_view);
        footerView = view.findViewById(R.id.load_layout);
        final TextView tv_load = view.findViewById(R.id.et_tv_load_more);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        tabLayout = view.findViewById(R.id.et_header_layout);
        tv_divider = view.findViewById(R.id.tv_divider);
        tv_load.setText(LanguageUtil.getTextFromId("57057", "正在加载..."));

        int primaryColor = ImThemeUtils.getPrimaryColor(mContext);
        tabLayout.setSelectedTabIndicatorColor(primaryColor);
        tabLayout.setTabTextColors(Color.parseColor("#666666"), primaryColor);

        initScrollListener();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    // 未读
                    currentType = 2;
                    mAdapter.setNewData(unreadStatusList);

                    // 无身份信息且未读不足一页时重新加载
                    if (TextUtils.isEmpty(identityId) && unreadStatusList.size() < size) {
                        isNextUnRead = true;
                        getGroupMsgReadStatusDetail(unReadPage, currentType);
                    }
                } else if (tab.getPosition() == 1) {
                    // 已读
                    currentType = 1;
                    mAdapter.setNewData(readStatusList);

                    // 无身份信息且已读不足一页时重新加载
                    if (TextUtils.isEmpty(identityId) && readStatusList.size() < size) {
                        isNextRead = true;
                        getGroupMsgReadStatusDetail(readPage, currentType);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastItemPosition == mAdapter.getItemCount()) && !isLoading) {
                    if (currentType == 1) {
                        if (isNextRead) {
                            readPage = readPage + 1;
                            footerView.setVisibility(View.VISIBLE);
                            getGroupMsgReadStatusDetail(readPage, currentType);
                        }
                    } else if (currentType == 2) {
                        if (isNextUnRead) {
                            unReadPage = unReadPage + 1;
                            footerView.setVisibility(View.VISIBLE);
                            getGroupMsgReadStatusDetail(unReadPage, currentType);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    lastItemPosition = firstVisibleItemPosition + (lastVisibleItemPosition - firstVisibleItemPosition) + 1;
                }
            }
        });
    }

    @Override
    protected void initFragment(Uri uri) {

        if (uri == null) {
            return;
        }

        this.groupType = Integer.parseInt(uri.getQueryParameter("group_type"));
        this.groupId = Long.parseLong(uri.getQueryParameter("group_id"));
        this.msgId = uri.getQueryParameter("msg_id");
        this.em9 = uri.getQueryParameter("em9");
        this.identityId = uri.getQueryParameter("identity_id");
        if (TextUtils.isEmpty(identityId)) {
            getGroupMsgReadStatusDetail(unReadPage, currentType);
            return;
        }

        this.identity_name = uri.getQueryParameter("identity_name");
        this.identity_sid = uri.getQueryParameter("identity_sid");
        if (TextUtils.isEmpty(identity_sid) || "0".equals(identity_sid)) {
            dismissDelayProgressDialog();
            showEmptyPage();
            return;
        }

        this.isloginsender = "1".equals(uri.getQueryParameter("isloginsender"));
        if (!isloginsender) {
            tabLayout.setVisibility(View.GONE);
            tv_divider.setVisibility(View.GONE);
            currentType = 1;
        }

        getGroupMsgReadStatusDetail(unReadPage, currentType);
    }

    public void setBehaviorListener(MsgReadStatusBehaviorListener listener) {
        this.mBehaviorListener = listener;
    }

    private void getGroupMsgReadStatusDetail(final int pageNum, final int ptype) {

        if (isLoading || (ptype == 1 && !isNextRead) || (ptype == 2 && !isNextUnRead)) {
            return;
        }
        isLoading = true;

        compositeDisposable.add(WeaverIMClient.getInstance()
                .getGroupMsgReadStatusPage(groupId, msgId, pageNum, ptype, size, identityId, identity_sid, isloginsender)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoBindLifecycle())
                .subscribe(new Consumer<ReadStatusDetail>() {
                    @Override
                    public void accept(ReadStatusDetail readStatusDetail) throws Exception {
                        List<ReadStatus> list = readStatusDetail.datas;

                        if (pageNum == 1) {
                            if (ptype == 1) {
                                readStatusList.clear();
                                mAdapter.setIsE9Msg(em9);
                            } else if (ptype == 2) {
                                unreadStatusList.clear();
                            }
                        }

                        if (list != null && !list.isEmpty()) {

                            Collections.sort(list, new Comparator<ReadStatus>() {
                                @Override
                                public int compare(ReadStatus o1, ReadStatus o2) {
                                    if (o1.status == o2.status) {
                                        if (o1.time == o2.time) {
                                            return 0;
                                        }

                                        if (o1.time < o2.time) {
                                            return -1;
                                        }

                                        return 1;
                                    }

                                    return o1.status - o2.status;
                                }
                            });

                            for (int i = 0; i < list.size(); i++) {
                                ReadStatus readStatus = list.get(i);
                                if (1 == readStatus.status) {
                                    readStatusList.add(readStatus);
                                } else {
                                    unreadStatusList.add(readStatus);
                                }
                            }

                            // 更新已读未读数据
                            WeaverIM.getInstance().putReplyMessageReadStatus(msgId, list);
                            // 通知引用气泡更新已读未读数据
                            Intent intent = new Intent(IntentActions.ACTION_FRESH_REPLY_READ);
                            intent.putExtra("EXTRA_CHAT_TARGET", ChatTarget.getGroupMsgTarget(groupType, groupId));
                            intent.putExtra("EXTRA_REPLY_MESSAGE_ID", msgId);
                            getActivity().sendBroadcast(intent);
                        }

                        isLoading = false;
                        footerView.setVisibility(View.GONE);
                        if (ptype == 1) {
                            for (int i = 0; i < readStatusList.size(); i++) {
                                ReadStatus readStatus = readStatusList.get(i);
                                if (unreadStatusList.contains(readStatus)) {
                                    unreadStatusList.remove(readStatus);
                                }
                            }
                            mAdapter.setNewData(readStatusList);
                        } else {
                            mAdapter.setNewData(unreadStatusList);
                        }

                        if (readStatusList.size() >= readStatusDetail.read_count) {
                            isNextRead = false;
                        } else {
                            isNextRead = true;
                        }
                        if (unreadStatusList.size() >= readStatusDetail.unread_count) {
                            isNextUnRead = false;
                        } else {
                            isNextUnRead = true;
                        }

                        // 未读为空只展示已读tab 否则data加载完刷新tab文案
                        if (unreadStatusList.size() == 0) {
                            if (!TextUtils.isEmpty(identityId) && readStatusList.size() < size) {
                                // 已读为空则只展示empty页面 否则只展示已读tab
                                if (readStatusList.isEmpty()) {
                                    tabLayout.setVisibility(View.GONE);
                                    tv_divider.setVisibility(View.GONE);
                                    currentType = 1;
                                    dismissDelayProgressDialog();
                                    showEmptyPage();
                                } else {
                                    currentType = 1;
                                    mAdapter.setNewData(readStatusList);
                                    tabLayout.removeTabAt(1);
                                    tabLayout.getTabAt(0).setText(LanguageUtil.getTextFromId(mContext,"53970", "已读") + "(" + readStatusDetail.read_count + ")");
                                    dismissProgressDialog(500);
                                }
                                return;
                            }

                            // Only the unread page's answer switches to the read list, once.
                            if (ptype == 2 && readStatusList.size() < size) {
                                isNextRead = true;
                                currentType = 1;
                                mAdapter.setNewData(readStatusList);
                                getGroupMsgReadStatusDetail(readPage, currentType);
                            }

                            if (tabLayout.getTabCount() > 1) {
                                tabLayout.removeTabAt(1);
                            }
                            tabLayout.getTabAt(0).setText(LanguageUtil.getTextFromId(mContext,"53970", "已读") + "(" + readStatusDetail.read_count + ")");
                        } else {
                            tabLayout.getTabAt(0).setText(LanguageUtil.getTextFromId(mContext,"53969", "未读") + "(" + readStatusDetail.unread_count + ")");
                            tabLayout.getTabAt(1).setText(LanguageUtil.getTextFromId(mContext,"53970", "已读") + "(" + readStatusDetail.read_count + ")");
                            mAdapter.notifyDataSetChanged();
                        }

                        dismissProgressDialog(500);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading = false;
                        footerView.setVisibility(View.GONE);
                        if (pageNum > 1) {
                            if (ptype == 1 && readPage == pageNum) {
                                readPage = pageNum - 1;
                            } else if (ptype == 2 && unReadPage == pageNum) {
                                unReadPage = pageNum - 1;
                            }
                        }
                        dismissProgressDialog(500);

                        // 有身份信息且已读未读都没有数据则展示空页面
                        if (!TextUtils.isEmpty(identityId) && readStatusList.isEmpty() && unreadStatusList.isEmpty()) {
                            tabLayout.setVisibility(View.GONE);
                            tv_divider.setVisibility(View.GONE);
                            showEmptyPage();
                        }
                    }
                }));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (mBehaviorListener != null) {
            mBehaviorListener.onReadStatusClick(mAdapter.getItem(position));
        }
    }
}
