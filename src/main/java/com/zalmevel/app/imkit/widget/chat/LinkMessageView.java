/*
 * Renders a chat message whose content is a link: the URL row with a copy icon, a preview block of
 * title, image and description, a "recognizing" hint, an inline cached translation and a
 * translated-text strip. init binds the views once, and refreshUI redraws everything from the
 * bound message. refreshUI(String) repaints only the part named by its tag: progress, failure or
 * translation. The touchable flag gates the clickable children and the double-tap preview.
 * Long-press listeners on the translation views are attached in setPopupMenuAdapter and cleared in
 * onViewRecycled.
 */
package com.zalmevel.app.imkit.widget.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.flyco.roundview.RoundLinearLayout;
import com.flyco.roundview.RoundTextView;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.autoservice.IAppLandModeService;
import com.zalmevel.app.imkit.listener.onDoubleTapListener;
import com.zalmevel.app.imkit.utils.LinkMsgUtil;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.utils.ParcelUtil;

public class LinkMessageView extends AbstractMessageView {
    /**
     * Strip that shows message.translation_str; a double tap opens a full-text preview of it, and
     * its minimum width follows the link bubble's measured width.
     */
    private RoundTextView tvTxtTranslate;
    /**
     * Inline translation read from the app cache by message id, not from the message itself.
     */
    private TextView tvTranslation;
    /**
     * Separator that is shown and hidden together with tvTranslation.
     */
    private View translationLine;

    public LinkMessageView(Context context, boolean isMyMsg) {
        super(context, isMyMsg);
    }

    /**
     * Outer bubble: it is returned as the content view, refreshDingUI restyles its stroke and
     * bottom corners, and renderProgress reads its measured width.
     */
    protected RoundLinearLayout et_link_content;
    protected LinearLayout et_link_title_layout;
    protected ImageView et_link_img;
    protected TextView et_link_title_tv;
    protected TextView et_link_desc_tv;
    protected View et_link_divide;
    protected RelativeLayout et_link_layout;
    protected TextView et_link_tv;
    protected ImageView et_link_copy_img;
    /** loading相关 */
    protected View et_loading_divide;
    /**
     * Shown together with et_loading_divide only while renderProgress decides the link is still
     * being recognized.
     */
    protected TextView et_loading_tv;

    @Override
    protected void init(Context context) {
        super.init(context);
        et_link_content = findViewById(R.id.et_link_content);
        et_link_title_layout = findViewById(R.id.et_link_title_layout);
        et_link_img = findViewById(R.id.et_link_img);
        et_link_title_tv = findViewById(R.id.et_link_title_tv);
        et_link_desc_tv = findViewById(R.id.et_link_desc_tv);
        et_link_divide = findViewById(R.id.et_link_divide);
        et_link_layout = findViewById(R.id.et_link_layout);
        et_link_tv = findViewById(R.id.et_link_tv);
        et_link_copy_img = findViewById(R.id.et_link_copy_img);

        et_loading_divide = findViewById(R.id.et_loading_divide);
        et_loading_tv = findViewById(R.id.et_loading_tv);
        tvTxtTranslate = findViewById(R.id.tv_txt_translate);
        translationLine = findViewById(R.id.et_translation_line);
        tvTranslation = findViewById(R.id.et_tv_translation);

        // The bubble is made visible once at creation; the code below only toggles its children.
        et_link_content.setVisibility(VISIBLE);
        tvTxtTranslate.setOnClickListener(new onDoubleTapListener() {
            @Override
            public void onDoubleTapClick(View v) {
                // Ignored while the view is not touchable, in line with the clickable flags set in
                // setTouchable.
                if(!touchable)
                    return;
                if(message != null) {
                    IAppLandModeService landModeService = EmobileServiceLoader.load(IAppLandModeService.class);
                    if(landModeService != null) {
                        // The preview gets a copy whose content is replaced by the translation
                        // text; the bound message is not written to here.
                        UIMessage vmine = (UIMessage) ParcelUtil.copy(message);
                        vmine.content = message.translation_str;
                        // The context is cast to Activity, so this view must be created with an
                        // Activity context or the double tap throws.
                        landModeService.startTextPreView((Activity) getContext(), vmine);
                    }
                }
            }
        });
    }

    @Override
    protected View getContentView() {
        return et_link_content;
    }
    @Override
    public void setTouchable(boolean touchable) {
        super.setTouchable(touchable);
        // Besides the base handling, the copy icon and all three translation views follow the
        // touchable flag.
        et_link_copy_img.setClickable(touchable);
        tvTranslation.setClickable(touchable);
        tvTxtTranslate.setClickable(touchable);
        translationLine.setClickable(touchable);
    }
    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // Dropped on recycle; setPopupMenuAdapter is what attaches them again.
        tvTranslation.setOnLongClickListener(null);
        tvTxtTranslate.setOnLongClickListener(null);
    }
    @Override
    public void setPopupMenuAdapter(PopupMenuAdapter adapter) {
        super.setPopupMenuAdapter(adapter);
        // Long-pressing either translation view opens the context menu through
        // showCustomContextMenu.
        tvTranslation.setOnLongClickListener(this::showCustomContextMenu);
        tvTxtTranslate.setOnLongClickListener(this::showCustomContextMenu);
    }
    @Override
    public void refreshUI() {
        super.refreshUI();
        // 渲染链接
        LinkMsgUtil.renderLinkUrl(mContext, message.content, et_link_tv, et_link_copy_img);
        // renderProgress also redraws the link preview and resizes the translate strip, so it runs
        // after the URL row is drawn.
        renderProgress();
        // In chat history the inline cached translation is not touched, here or on a TRANSLATION
        // refresh.
        if(!isChatHistory) {
            renderTranslation();
        }
        // 渲染翻译消息
        translateMsg(message.translation_state, message.translation_str);
    }
    @Override
    public void refreshUI(String msg) {
        super.refreshUI(msg);
        // Unknown tags do nothing beyond the base refresh.
        if ("FILE_PROGRESS".equals(msg)) {
            renderProgress();
        } else if ("FAILED_MSG".equals(msg)) {
            showFail();
        }
        // Checked apart from the chain above, and skipped in chat history just as in the full
        // refresh.
        if("TRANSLATION".equals(msg) && !isChatHistory) {
            renderTranslation();
        }
    }

    protected void renderProgress() {
        // 已附加，或仍在进度中且未到100时，显示识别中
        boolean recognize = message.status.isAttached()
                || (message.status.isProgress() && message.status.getProgress() < 100);
        // Example: an attached status shows the hint whatever the progress; in progress at 60
        // shows it; in progress at 100 hides it.
        if (recognize) {
            et_loading_divide.setVisibility(VISIBLE);
            et_loading_tv.setVisibility(VISIBLE);
            et_loading_tv.setText(LanguageUtil.getTextFromId("219261", "链接识别中"));
        } else {
            et_loading_divide.setVisibility(GONE);
            et_loading_tv.setVisibility(GONE);
        }
        // 渲染链接信息
        LinkMsgUtil.renderLinkInfo(mContext, message.linkInfo, et_link_title_layout, et_link_title_tv, et_link_img, et_link_desc_tv, et_link_divide);
        // Before the bubble's first measure pass this reads 0, so the strip gets no minimum width
        // on that pass.
        int width = et_link_content.getMeasuredWidth();
        tvTxtTranslate.setMinWidth(width);
    }

    private void showFail() {
        // On failure the preview block and the recognizing hint are hidden; the URL row stays as
        // it was drawn.
        et_link_title_layout.setVisibility(GONE);
        et_link_desc_tv.setVisibility(GONE);
        et_link_divide.setVisibility(GONE);
        et_loading_divide.setVisibility(GONE);
        et_loading_tv.setVisibility(GONE);
    }
    private void renderTranslation() {
        String translation = AppCache.getCachedTranslation(message.id);
        // A null or empty cache entry hides both the separator and the text.
        if (TextUtils.isEmpty(translation)) {
            translationLine.setVisibility(GONE);
            tvTranslation.setVisibility(GONE);
        } else {
            translationLine.setVisibility(VISIBLE);
            tvTranslation.setVisibility(VISIBLE);
            tvTranslation.setText(translation);
        }
    }

    private void translateMsg(int state, String translateStr) {
        // States 0 and 1 both show the strip with the given text; any other state hides it. For
        // example, state 2 hides it even when translateStr holds text.
        if (state == 0) {
            tvTxtTranslate.setVisibility(VISIBLE);
            tvTxtTranslate.setText(translateStr);
        } else if(state == 1){
            tvTxtTranslate.setVisibility(VISIBLE);
            tvTxtTranslate.setText(translateStr);
        } else {
            // 不显示
            tvTxtTranslate.setVisibility(GONE);
        }
    }

    @Override
    protected void refreshDingUI() {
        super.refreshDingUI();

        // A ding message drops the stroke and the bottom corners; otherwise a 0.5dp stroke and 5dp
        // bottom radius are set again, so a reused view does not keep the ding style.
        if (isDingMsg()) {
            setRoundLayoutStrokeWidth(et_link_content,0);
            setRoundLayoutBottomRadius(et_link_content,0);
        } else {
            setRoundLayoutStrokeWidth(et_link_content, SizeUtils.dp2px(0.5f));
            setRoundLayoutBottomRadius(et_link_content, SizeUtils.dp2px(5));
        }
    }
}
