/*
 * Shows frequently used search history as wrapped chips in a RecyclerView, with a localized title
 * and a delete icon. init inflates the layout into this LinearLayout and wires a flexbox layout
 * manager and a CommonlyUsedHistoryAdapter. It also dispatches item clicks by the entry's data
 * type to a chat, a tag search or a group application screen through AppLandModeManager. setData
 * fills the adapter and shows or hides the view, and isHaveData reports whether the adapter holds
 * any items.
 */
package com.zalmevel.app.businesskit.search.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.JustifyContent;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.view.MaxLineFlexboxLayoutManager;
import com.zalmevel.app.businesskit.view.adapter.CommonlyUsedHistoryAdapter;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.MsgShareData;
import com.zalmevel.app.imlib.module.client.SearchHistoryManager;
import com.zalmevel.app.imlib.module.client.result.TopSearchHistoryData;
import com.zalmevel.app.imlib.utils.CommonUseSearchUtils;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommonUseSearchView extends LinearLayout {

    private View view;

    private RelativeLayout commonly_use_layout;
    private ImageView commonly_use_delete_img;
    private TextView commonly_use_title;
    private RecyclerView commonly_use_recyclerview;
    CommonlyUsedHistoryAdapter adapter;

    public CommonUseSearchView(Context context) {
        this(context, null);
    }

    public CommonUseSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Assigned in the three-argument constructor, which the other two constructors reach through
     * chaining.
     */
    private Context context;

    public CommonUseSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This must come before init, which passes this.context to the layout manager.
        this.context = context;
        init();
    }


    public void init() {
        // Inflating with this view as root attaches the layout's children to this LinearLayout and
        // returns it, so view is this view itself.
        this.view = LayoutInflater.from(this.getContext()).inflate(R.layout.view_common_use_search, this);
        this.commonly_use_layout = this.view.findViewById(R.id.commonly_use_layout);
        this.commonly_use_title = this.view.findViewById(R.id.commonly_use_title);
        this.commonly_use_delete_img = this.view.findViewById(R.id.commonly_use_delete_img);
        this.commonly_use_recyclerview = this.view.findViewById(R.id.commonly_use_recyclerview);
        // The title comes from a localized text id, with "常用" used when no translation is found.
        this.commonly_use_title.setText(LanguageUtil.getTextFromId("236771", "常用"));

        // Items flow left to right in wrapping rows, centered vertically and packed toward the
        // start.
        MaxLineFlexboxLayoutManager layoutManager = new MaxLineFlexboxLayoutManager(context, 10);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setAlignItems(AlignItems.CENTER);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        commonly_use_recyclerview.setLayoutManager(layoutManager);
        // The adapter is assigned inline so setData and isHaveData can use it later.
        commonly_use_recyclerview.setAdapter(adapter = new CommonlyUsedHistoryAdapter());

        this.commonly_use_delete_img.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // This clears history of type 1 through SearchHistoryManager but does not touch
                // this adapter, so the chips remain until setData is called again.
                SearchHistoryManager.getInstance().clearSearchHistory(getContext(),  1);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Any exception during dispatch, such as a malformed entry, is caught and printed,
                // so the click does nothing.
                try {
                    TopSearchHistoryData history = (TopSearchHistoryData) baseQuickAdapter.getItem(position);
                    if(history == null){
                        return;
                    }
                    // Navigation uses the current foreground activity rather than this view's
                    // context.
                    Activity act = AppActivityManager.getInstance().getCurrentActivity();

                    int dataType  = history.getDataType();
                    CommonUseSearchUtils utils = new CommonUseSearchUtils();
                    // The entry's searchData is parsed into a JSON object, and every branch reads
                    // its fields by key from it.
                    JSONObject dJson = utils.getInnerJSONData(history.getSearchData());
                    String name = Utils.getString(dJson, "name");
                    // Types 1 and 5 both open a single chat built from cid and uid; only the scene
                    // string differs, "sUser" for 1 and "sExternal" for 5.
                    if(dataType == 1 || dataType ==5){
                        ChatTarget target;
                        String cid = Utils.getString(dJson, "cid");
                        String uid = Utils.getString(dJson, "uid");
                        target = ChatTarget.getSingleMsgTarget(cid, uid);
                        String scene = dataType==1?"sUser":"sExternal";
                        // 单聊（1）、外部联系人（5）
                        CommonUseSearchUtils.setChatTargetDetail(scene, target, name);
                        AppLandModeManager.getInstance().startConversation(act, target);
                    }else if(dataType == 2){
                        // For a group entry, the "id" field is read as a number, and that number
                        // builds the group target.
                        long groupId = NumberUtil.parseLong(Utils.getString(dJson, "id"));
                        ChatTarget target = ChatTarget.getGroupMsgTarget(groupId);
                        // 群聊（2）
                        CommonUseSearchUtils.setChatTargetDetail("sGroup", target, name);
                        AppLandModeManager.getInstance().startConversation(act, target);
                    }else if(dataType == 3){
                        String tagId = Utils.getString(dJson, "id");
                        String tagColor = Utils.getString(dJson, "color");
                        // 标签（3）
                        CommonUseSearchUtils.setTagDetail(tagId, name, tagColor);
                        // Type 3 opens a search filtered by the tag id and name instead of a
                        // conversation.
                        AppLandModeManager.getInstance().startSearchMoreFragment(act, "", tagId, name, false,
                                false, false, 5, null);
                    }else if(dataType == 4){
                        long agentId = NumberUtil.parseLong(Utils.getString(dJson, "id"));
                        ChatTarget target = ChatTarget.getSystemTarget(agentId);
                        // The name is set on the target directly as well as being passed to
                        // setChatTargetDetail.
                        target.setName(name);
                        // agent 聊天（4）
                        CommonUseSearchUtils.setChatTargetDetail("sAgent", target, name);
                        AppLandModeManager.getInstance().startConversation(act, target);
                    }else if(dataType ==6){
                        String groupId = Utils.getString(dJson, "id");
                        UIMessage uiMsg = new UIMessage();
                        uiMsg.msgShareData = new MsgShareData();
                        // Only the group id is filled into the share data before the application
                        // screen opens.
                        uiMsg.msgShareData.s_groupId = groupId;
                        // 申请群聊（6）
                        SearchHistoryManager.getInstance().saveCommonUseSearch(history);
                        AppLandModeManager.getInstance().startGroupShareMsg(act,uiMsg, LanguageUtil.getTextFromId("123845", "群申请"),false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null or empty list clears the adapter data and hides the view.
     */
    public void setData(List<TopSearchHistoryData> data) {
        // A null or empty list takes the else branch, which installs a fresh empty list and hides
        // the view.
        if(data!=null && data.size()>0) {
            this.adapter.setNewData(data);
            setVisibility(VISIBLE);
        }else{
            this.adapter.setNewData(new ArrayList<TopSearchHistoryData>());
            setVisibility(GONE);
        }
    }

    public boolean isHaveData(){
       // Returns true only when the adapter exists and holds at least one item.
       if(adapter !=null && adapter.getData()!=null && adapter.getData().size()>0){
           return true;
       }else{
           return false;
       }
    }

}
