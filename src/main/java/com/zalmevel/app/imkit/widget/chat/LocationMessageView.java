/*
 * Shows a shared location as a bubble with a title, a detail line and a map image that Glide loads
 * from message.locationImg. init binds the views and widens the emoji reply row to its parent.
 * refreshUI fills the texts and the image from the bound message. refreshDingUI switches the
 * bubble between a ding style (white from resources, 15dp padding, square bottom, no text indent)
 * and the normal style (white, no padding, 5dp bottom radius, text indented by 15dp).
 */
package com.zalmevel.app.imkit.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.flyco.roundview.RoundLinearLayout;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.network.glide.GlideApp;

public class LocationMessageView extends AbstractMessageView {

    public LocationMessageView(Context context, boolean isMyMsg) {
        super(context, isMyMsg);
    }

    protected TextView tvLocationTitle;
    protected TextView tvLocationDetail;
    protected RoundLinearLayout locationContent;
    protected ImageView imgLocation;

    @Override
    protected void init(Context context) {
        super.init(context);
        tvLocationTitle = findViewById(R.id.et_tv_location_title);
        tvLocationDetail = findViewById(R.id.et_tv_location_detail);
        locationContent = findViewById(R.id.et_location_content);
        imgLocation = findViewById(R.id.et_location_img);
        locationContent.setVisibility(VISIBLE);
        // Skipped when the base class has no emoji reply row; otherwise that row is stretched to
        // its parent's width.
        if (emojiReplyFlowlayout != null) {
            emojiReplyFlowlayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    protected View getContentView() {
        return locationContent;
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        tvLocationTitle.setText(message.locationTitle);
        tvLocationDetail.setText(message.locationContent);
        // Glide is bound to this view, so the request follows the view's lifecycle, and each bind
        // loads into the same ImageView again.
        GlideApp.with(this).load(message.locationImg).into(imgLocation);
    }

    @Override
    protected void refreshDingUI() {
        super.refreshDingUI();

        // Margins are changed only when the text views have LinearLayout params; with any other
        // params their layout is left as it is.
        LinearLayout.LayoutParams titleLp = null;
        if (tvLocationTitle.getLayoutParams() instanceof  LinearLayout.LayoutParams) {
            titleLp = ((LinearLayout.LayoutParams)tvLocationTitle.getLayoutParams());
        }

        LinearLayout.LayoutParams detailLp = null;
        if (tvLocationDetail.getLayoutParams() instanceof  LinearLayout.LayoutParams) {
            detailLp = ((LinearLayout.LayoutParams)tvLocationDetail.getLayoutParams());
        }

        if (isDingMsg()) {
            setRoundLayoutBackgroundColor(locationContent, ContextCompat.getColor(mContext, R.color.white));
            setRoundLayoutStrokeWidth(locationContent, 0);
            setRoundLayoutBottomRadius(locationContent,0);
            setViewPadding(locationContent, SizeUtils.dp2px(15));

            if (titleLp != null) {
                titleLp.leftMargin = 0;
                titleLp.topMargin = 0;
                // The params are set again after changing them so the new margins take effect in
                // layout.
                tvLocationTitle.setLayoutParams(titleLp);
            }
            if (detailLp != null) {
                detailLp.leftMargin = 0;
                tvLocationDetail.setLayoutParams(detailLp);
            }
        } else {
            // Each branch sets every property the other one changes, so a reused view switching
            // from ding to normal loses the 15dp padding and the zero margins.
            setRoundLayoutBackgroundColor(locationContent, Color.WHITE);
            setRoundLayoutStrokeWidth(locationContent, 0);
            setRoundLayoutBottomRadius(locationContent,SizeUtils.dp2px(5));
            setViewPadding(locationContent, 0);

            if (titleLp != null) {
                titleLp.leftMargin = SizeUtils.dp2px(15);
                titleLp.topMargin = SizeUtils.dp2px(10);
                tvLocationTitle.setLayoutParams(titleLp);
            }
            if (detailLp != null) {
                detailLp.leftMargin = SizeUtils.dp2px(15);
                tvLocationDetail.setLayoutParams(detailLp);
            }
        }
    }
}
