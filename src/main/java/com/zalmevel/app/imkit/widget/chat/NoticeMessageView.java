/*
 * Renders a group announcement: a header telling whether it belongs to this group or another one,
 * the announcement text, and a list of attachments built at runtime. refreshUI empties
 * ll_notice_extra and then adds one ImageView for each image item and one TextView for each other
 * item of message.n_related, each tagged with its index. onClick reads that tag back and builds a
 * temporary UIMessage for the image preview or the file open callback, and onLongClick opens the
 * bubble's context menu. When the view is not touchable, a tap on an attachment is passed on as a
 * tap on the whole message.
 */
package com.zalmevel.app.imkit.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.roundview.RoundLinearLayout;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.adapter.MessageListAdapter;
import com.zalmevel.app.imkit.provider.LinkColorProvider;
import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.imkit.utils.RenderUtils;
import com.zalmevel.app.imlib.FileStatusClient;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.AtLink;
import com.zalmevel.app.imlib.domain.RelatedItem;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.Aus;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.ResourcesUtils;
import com.zalmevel.app.network.glide.GlideApp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Serves as the click and long-click listener for every attachment view it creates.
 */
public class NoticeMessageView extends AbstractMessageView implements View.OnClickListener, View.OnLongClickListener {

    public NoticeMessageView(Context context, boolean isMyMsg) {
        super(context, isMyMsg);
    }

    private RoundLinearLayout et_notice_content;
    private ImageView et_notice_icon;
    private TextView tv_notice_tip, tv_notice_name;
    /**
     * Rebuilt on each refreshUI; each child's tag is its index in message.n_related, which onClick
     * uses to find the item.
     */
    private LinearLayout ll_notice_extra;

    @Override
    View getContentView() {
        return et_notice_content;
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        et_notice_content = findViewById(R.id.et_notice_content);
        et_notice_icon = findViewById(R.id.et_notice_icon);
        tv_notice_tip = findViewById(R.id.tv_notice_tip);
        tv_notice_name = findViewById(R.id.tv_notice_name);
        ll_notice_extra = findViewById(R.id.ll_notice_extra);

        et_notice_content.setVisibility(VISIBLE);
        // Icon and header take the theme's primary color once, at creation.
        et_notice_icon.setColorFilter(ImThemeUtils.getPrimaryColor(mContext));
        tv_notice_tip.setTextColor(ImThemeUtils.getPrimaryColor(mContext));
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        // Emptied first so that a reused view does not stack attachments from the message bound
        // before.
        ll_notice_extra.removeAllViews();

        List<Aus> n_aus = message.n_aus;
        // In repost-confirm mode the group is compared with the source chat, otherwise with the
        // current chat. Example: current group A and a notice from group B give the "group chat's
        // announcement" label; the same group or a null target gives the plain "group
        // announcement" label.
        if (isRepostConfirm) {
            if(sourceChatTarget != null && !Objects.equals(sourceChatTarget.getGroupId(), message.n_groupId)) {
                tv_notice_tip.setText(LanguageUtil.getTextFromId("107391","群聊的公告"));
            } else {
                tv_notice_tip.setText(LanguageUtil.getTextFromId("41560", "群公告"));
            }
        } else {
            if(mChatTarget != null && !Objects.equals(mChatTarget.getGroupId(), message.n_groupId)) {
                tv_notice_tip.setText(LanguageUtil.getTextFromId("107391","群聊的公告"));
            } else {
                tv_notice_tip.setText(LanguageUtil.getTextFromId("41560", "群公告"));
            }
        }

        // With a non-empty n_aus the content goes through renderReadableAtLink, and every link in
        // it is colored with colorPrimary.
        if (n_aus != null && !n_aus.isEmpty()) {
            tv_notice_name.setVisibility(VISIBLE);
            SpannableString ss = RenderUtils.renderReadableAtLink(mContext, mChatTarget, new SpannableString(message.content), message.atLinkList, new LinkColorProvider() {
                @Override
                public int getLinkColor(AtLink atLink) {
                    return colorPrimary;
                }
            }, touchable? null:mListener, message);
            tv_notice_name.setText(ss);
        } else if (TextUtils.isEmpty(message.content)) {
            tv_notice_name.setVisibility(GONE);
        } else {
            tv_notice_name.setVisibility(VISIBLE);
            tv_notice_name.setText(message.content);
        }

        // 添加额外view布局
        List<RelatedItem> n_related = message.n_related;
        // With no related items the header and text are final and the container stays empty.
        if (n_related == null || n_related.isEmpty()) {
            return ;
        }

        // 渲染图片
        for (int i = 0; i < n_related.size(); i++) {
            // Images are added in this first pass and all other items in the second, so every
            // image comes before every file whatever their order in n_related; the tag keeps the
            // original index.
            RelatedItem msg = n_related.get(i);
            if (IMUtils.isNoticeMsgImg(msg.getExt())) {
                ImageView iv = new ImageView(mContext);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setAdjustViewBounds(true);
                int height = msg.getH();
                int width = msg.getW();
                iv.setTag(i);
                iv.setPadding(0,10,0,10);
                iv.setOnClickListener(this);
                iv.setOnLongClickListener(this);
                // A size of 0 falls back to 100 on that side only; for example w=0, h=300 becomes
                // 100x300 for the layout params.
                if (height == 0) {
                    height = 100;
                }
                if (width == 0) {
                    width = 100;
                }
                // Built for each image; an item's own sysid is added as weaOaId so it reaches the
                // photo URL.
                HashMap<String, String> params = WeaverIMClient.getParamsFromMsg(message);
                if(!TextUtils.isEmpty(msg.getSysid())) params.put("weaOaId", msg.getSysid());
                // Files reported deleted get a fixed 100x100 placeholder and no network load.
                if (FileStatusClient.getInstance().isFileDeleted(msg.getSrc())) {
                    GlideApp.with(mContext).load(R.drawable.et_ic_image_error_not_exit).override(100,100).into(iv);
                } else {
                    RequestOptions options = new RequestOptions().error(R.drawable.et_ic_failure_image).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).fitCenter();
                    // The URL is resolved with the message's weaOaId, and a failed load shows the
                    // failure drawable.
                    GlideApp.with(mContext).load(
                            NewAPIConst.parseRequestTargetUrl(NewAPIConst.getPhotoUrl(msg.getSrc(), params), message.weaOaId)
                    ).apply(options).into(iv);
                }
                ll_notice_extra.addView(iv, IMUtils.getNoticeMsgImgParams(width, height));
            }
        }


        // 渲染消息
        for (int i = 0; i < n_related.size(); i++) {
            RelatedItem msg = n_related.get(i);
            if (IMUtils.isNoticeMsgImg(msg.getExt())) {
                continue;
            }
            TextView tv = new TextView(mContext);
            tv.setTag(i);
            tv.setTop(15);
            tv.setPadding(0,15,0,12);
            tv.setText(msg.getNm());
            tv.setTextSize(14);
            tv.setTextColor(Color.parseColor("#FF666666"));
            // 处理左侧文件icon
            int fileIcon = ResourcesUtils.getFileIconByName(msg.getNm());
            // setCompoundDrawables uses the drawable's own bounds, so fixed 35x45 pixel bounds are
            // set first.
            Drawable drawable = mContext.getDrawable(fileIcon);
            drawable.setBounds(0, 0, 35, 45);
            tv.setCompoundDrawables(drawable, null, null, null);
            tv.setCompoundDrawablePadding(10);
            tv.setOnClickListener(this);
            tv.setOnLongClickListener(this);
            ll_notice_extra.addView(tv);
        }

    }

    @Override
    public void onClick(View view) {
        // With no listener every click is ignored.
        if (mListener == null) return;
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // When not touchable, the tap counts as one on the whole message; the cast requires
            // mListener to be a MessageListAdapter.MessageAdapterListener.
            if(!touchable) {
                ((MessageListAdapter.MessageAdapterListener) mListener).onWholeMessageViewClick(view, message);
                return;
            }
            // The tag is the index set in refreshUI, so n_related must not change between
            // rendering and the click.
            int tag = (int) imageView.getTag();
            RelatedItem msg = message.n_related.get(tag);
            // 新建消息对象用于图片预览
            UIMessage temp = new UIMessage();
            temp.id = message.id;
            // A temporary message of type 2 carries the image's file id and size to the preview.
            // A missing or empty size string is passed on as 0.
            temp.messageType = 2;
            temp.fileId = msg.getSrc();
            temp.fileLength = TextUtils.isEmpty(msg.getS()) ? 0 : Long.parseLong(msg.getS());
            temp.sourceStr = message.sourceStr;
            temp.third = message.third;

            // An item's own sysid takes the place of the message's weaOaId for the preview, as it
            // did in the image URL params.
            if(!TextUtils.isEmpty(msg.getSysid())) {
                temp.weaOaId = msg.getSysid();
            } else {
                temp.weaOaId = message.weaOaId;
            }
            mListener.onNoticeImageClick(view, temp);
        } else if (view instanceof TextView) {
            if(!touchable) {
                ((MessageListAdapter.MessageAdapterListener) mListener).onWholeMessageViewClick(view, message);
                return;
            }
            TextView tv = ((TextView) view);
            int tag = (int) tv.getTag();
            RelatedItem msg = message.n_related.get(tag);
            UIMessage temp = new UIMessage();
            // Files go to onMessageClick as a temporary type 4 message with the item's id and
            // name; no length is set for them.
            temp.messageType = 4;
            temp.id = message.id;
            temp.fileId = msg.getSrc();
            temp.entityName = msg.getNm();
            temp.sourceStr = message.sourceStr;
            temp.third = message.third;
            if(!TextUtils.isEmpty(msg.getSysid())) {
                temp.weaOaId = msg.getSysid();
            } else {
                temp.weaOaId = message.weaOaId;
            }
            mListener.onMessageClick(view, temp);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The long press is consumed when the menu is shown, so no click follows it.
        return showCustomContextMenu(et_notice_content);
    }

    @Override
    protected void refreshDingUI() {
        super.refreshDingUI();

        // Ding removes the stroke and bottom corners; the other branch sets 0.5dp and 5dp again so
        // a reused view does not keep the ding look.
        if (isDingMsg()) {
            setRoundLayoutStrokeWidth(et_notice_content,0);
            setRoundLayoutBottomRadius(et_notice_content,0);
        } else {
            setRoundLayoutStrokeWidth(et_notice_content, SizeUtils.dp2px(0.5f));
            setRoundLayoutBottomRadius(et_notice_content, SizeUtils.dp2px(5));
        }

    }

}
