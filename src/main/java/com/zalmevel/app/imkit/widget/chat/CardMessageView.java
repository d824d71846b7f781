/*
 * Shows a shared contact or group as a white rounded card with a picture and a name, and a tap on
 * the card goes to the listener's onMessageClick. init reveals the card in the shared row and
 * keeps the layout's own avatar drawable. refreshUI restores that drawable on every bind before
 * filling the name from the share data. Only person cards (share_type 1) get a rendered avatar;
 * group cards keep the default.
 */
package com.zalmevel.app.imkit.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.roundview.RoundLinearLayout;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.domain.AvatarInfo;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.MsgShareData;
import com.zalmevel.app.util.language.LanguageUtil;

/** Chat bubble of a name card (share type 1: a person) or a group card: avatar and name. */
public class CardMessageView extends AbstractMessageView {

    private RoundLinearLayout cardContent;
    /**
     * Hides the base class's sender avatar field; inside this class the name refers to the card
     * picture.
     */
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvTip;
    private Drawable defaultAvatar;

    public CardMessageView(Context context, boolean isMyMsg) {
        super(context, isMyMsg);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        cardContent = findViewById(R.id.et_card_content);
        ivAvatar = findViewById(R.id.et_card_avatar);
        // Captured once so each refresh can reset a recycled card to the layout's default picture.
        defaultAvatar = ivAvatar.getDrawable();
        tvName = findViewById(R.id.et_tv_card_name);
        tvTip = findViewById(R.id.et_tv_card_tip);
        cardContent.setVisibility(VISIBLE);
        setRoundLayoutBackgroundColor(cardContent, Color.WHITE);
        tvTip.setText(LanguageUtil.getTextFromId("87574", "Card"));
        cardContent.setOnClickListener(v -> {
            if (mListener != null && message != null) {
                mListener.onMessageClick(v, message);
            }
        });
    }

    @Override
    View getContentView() {
        return cardContent;
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        // message is read without a null check, so refreshUI must only be called after setMessage
        // with a non-null message.
        MsgShareData share = message.msgShareData;
        ivAvatar.setImageDrawable(defaultAvatar);
        if (share == null) {
            // Without share data the message text stands in as the name.
            tvName.setText(message.content);
            return;
        }
        boolean person = share.share_type == 1;
        String name = person ? share.share_name : share.s_groupName;
        tvName.setText(name);
        if (person) {
            AvatarInfo avatar = new AvatarInfo();
            avatar.name = name;
            // The shared cid and uid, with an AvatarInfo holding only the shared name, go in as a
            // UserInfo, so they are drawn directly without a lookup.
            UserInfoRenderTask.with(mContext).render(new UserInfo(share.share_cid, share.share_uid, name, avatar),
                    ivAvatar, false);
        }
    }
}
