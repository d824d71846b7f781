/*
 * Shows the chosen conversations as removable rows, each with an avatar, a name, and up to three
 * tag chips (tv_type, tv_entity, tv_gt). convert binds a row and tags itemView with the item, then
 * calls renderTitle, which always ends in renderType. For private, secret-private and helper
 * chats, the user's name arrives asynchronously. The callback stores it on the item and renders
 * again only if the row still holds that item. Two values are read when the adapter is created and
 * shared by every row: the current user's cid and the group-mark setting.
 */
package com.zalmevel.app.businesskit.module.message.conversation;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.roundview.RoundTextView;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.message.model.ConversationItemWithSelected;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imkit.utils.GroupTagUtils;
import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.CustomGroupType;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.CustomGroupTypeManager;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.language.LanguageUtil;

import io.reactivex.functions.Consumer;

import java.util.List;

public class ConversationSelectedAdapter extends BaseQuickAdapter<ConversationItemWithSelected, BaseViewHolder> {
    /**
     * Read once per adapter instance, so a later change to group-mark support only shows up in a
     * new adapter.
     */
    private boolean isSupportGroupMark = IMUtils.isSupportGroupMark();

    /**
     * Stays null when no current user info exists at construction, so the own-chat check in
     * renderType matches no real cid.
     */
    private String currentUserCid;

    public ConversationSelectedAdapter(List<ConversationItemWithSelected> data) {
        super(R.layout.list_item_conversation_selected, data);
        if (WeaverIMClient.getInstance().getCurrentUserInfo() != null) {
            currentUserCid = WeaverIMClient.getInstance().getCurrentUserInfo().getCid();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ConversationItemWithSelected item) {
        // Rows without a conversation item are skipped entirely. This also guarantees
        // getConversationItem() is non-null in renderTitle for both of its callers.
        if (item == null || item.getConversationItem() == null) {
            return;
        }
        // Taps on iv_delete go to the adapter's child click listener rather than the row click.
        helper.addOnClickListener(R.id.iv_delete);
        // The item itself is stored as the row's identity token, which the async callback below
        // compares by reference.
        helper.itemView.setTag(R.id.tv_name, item);
        ChatTarget chatTarget = item.getConversationItem().chatTarget;
        if (chatTarget != null) {
            if (chatTarget.getConversationType() == ConversationType.PRIVATE ||
                    chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE ||
                    chatTarget.getConversationType() == ConversationType.HELPER) {
                // renderUserInfo loads the avatar and emits the UserInfo. The subscriber runs
                // after convert returns, possibly after the row has been rebound.
                UserInfoRenderTask.with(mContext).
                        renderUserInfo(new User(chatTarget.getCid(), chatTarget.getUid()), (ImageView) helper.getView(R.id.iv_avatar))
                        .subscribe(new Consumer<UserInfo>() {
                            @Override
                            public void accept(UserInfo userInfo) throws Exception {
                                // The name is saved on the model even if the row has moved on, so
                                // the next bind of this item shows it at once.
                                item.getConversationItem().title = userInfo.getName();
                                // If the view now holds a different item, drawing here would put
                                // this user's name on someone else's row, so only the model update
                                // is kept.
                                if (helper.itemView.getTag(R.id.tv_name) != item) {
                                    return;
                                }
                                renderTitle(helper, item);
                            }
                        });
            } else {
                // Group and other targets render the avatar from chatTarget alone and leave the
                // title as it is.
                UserInfoRenderTask.with(mContext)
                        .render(item.getConversationItem().chatTarget, (ImageView) helper.getView(R.id.iv_avatar));
            }

        }

        // Draws the current title right away. For user chats the callback may draw it again once
        // the name loads.
        renderTitle(helper, item);
    }

    /**
     * Sets tv_name first and then runs renderType. The order matters because renderType's
     * private-chat branch may replace that text with a name-and-team span.
     */
    private void renderTitle(BaseViewHolder helper, ConversationItemWithSelected item) {
        if (helper == null || item == null) {
            return;
        }
        // An empty title falls back to the chat target id, then the conversation id, so the name
        // view is never left empty.
        if (TextUtils.isEmpty(item.getConversationItem().title)) {
            helper.setText(R.id.tv_name, getChatTargetId(item));
        } else {
            helper.setText(R.id.tv_name, item.getConversationItem().title);
        }
        renderType(helper, item);
    }

    /**
     * Chooses the chips from the conversation type and group flags, testing the branches in order
     * so that only the first match applies. Afterwards the tv_gt chip is decided separately for
     * groups when group marks are supported.
     */
    private void renderType(BaseViewHolder helper, ConversationItemWithSelected item) {
        RoundTextView tvOutGroup = helper.getView(R.id.tv_type);
        RoundTextView tvTopic = helper.getView(R.id.tv_entity);
        RoundTextView tvGt = helper.getView(R.id.tv_gt);
        if (item != null && item.getConversationItem() != null && item.getConversationItem().chatTarget != null) {
            ChatTarget chatTarget = item.getConversationItem().chatTarget;
            //实体群、部门群、全员群
            if (chatTarget.getConversationType() == ConversationType.GROUP && (chatTarget.isEntityGroup() || chatTarget.isDeptGroup() || chatTarget.isAllGroup())) {
                // Entity, department and all-member groups use tv_type as their single chip and
                // hide tv_entity. Department is checked before all-member, and entity is the
                // fallback.
                tvOutGroup.setVisibility(View.VISIBLE);
                tvTopic.setVisibility(View.GONE);
                //展示部门群、全员群标识
                if (chatTarget.isDeptGroup()) {
                    tvOutGroup.setText(LanguageUtil.getTextFromId("69393", "部门"));
                } else if (chatTarget.isAllGroup()) {
                    tvOutGroup.setText(LanguageUtil.getTextFromId("69392", "全员"));
                } else {
                    // With group marks on, the entity chip is hidden here. The group's type is
                    // then shown through the tv_gt logic further down.
                    if (isSupportGroupMark) {
                        tvOutGroup.setVisibility(View.GONE);
                    } else {
                        tvOutGroup.setText(IMUtils.getEntityTypeNameForShow(item.getConversationItem().extInfo));
                    }
                }
                // The entity color is applied even when the chip was just hidden, so it is correct
                // if a later bind shows it.
                tvOutGroup.setTextColor(ContextCompat.getColor(mContext, R.color.et_entity_color));
                tvOutGroup.getDelegate().setStrokeColor(ContextCompat.getColor(mContext, R.color.et_entity_color));
            } else if (chatTarget.getConversationType() == ConversationType.GROUP && (chatTarget.isOutGroup() || chatTarget.isSysCrossChat())) {
                // GroupTagUtils decides the text and visibility of tv_type for outer or cross
                // groups. The second argument picks the cross style.
                tvTopic.setVisibility(View.GONE);
                GroupTagUtils.renderOutOrCrossGroupTag(mContext, tvOutGroup, chatTarget.isSysCrossChat(), ChatInfoUtils.getShowOut());
            } else if ((chatTarget.getConversationType() == ConversationType.PRIVATE || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE) && !TextUtils.equals(currentUserCid, chatTarget.getCid()) && !chatTarget.isEteamsFileAssistant()) {
                TextView tvName = helper.getView(R.id.tv_name);
                tvOutGroup.setVisibility(View.GONE);
                tvTopic.setVisibility(View.GONE);
                // With no cached user detail or an empty team, this returns null and the title
                // from renderTitle stays.
                SpannableStringBuilder externalName = getExternalPeopleSpannable(tvName, AppCache.getCachedUserDetail(chatTarget.getCid(), chatTarget.getUid()));
                if (externalName != null) {
                    tvName.setText(externalName);
                }
            } else if (chatTarget.getConversationType() == ConversationType.GROUP && (chatTarget.isOutAndEntity() || chatTarget.isOutAndTopic()
                    || chatTarget.isEntityAndTopic() || chatTarget.isCrossAndEntity() || chatTarget.isCrossAndTopic())) {
                // Combined group types show two chips. tv_type carries the entity or out/cross
                // tag, and tv_entity carries the out/cross tag or the topic label.
                tvOutGroup.setVisibility(View.VISIBLE);
                tvTopic.setVisibility(View.VISIBLE);
                // Out or cross plus entity: the entity name goes in tv_type (hidden when group
                // marks are on), and the out/cross tag goes in tv_entity.
                if (chatTarget.isOutAndEntity() || chatTarget.isCrossAndEntity()) {
                    if (isSupportGroupMark) {
                        tvOutGroup.setVisibility(View.GONE);
                    } else {
                        tvOutGroup.setText(IMUtils.getEntityTypeNameForShow(item.getConversationItem().extInfo));
                        tvOutGroup.setTextColor(ContextCompat.getColor(mContext, R.color.et_entity_color));
                        tvOutGroup.getDelegate().setStrokeColor(ContextCompat.getColor(mContext, R.color.et_entity_color));
                    }
                    GroupTagUtils.renderOutOrCrossGroupTag(mContext, tvTopic, chatTarget.isCrossAndEntity(), ChatInfoUtils.getShowOut());
                } else if (chatTarget.isOutAndTopic() || chatTarget.isCrossAndTopic()) {
                    // Out or cross plus topic: the out/cross tag is in tv_type and the topic label
                    // is in tv_entity.
                    GroupTagUtils.renderOutOrCrossGroupTag(mContext, tvOutGroup, chatTarget.isCrossAndTopic(), ChatInfoUtils.getShowOut());
                    tvTopic.setText(LanguageUtil.getTextFromId("57260", "话题"));
                    tvTopic.setTextColor(ContextCompat.getColor(mContext, R.color.et_entity_color));
                    tvTopic.getDelegate().setStrokeColor(ContextCompat.getColor(mContext, R.color.et_entity_color));
                } else if (chatTarget.isEntityAndTopic()) {
                    // Entity plus topic: the entity name is in tv_type (hidden when group marks
                    // are on) and the topic label is in tv_entity.
                    if (isSupportGroupMark) {
                        tvOutGroup.setVisibility(View.GONE);
                    } else {
                        tvOutGroup.setText(IMUtils.getEntityTypeNameForShow(item.getConversationItem().extInfo));
                        tvOutGroup.setTextColor(ContextCompat.getColor(mContext, R.color.et_entity_color));
                        tvOutGroup.getDelegate().setStrokeColor(ContextCompat.getColor(mContext, R.color.et_entity_color));
                    }
                    tvTopic.setText(LanguageUtil.getTextFromId("57260", "话题"));
                    tvTopic.setTextColor(ContextCompat.getColor(mContext, R.color.et_entity_color));
                    tvTopic.getDelegate().setStrokeColor(ContextCompat.getColor(mContext, R.color.et_entity_color));
                }
            } else {
                // Any other target, such as a plain group, helper or own chat, shows neither chip.
                tvOutGroup.setVisibility(View.GONE);
                tvTopic.setVisibility(View.GONE);
            }
            //新群类型展示，优先使用群信息中的gt_id，没有时使用会话的gt_id，映射自定义群类型展示
            boolean isShowNewType = isSupportGroupMark && chatTarget.getConversationType() == ConversationType.GROUP;
            // Each failure below clears the flag, so tv_gt shows only when a known custom group
            // type is found.
            if (isShowNewType) {
                String gtId = null;
                if (item.getGroupInfo() != null) {
                    gtId = item.getGroupInfo().gt_id;
                }
                // A group-info gt_id that parses to 0 counts as absent. For example, if the group
                // info has "0" and the conversation has "15", then "15" is looked up.
                if (NumberUtil.parseLong(gtId) == 0) {
                    gtId = item.getConversationItem().gt_id;
                }
                if (NumberUtil.parseLong(gtId) != 0) {
                    // An id the manager does not know leaves tv_gt hidden.
                    CustomGroupType customGroupType = CustomGroupTypeManager.getInstance().getCustomGroupType(gtId);
                    if (customGroupType != null) {
                        int showColor = CustomGroupTypeManager.getInstance().getTypeColor(customGroupType.getColor());
                        //新群类型未配置展示名时，展示实体类型名
                        if (TextUtils.isEmpty(customGroupType.getShow()) && chatTarget.isInclude(8)) {
                            // When the type has no show name and chatTarget.isInclude(8) holds,
                            // the entity type name fills the chip. Otherwise the show name is
                            // used, even if it is empty.
                            tvGt.setText(IMUtils.getEntityTypeNameForShow(item.getConversationItem().extInfo));
                        } else {
                            tvGt.setText(customGroupType.getShow());
                        }
                        tvGt.setTextColor(showColor);
                        tvGt.getDelegate().setStrokeColor(showColor);
                        isShowNewType = true;
                    } else {
                        isShowNewType = false;
                    }
                } else {
                    isShowNewType = false;
                }
            }
            // Visibility is set once here from the final flag, so non-group rows and rows without
            // group-mark support always hide tv_gt.
            tvGt.setVisibility(isShowNewType ? View.VISIBLE : View.GONE);
        } else {
            // A missing item or target hides all three chips, so a recycled row keeps none of
            // them.
            tvOutGroup.setVisibility(View.GONE);
            tvTopic.setVisibility(View.GONE);
            tvGt.setVisibility(View.GONE);
        }

    }

    private SpannableStringBuilder getExternalPeopleSpannable(TextView tvName, UserInfo cachedUserDetail) {
        if (tvName == null || cachedUserDetail == null || TextUtils.isEmpty(cachedUserDetail.getTeam())) {
            return null;
        }

        String name = cachedUserDetail.getName();
        String team = cachedUserDetail.getTeam();

        Paint paint = tvName.getPaint();
        String name_team = name + " @" + team;

        // Width is measured with the name view's paint at full size against a 190dp budget. If
        // over budget, a team longer than 4 characters becomes its first 4 plus "...", for example
        // "Marketing" becomes "Mark...". The name then gets the width that remains.
        if (paint.measureText(name_team) > DensityUtils.dp2px(190.0f)) {
            if (team.length() > 4) {
                team = team.substring(0, 4) + "...";
            }
            final String team_till = " @" + team;
            float namePxEnd = DensityUtils.dp2px(190.0f) - paint.measureText(team_till);
            int i = 1;
            // Finds the shortest name prefix that exceeds the remaining width. If no prefix
            // exceeds it, i ends at name.length() + 1.
            for (i = 1; i <= name.length(); i++) {
                if (paint.measureText(name, 0, i) > namePxEnd) {
                    break;
                }
            }
            // For example, with a 9-character name where a 6-character prefix is too wide, i is 6
            // and the name becomes its first 5 characters plus "...". If i is 9 or 10, no "..." is
            // added. At 9 the name loses its last character, and at 10 it is kept whole.
            name = name.substring(0, i - 1) + (i >= name.length() ? "" : "...");
        }

        SpannableStringBuilder nameInfoBuilder = new SpannableStringBuilder(name);
        nameInfoBuilder.append(" @").append(team);
        int teamColor = ImThemeUtils.getPrimaryColor(mContext);
        // Both spans start at name.length(), so they cover the space, the "@" and the possibly
        // truncated team, but never the name.
        nameInfoBuilder.setSpan(new ForegroundColorSpan(teamColor), name.length(), nameInfoBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameInfoBuilder.setSpan(new RelativeSizeSpan(0.8f), name.length(), nameInfoBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return nameInfoBuilder;
    }

    /**
     * Prefers the chat target id, falls back to the conversation id, and returns "" when there is
     * no item or conversation item.
     */
    private String getChatTargetId(ConversationItemWithSelected item) {
        if (item != null && item.getConversationItem() != null) {
            return item.getConversationItem().chatTarget != null ? item.getConversationItem().chatTarget.getId() : item.getConversationItem().id;
        }
        return "";
    }
}
