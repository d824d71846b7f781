/*
 * Builds in code one centred row of two single-line labels, the second ellipsized and set 6 dp
 * after the first. setData stores the ConversationPersonInfo and applies the text style configured
 * for each item at its show location. handle then subscribes to the partner's user info, and
 * render fills the labels. A label is shown only when its configuration switch is on and it has
 * text. The subscription is kept in loading, so a new handle call or detaching from the window
 * disposes of the one before.
 */
package com.zalmevel.app.imkit.widget.conversationPersonInfo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.util.log.AppLog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * The person info line of a single chat: the partner's work condition and department/position,
 * each in its configured style. {@link #handle()} loads the partner and fills the line.
 */
public class ConversationPersonInfoView extends LinearLayout {

    private final TextView tvWorkCondition;
    private final TextView tvPersonInfo;
    private ConversationPersonInfo personInfo;
    private Disposable loading;

    public ConversationPersonInfoView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        tvWorkCondition = new TextView(context);
        tvWorkCondition.setSingleLine(true);
        tvPersonInfo = new TextView(context);
        tvPersonInfo.setSingleLine(true);
        tvPersonInfo.setEllipsize(TextUtils.TruncateAt.END);
        addView(tvWorkCondition);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 6 dp gap is turned into pixels with the display density; at density 3, for example,
        // the start margin is 18 px.
        lp.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        addView(tvPersonInfo, lp);
    }

    public void setData(Activity activity, LifecycleOwner owner, ConversationPersonInfo personInfo) {
        this.personInfo = personInfo;
        apply(tvWorkCondition, personInfo.getStyle(ConversationPersonInfo.ITEM_WORK_CONDITION));
        apply(tvPersonInfo, personInfo.getStyle(ConversationPersonInfo.ITEM_PERSON_INFO));
    }

    private static void apply(TextView tv, PersonInfoStyle style) {
        // A null style leaves the label's default colour and size as they are, so an item with no
        // style configured at the show location still shows, in the theme's text style.
        if (style != null) {
            tv.setTextColor(style.getTextColor());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getTextSizeSp());
        }
    }

    /** Loads the partner and fills the line. */
    public void handle() {
        // Without setData, or with no partner user, nothing is requested and the labels keep their
        // earlier text.
        if (personInfo == null || personInfo.getUser() == null) {
            return;
        }
        // Any pending load is disposed first, so an older reply can't arrive after a newer one and
        // overwrite it.
        if (loading != null) {
            loading.dispose();
        }
        loading = UserInfoRenderTask.getInstance().renderUserInfo(personInfo.getUser())
                .subscribe(new Consumer<UserInfo>() {
                    @Override
                    public void accept(UserInfo userInfo) {
                        render(userInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failure only logs; the labels keep whatever the last successful render
                        // put in them.
                        AppLog.e("ConversationPersonInfo", "user not loaded: " + throwable.getMessage());
                    }
                });
    }

    private void render(UserInfo userInfo) {
        ImPersonInfoConfigCacheManager config = ImPersonInfoConfigCacheManager.getInstance();
        // The switches are read from ImPersonInfoConfigCacheManager at each render, so a newly
        // saved configuration applies at the next handle call. When a switch is off the item's
        // text is null, which hides its label.
        String work = config.isShowWorkCondition() ? userInfo.getWorkState() : null;
        tvWorkCondition.setText(work);
        tvWorkCondition.setVisibility(TextUtils.isEmpty(work) ? GONE : VISIBLE);
        String info = null;
        if (config.isShowPersonInfo()) {
            String team = userInfo.getTeam();
            String position = userInfo.getPosition();
            // With both parts present the text is team, " | ", position, e.g. "Sales | Manager".
            // With only one, that one is shown. With neither, position is used as it is, so an
            // empty or null position hides the label.
            if (!TextUtils.isEmpty(team) && !TextUtils.isEmpty(position)) {
                info = team + " | " + position;
            } else {
                info = !TextUtils.isEmpty(team) ? team : position;
            }
        }
        tvPersonInfo.setText(info);
        tvPersonInfo.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing here keeps a late reply from filling a view that is no longer attached;
        // loading is cleared so a later handle starts a fresh load.
        if (loading != null) {
            loading.dispose();
            loading = null;
        }
    }
}
