/*
 * Binds group members to selectable rows that show a checkbox, a name with keyword highlighting,
 * an avatar, an outside-team tag, a role label and a section divider. Selection lives in checkMap
 * keyed by uid: the checkItem variants and identityUserItemCheckItem write it, binding reads it,
 * and getCheckedItems and getCheckedItemArray map it back onto a member list. setMyRole sets mode
 * flags that decide which members are skipped from results and which checkboxes are hidden. When
 * editType is 5, preselected members from the constructor are moved into checkMap as their rows
 * bind. Partial refreshes carry the payload "CHECK_STATUS" so that only the checkbox is redrawn.
 */
package com.zalmevel.app.imkit.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.event.IdentityUserCheckEvent;
import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.imkit.widget.SelectGroupMemberView;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.utils.GroupMemberRoleHelper;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.dialog.CustomCheckBox;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.PinyinUtils;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.widget.roundimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EditGroupAdapter extends BaseAdapter<GroupMember, BaseViewHolder> {

    /**
     * Callback used by checkItem(GroupMember, int), which calls it before flipping the state:
     * delAttentionUser when the member is currently checked, addAttentionUser otherwise.
     */
    public interface AttentionUserItemClick{
        void addAttentionUser(GroupMember chatGroupMemberInfo);
        void delAttentionUser(GroupMember member);
    }

    /**
     * Role of the current user, set by setMyRole; in edit-group-number mode an admin row's
     * checkbox stays visible only when this role is the group host.
     */
    private int mCurrentRole = 0;

    /**
     * Preselected members copied from the constructor; in editType 5 a true entry whose cid and
     * uid match a bound row is moved into checkMap and removed, so each one is applied once.
     */
    private Map<GroupMember, Boolean> selectMaps = new HashMap<>();

    private boolean isEditGroupNumber; // 是否为修改群号移交群权限
    private boolean isGroupTransfer; // 是否为移交群权限
    private boolean isSelectAdmin; // 是否为选择管理员的操作
    private boolean isAtSelect; // 是否为@成员成员
    private AttentionUserItemClick attentionItemListen;

    /**
     * Turns true once identityUserItemCheckItem toggles a member other than the login user, and is
     * read through isIdentityUserClicked.
     */
    private boolean identity_user_item_click = false;
    /**
     * When true in editType 5, binding marks every row except the login user as checked;
     * identityUserItemCheckItem turns it off.
     */
    private boolean identity_select_all;
    /**
     * The value 5 selects the identity-selection binding path, which uses select-all,
     * preselections and a special look for the login user.
     */
    private int editType;

    private String mKeyWords;
    private boolean isSearchMode;

    /**
     * Same list reference handed to the base adapter; divider logic indexes it by layout position.
     */
    private List<GroupMember> mDatas;

    /**
     * uid to checked state; a missing key reads as unchecked, and entries that were toggled off
     * stay in the map as false.
     */
    private Map<String, Boolean> checkMap = new HashMap<>();

    /**
     * Loaded once in the constructor and null-checked before each use, so a missing service only
     * drops the highlight colour and outside-team tag.
     */
    private IGetBusinessKitService mService;

    public EditGroupAdapter(List<GroupMember> datas, boolean identity_select_all, Map<GroupMember, Boolean> allMapList, int editType) {
        super(R.layout.et_list_item_select_group_member, datas);
        this.identity_user_item_click = false;
        this.mDatas = datas;
        this.identity_select_all = identity_select_all;
        if (allMapList!= null && !allMapList.isEmpty()){
            for (Map.Entry<GroupMember, Boolean> entry : allMapList.entrySet()){
                selectMaps.put(entry.getKey(),entry.getValue());
            }
        }
        this.editType = editType;
        // Records the select-all choice up front, so getCheckedItems returns these members even
        // before their rows are bound.
        if (identity_select_all && 5 == editType && datas != null){
            for (GroupMember member : datas){
                if (!member.isLoginUser()){
                    setCheckMap(member.getUid());
                }
            }
        }
        mService = EmobileServiceLoader.load(IGetBusinessKitService.class);
    }

    /**
     * No select-all, no preselections and editType 0, so binding reads checkMap directly.
     */
    public EditGroupAdapter(List<GroupMember> data) {
        this(data, false,null,0);
    }

    /**
     * Toggles one member, notifies the attention listener with the state before the flip, then
     * refreshes only that row's checkbox through the "CHECK_STATUS" payload.
     */
    public void checkItem(GroupMember chatGroupMemberInfo, int position) {
        String uid = chatGroupMemberInfo.getUid();
        boolean isCheck = checkMap.get(uid) != null ? checkMap.get(uid) : false;

        if(attentionItemListen != null){
            if(isCheck){
                attentionItemListen.delAttentionUser(chatGroupMemberInfo);
            }else {
                attentionItemListen.addAttentionUser(chatGroupMemberInfo);
            }
        }

        checkMap.put(uid, !isCheck);
        notifyItemChanged(position,"CHECK_STATUS");
    }

    /**
     * Toggles with an upper limit that applies only when checking: for example, with maxNum 3 and
     * three true entries, checking a fourth shows the toast and changes nothing, while unchecking
     * is never blocked.
     */
    public void checkItem(String uid,int maxNum) {
        boolean isCheck = checkMap.get(uid) != null ? checkMap.get(uid) : false;
        if (!isCheck){
            int howMany = 0;
            // Counts only true values, because unchecked members remain in the map as false.
            for (Map.Entry<String, Boolean> entry : checkMap.entrySet()){
                if (entry.getValue()){
                    howMany++;
                }
            }
            if (howMany >= maxNum){
                AppToast.toastShort(String.format(LanguageUtil.getTextFromId("86091","群管理员不能超过%d个人"), maxNum));
                return;
            }
        }
        checkMap.put(uid, !isCheck);
        notifyDataSetChanged();
    }

    public void setCheckMap(String uid){
        checkMap.put(uid,true);
    }

    /**
     * Returns the map itself, so changes made by the caller change what the adapter shows on the
     * next bind.
     */
    public  Map<String, Boolean> getCheckMap(){
        return this.checkMap;
    }

    public void clearCheckMap(){
        checkMap.clear();
    }

    /**
     * Single choice: everything else is cleared before this uid takes its flipped value, so
     * tapping A then B leaves only B checked, and tapping A twice leaves A unchecked.
     */
    public void checkItemGroupTransfer(String uid){
        boolean isCheck = checkMap.get(uid) != null ? checkMap.get(uid) : false;
        checkMap.clear();
        checkMap.put(uid,!isCheck);
        notifyDataSetChanged();
    }


    /**
     * Read only while binding, so rows already shown keep the old divider until they are rebound.
     */
    public void setMode(boolean isSearchMode){
        this.isSearchMode = isSearchMode;
    }

    /**
     * Read during binding to choose highlighting; an empty or null value shows plain names.
     */
    public void setKeyWords(String keyWords){
        this.mKeyWords = keyWords;
    }


    /**
     * Types 0 to 3 each turn on one mode flag and any other value sets none; flags are never
     * reset, so repeated calls with different types accumulate.
     */
    public void setMyRole(int role,int type){
        this.mCurrentRole = role;
        if(type == 0){
            this.isEditGroupNumber = true;
        }else if(type == 1){
            this.isGroupTransfer = true;
        }else if(type == 2){
            this.isSelectAdmin = true;
        }else if(type == 3){
            this.isAtSelect = true;
        }

    }

    /**是否为修改群号移交群权限需要的规则，
     * 排除规则外情况： 1，普通群没有规则符号，按正常方式操作，
     * 2,仅群主可以取消规则，因此针对非群主外的其他人的权限，规则用户不可以被取消
     */
    private boolean canNotDeleteRule(GroupMember member){
        return isEditGroupNumber && member != null
                && member.getRuleTag() == 1 && member.getRoleType() != 3;
    }

    /**
     * Returns null for a null or empty list. Otherwise it keeps checked members in list order,
     * skipping roleType 3 in modes 0 to 2 and rows that canNotDeleteRule protects, then appends
     * loginInfo if its uid is checked, so a login member that is also in the list can appear
     * twice.
     */
    public GroupMember[] getCheckedItemArray(List<GroupMember> groupMemberInfoList,GroupMember loginInfo) {
        if (groupMemberInfoList == null || groupMemberInfoList.size() == 0) {
            return null;
        }
        boolean isCheck;
        List<GroupMember> checkedList = new ArrayList<>();
        for (int i = 0; i < groupMemberInfoList.size(); i++) {
            String uid = groupMemberInfoList.get(i).getUid();
            if (ignoreGroupHost() && groupMemberInfoList.get(i).getRoleType() == 3){
                continue;
            }
            if (canNotDeleteRule(groupMemberInfoList.get(i))){
                continue;
            }
            isCheck = checkMap.get(uid) != null ? checkMap.get(uid) : false;
            if (isCheck) {
                checkedList.add(groupMemberInfoList.get(i));
            }
        }
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getUid())) {
            isCheck = checkMap.get(loginInfo.getUid()) != null ? checkMap.get(loginInfo.getUid()) : false;
            if (isCheck) {
                checkedList.add(loginInfo);
            }
        }

        return checkedList.toArray(new GroupMember[checkedList.size()]);
    }

    /**
     * Same walk as getCheckedItemArray but without the canNotDeleteRule filter, and it returns an
     * empty list instead of null for empty input.
     */
    public List<GroupMember> getCheckedItems(List<GroupMember> groupMemberInfoList,GroupMember loginInfo) {
        List<GroupMember> checkedList = new ArrayList<>();
        if (groupMemberInfoList == null || groupMemberInfoList.size() == 0) {
            return checkedList;
        }
        boolean isCheck;
        for (int i = 0; i < groupMemberInfoList.size(); i++) {
            String uid = groupMemberInfoList.get(i).getUid();
            if (ignoreGroupHost() && groupMemberInfoList.get(i).getRoleType() == 3){
                continue;
            }
            isCheck = checkMap.get(uid) != null ? checkMap.get(uid) : false;
            if (isCheck) {
                checkedList.add(groupMemberInfoList.get(i));
            }
        }
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getUid())) {
            isCheck = checkMap.get(loginInfo.getUid()) != null ? checkMap.get(loginInfo.getUid()) : false;
            if (isCheck) {
                checkedList.add(loginInfo);
            }
        }

        return checkedList;
    }

    /**
     * True in the modes set by setMyRole types 0, 1 and 2; the @ mode (type 3) keeps roleType 3
     * members in results.
     */
    private boolean ignoreGroupHost(){
        return isEditGroupNumber || isGroupTransfer || isSelectAdmin;
    }

    /**
     * An empty payload list means a full rebind; otherwise only the first payload is read and cast
     * to String, so any payload posted to this adapter must be a String.
     */
    @Override
    protected void convertPayloads(BaseViewHolder helper, GroupMember item, List<Object> payloads) {
        super.convertPayloads(helper, item, payloads);
        if(payloads.isEmpty()){
            convert(helper, item);
        }else{
            String what = (String) payloads.get(0);
            if("CHECK_STATUS".equals(what)){
                CustomCheckBox cb = helper.getView(R.id.et_checkbox);

                // Repeats the checkbox logic of convert so a partial refresh shows the same state
                // as a full bind.
                if (5 == editType){
                    final String uid = item.getUid();
                    if(item.isLoginUser()){
                        cb.setBackgroundResource(R.drawable.no_checked);
                    }else {
                        cb.setBackground(null);

                        // Select-all records every member except the login user in checkMap when
                        // the adapter is built, and each bound row is recorded again here.
                        if (identity_select_all){
                            setCheckMap(item.getUid());
                            cb.setChecked(true);
                        }else{
                            boolean isCheck = checkMap.get(uid) != null ? checkMap.get(uid) : false;
                            // While preselections remain, the box also shows whether this row
                            // matches one of them.
                            if (selectMaps!= null && !selectMaps.isEmpty()){
                                for (Iterator<Map.Entry<GroupMember,Boolean>> it = selectMaps.entrySet().iterator(); it.hasNext();){
                                    Map.Entry<GroupMember,Boolean> entry = it.next();
                                    GroupMember key = entry.getKey();

                                    // A match needs a true value and equal cid and uid; removing
                                    // the entry through the iterator keeps the loop valid and
                                    // ensures each preselection is applied only once.
                                    if (entry.getValue() && key.getCid().equals(item.getCid()) && key.getUid().equals(item.getUid())){
                                        setCheckMap(item.getUid());
                                        it.remove();
                                        isCheck = true;
                                        break;
                                    }
                                }
                            }else {
                                isCheck = checkMap.get(uid) != null ? checkMap.get(uid) : false;
                            }
                            cb.setChecked(isCheck);
                        }
                    }
                }else {
                    // Outside editType 5 the box simply mirrors checkMap.
                    cb.setChecked(checkMap.get(item.getUid()) != null ? checkMap.get(item.getUid()) : false);
                }
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupMember item) {
        String name = item.getName();
        // Falls back to the uid when the member has no name, so highlighting runs against the uid
        // text in that case.
        name = StringUtil.isEmpty(name) ? item.getUid() : name;
        final String uid = item.getUid();

        CustomCheckBox cb = helper.getView(R.id.et_checkbox);
        // editType 5 decides the checkbox from select-all, then preselections, then checkMap;
        // other types read checkMap only.
        if(5 == editType){
            if(item.isLoginUser()){
                cb.setBackgroundResource(R.drawable.no_checked);
            }else {
                cb.setBackground(null);
                if (identity_select_all){
                    setCheckMap(item.getUid());
                    cb.setChecked(true);
                }else {
                    boolean isCheck = checkMap.get(uid) != null ? checkMap.get(uid) : false;
                    if (selectMaps!= null && !selectMaps.isEmpty()){
                        for (Iterator<Map.Entry<GroupMember,Boolean>> it = selectMaps.entrySet().iterator(); it.hasNext();){
                            Map.Entry<GroupMember,Boolean> entry = it.next();
                            GroupMember key = entry.getKey();
                            if (entry.getValue() && key.getCid().equals(item.getCid()) && key.getUid().equals(item.getUid())){
                                setCheckMap(item.getUid());
                                it.remove();
                                isCheck = true;
                                break;
                            }
                        }
                    }else {
                        isCheck = checkMap.get(uid) != null ? checkMap.get(uid) : false;
                    }
                    cb.setChecked(isCheck);
                }
            }
        }else {
            cb.setChecked(checkMap.get(uid) != null ? checkMap.get(uid) : false);
        }



        // Taps on the content layout are routed to the adapter's child-click listener, where
        // callers are expected to invoke a checkItem variant.
        RoundedImageView faceIv = helper.setText(R.id.et_tv_name, name)
                .addOnClickListener(R.id.et_content_layout)
                .getView(R.id.et_avatar);

        TextView tvName = helper.getView(R.id.et_tv_name);
        if(!TextUtils.isEmpty(mKeyWords)){

            try{
                // A direct match highlights each non-overlapping occurrence over the keyword's
                // full length, for example "abcab" with "ab" gives spans at 0 and 3.
                if (name.contains(mKeyWords)){
                    dealWithHighTextView(tvName,name,getIndexList(name,mKeyWords),false);
                }else {
                    String pingYin = "";
                    ArrayList<Integer> indexList = new ArrayList<>();
                    ArrayList<String> pinYinList = new ArrayList<>();
                    // Builds two views of the name: pingYin collects the first letter of each
                    // character's pinyin, and pinYinList keeps each character's full pinyin,
                    // including empty strings, at the character's position.
                    for (int i = 0; i < name.length(); i++) {
                        String word = name.substring(i, i + 1);
                        if(!TextUtils.isEmpty(word)){
                            String strPingYin = PinyinUtils.getPingYin(word).toLowerCase();

                            if (!TextUtils.isEmpty(strPingYin)) {
                                pingYin += strPingYin.substring(0, 1);
                            }

                            pinYinList.add(strPingYin);
                        }
                    }
                    // When the keyword equals all the initials, the first keyword-length
                    // characters are highlighted, for example initials "zs" with keyword "zs"
                    // gives indexes 0 and 1.
                    if (mKeyWords.toLowerCase().equals(pingYin.toLowerCase())){
                        for (int i = 0; i < mKeyWords.length(); i++) {
                            indexList.add(i);
                        }
                    }else if(mKeyWords.length() >= 1 && pingYin.toLowerCase().contains(mKeyWords.toLowerCase())){
                        int index = pingYin.toLowerCase().indexOf(mKeyWords.toLowerCase());
                        if (index >= 0){
                            for (int i = 0; i < mKeyWords.length(); i++) {
                                indexList.add(i + index);
                            }
                        }
                    }else if(item.getPinyin().toLowerCase().equals(mKeyWords.toLowerCase())){
                        for (int i = 0; i < name.length(); i++) {
                            indexList.add(i);
                        }
                    }else if(mKeyWords.length() > 1 && item.getPinyin().toLowerCase().contains(mKeyWords.toLowerCase())){
                        String myKeyWords = mKeyWords.toLowerCase();
                        for (int i = 0; i < pinYinList.size(); i++) {
                            String word = pinYinList.get(i);
                            if (word.equals("")){
                                continue;
                            }
                            if (myKeyWords.length() == word.length()){
                                if(myKeyWords.equals(word)){
                                    indexList.add(i );
                                    break;
                                }
                            }else if (myKeyWords.length() > word.length()){
                                if (myKeyWords.contains(word)){
                                    indexList.add(i );
                                    myKeyWords = myKeyWords.replace(word,"");
                                }
                            }else {
                                if (indexList.size() > 0){
                                    indexList.add(i);
                                    break;
                                }
                            }
                        }

                        // If no syllable lined up, every character whose pinyin contains the
                        // remaining keyword is highlighted.
                        if (indexList.size() == 0){
                            for (int i = 0; i < pinYinList.size(); i++) {
                                String word = pinYinList.get(i);
                                if (word.toLowerCase().contains(myKeyWords)){
                                    indexList.add(i);
                                }
                            }
                        }
                    }
                    // Pinyin matches highlight one character per index; if no index was found the
                    // name set by setText above stays plain.
                    dealWithHighTextView(tvName,name,indexList,true);
                }
            }catch (Exception e){
                e.printStackTrace();
                tvName.setText(name);
            }
        }else{
            tvName.setText(name);
        }


        // ALL is compared by reference, so only that exact sentinel object gets the @-all icon on
        // a theme-coloured background.
        if(item == SelectGroupMemberView.ALL){
            faceIv.setImageResource(R.drawable.at_all_new);
            faceIv.setDrawBackColor(ImThemeUtils.getPrimaryColor(mContext));
            faceIv.setShouldDrawBackGround(true);
        }else{
            faceIv.setShouldDrawBackGround(false);

            // A cached user detail is preferred; without one, the avatar is rendered from the
            // member itself.
            UserInfo userDetail = AppCache.getCachedUserDetail(item.getCid(), item.getUid());
            if (userDetail == null) {
                getAvatarTask(mContext).render(item, faceIv);
            } else {
                UserInfoRenderTask.getInstance().render(userDetail, faceIv, false);

            }
        }

        TextView tvOutTag = helper.getView(R.id.et_tv_out_tag);

        // The tag "@team" appears only when the service reports a non-empty cid that differs from
        // the member's cid and the member has a team.
        if(mService != null && !TextUtils.isEmpty(mService.getCId()) && !mService.getCId().equals(item.getCid())
                && !TextUtils.isEmpty(item.getTeam())){

            tvOutTag.setVisibility(View.VISIBLE);
            tvOutTag.setTextColor(ImThemeUtils.getPrimaryColor(mContext));
            tvOutTag.setText("@" + item.getTeam());
        }else{
            tvOutTag.setVisibility(View.GONE);
        }

        cb.setCheckedColor(ImThemeUtils.getPrimaryColor(mContext));

        TextView tvRoleName = helper.getView(R.id.role_name);
        ImageView ivGroupNumberRule = helper.getView(R.id.et_tv_group_rule);
        // Rule-tagged non-host rows in edit-group-number mode get the rule icon in place of a
        // checkbox and role label, so they cannot be toggled from the list.
        if(isEditGroupNumber && item.getRuleTag() == 1 && !GroupMemberRoleHelper.isGroupHost(item.getRoleType())){
            tvRoleName.setVisibility(View.GONE);
            cb.setVisibility(View.GONE);
            ivGroupNumberRule.setVisibility(View.VISIBLE);
        }else{
            ivGroupNumberRule.setVisibility(View.GONE);
            if (GroupMemberRoleHelper.isGroupAdmin(item.getRoleType())) {
                // Role labels are hidden while picking admins.
                tvRoleName.setVisibility(isSelectAdmin ? View.GONE :View.VISIBLE);
                cb.setVisibility(View.VISIBLE);
                tvRoleName.setText(LanguageUtil.getTextFromId(mContext, "57300","管理员"));
                // INVISIBLE rather than GONE keeps the row's layout aligned while a non-host
                // cannot change an admin in this mode.
                if (isEditGroupNumber && !GroupMemberRoleHelper.isGroupHost(mCurrentRole)){
                    cb.setVisibility(View.INVISIBLE);
                }else {
                    cb.setVisibility(View.VISIBLE);
                }
            } else if (GroupMemberRoleHelper.isGroupHost(item.getRoleType())) {
                tvRoleName.setVisibility(isSelectAdmin ? View.GONE :View.VISIBLE);
                cb.setVisibility(View.VISIBLE);
                tvRoleName.setText(LanguageUtil.getTextFromId(mContext,"57301","群主"));
            } else {
                tvRoleName.setVisibility(View.GONE);
                cb.setVisibility(View.VISIBLE);
            }
        }

        try {
            View bottomLine = helper.getView(R.id.bottom_line);
            // In search mode only the last row drops its divider; otherwise the divider shows only
            // when the next row has the same pinyin index, so lines run inside one letter section
            // and stop at its end.
            if (isSearchMode){
                if (helper.getLayoutPosition() == mDatas.size()-1){
                    bottomLine.setVisibility(View.GONE);
                }else{
                    bottomLine.setVisibility(View.VISIBLE);
                }
            }else {
                int mPosition = helper.getLayoutPosition();
                int n = mPosition + 1;
                bottomLine.setVisibility(View.VISIBLE);
                if (n >= mDatas.size()){
                    bottomLine.setVisibility(View.GONE);
                }else {
                    GroupMember cur = mDatas.get(mPosition);
                    GroupMember next = mDatas.get(n);
                    if (!SelectGroupMemberView.getPinyinIndex(cur.getPinyin()).equals(SelectGroupMemberView.getPinyinIndex(next.getPinyin()))){
                        bottomLine.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            // A failure here only leaves the divider as it was; binding continues.
            e.printStackTrace();
        }

    }

    /**
     * False when the service or its login id is missing; otherwise compares the uid with the login
     * id.
     */
    private boolean isMySelf(String uid) {
        return mService != null && !TextUtils.isEmpty(mService.getLoginId()) && uid.equals(mService.getLoginId());
    }

    /**
     * Each index gets a span of one character when isSinglePinyin is true, or of the keyword's
     * length otherwise; with an empty list the text is left unchanged, and without the service the
     * text is set with no spans.
     */
    public void dealWithHighTextView(TextView textView,String shownName,ArrayList<Integer> indexList,boolean isSinglePinyin){
        if (indexList.size() > 0){
            SpannableStringBuilder spanShownName = new SpannableStringBuilder(shownName);
            for (int i = 0; i < indexList.size(); i++) {
                int itemIndex = indexList.get(i);
                if(mService != null){
                    spanShownName.setSpan(new ForegroundColorSpan(mService .getColorPrimary(mContext)),
                            itemIndex,isSinglePinyin?itemIndex + 1 : itemIndex + mKeyWords.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setText(spanShownName);
        }
    }

        /**
         * Advances by the keyword's length after each hit, so occurrences do not overlap, for
         * example "aaaa" with "aa" gives 0 and 2; convert calls it only with a non-empty keyword.
         */
        public ArrayList<Integer> getIndexList(String srcText,String keyword){
        ArrayList<Integer> indexList = new ArrayList<>();
        int currentPosition = 0;
        while (srcText.indexOf(keyword,currentPosition) != -1){
            currentPosition = srcText.indexOf(keyword,currentPosition);
            indexList.add(currentPosition);
            currentPosition = currentPosition + keyword.length();
        }
        return indexList;
    }

    public void setAttentionUserItemClickListener(AttentionUserItemClick listener){
        this.attentionItemListen = listener;
    }

    public boolean isIdentityUserClicked(){
        return identity_user_item_click;
    }

    /**
     * Clearing preselections first makes later binds read checkMap alone; the login member is
     * ignored. Ending select-all does not clear checkMap, so members it marked stay checked until
     * toggled, and the event carries the new state.
     */
    public void identityUserItemCheckItem(GroupMember groupMember,int position,String groupName){
        if (selectMaps != null){
            selectMaps.clear();
        }

        if (groupMember.isLoginUser()){
            return;
        }
        identity_user_item_click = true;
        String uid = groupMember.getUid();
        boolean isCheck = checkMap.get(uid) != null ? checkMap.get(uid) : false;
        checkMap.put(uid, !isCheck);
        identity_select_all = false;
        notifyItemChanged(position,"CHECK_STATUS");
        EventBus.getDefault().post(IdentityUserCheckEvent.buildIdentityUserEvent(groupMember.getName(),groupName,uid,groupMember.getCid(),!isCheck));
    }
}
