/*
 * Binds each ReadStatus of a message read-receipt list into a row showing the reader's name, an
 * optional "@team" tag, an optional identity label, the read time and an avatar. convert fills the
 * views first and then hands them to setItemViewMaxWidth. That method measures the texts with each
 * view's Paint and writes explicit pixel widths, or -2 (the LayoutParams wrap-content value), so
 * that name, team and identity share the screen width minus 66dp. groupIdentityOpen is read once
 * in the constructor from the business-kit service and gates the identity label for every row.
 * isE9Msg, set through setIsE9Msg, decides whether the time is shown at all, and width_default and
 * margin_width act as fixed pixel budgets inside the width calculation.
 */
package com.zalmevel.app.imkit.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.imkit.utils.ScreenUtils;
import com.zalmevel.app.imkit.utils.Utility;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.ReadStatus;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.DateTimeUtils;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;

import java.util.List;

public class MsgReadStatusAdapter extends BaseAdapter<ReadStatus, BaseViewHolder> {
    /**
     * Width budget of 150 for the identity label and team tag; setItemViewMaxWidth converts it
     * with dp2px only in the branch where the identity label is hidden, and uses the number
     * directly as pixels in the other branches.
     */
    private int width_default = 150;
    /**
     * Starts false and changes only through setIsE9Msg; when true, each row bound afterwards hides
     * its time view.
     */
    private boolean isE9Msg = false;
    /**
     * Stays false when the service loader returns null, which keeps the identity label hidden for
     * all rows.
     */
    private boolean groupIdentityOpen;
    /**
     * 15dp converted to pixels once here and used as the gap allowance between name, team and
     * identity in the width sums.
     */
    private int margin_width;

    public MsgReadStatusAdapter(List<ReadStatus> readStatuses) {
        super(R.layout.et_list_item_msg_read_status, readStatuses);
        // Because the flag is cached here, a later change on the service is seen only by adapters
        // created afterwards.
        IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
        if (service != null) {
            groupIdentityOpen = service.isGroupIdentityOpen();
        }
        margin_width = DensityUtils.dp2px(15f);
    }

    /**
     * Only the exact string "1" turns the flag on; null, "0" or any other value turns it off, and
     * the new value applies only to rows bound after the call.
     */
    public void setIsE9Msg(String isE9) {
        if ("1".equals(isE9)) {
            isE9Msg = true;
        } else {
            isE9Msg = false;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ReadStatus item) {
        // The display name is the UserInfo name when the user is a UserInfo with a non-null name,
        // otherwise the uid; an empty name is kept as it is, since only null falls back.
        User user = item.getUser();
        UserInfo userInfo = null;
        if (user instanceof UserInfo) {
            userInfo = (UserInfo) user;
        }
        String txt = userInfo != null ? (null !=  userInfo.getName() ? userInfo.getName() : user.getUid()): user.getUid();

        TextView tv_team = helper.getView(R.id.et_tv_team_tag);
        // The tag is hidden for a null or empty team; otherwise it is shown as "@" plus the team
        // in the theme's primary colour, so a team "Sales" shows "@Sales".
        if (item == null || TextUtils.isEmpty(item.getTeam())) {
            tv_team.setVisibility(View.GONE);
        } else {
            tv_team.setVisibility(View.VISIBLE);
            tv_team.setTextColor(ImThemeUtils.getPrimaryColor(mContext));
            tv_team.setText("@" + item.getTeam());
        }
        TextView tvChatIdentity = helper.getView(R.id.tv_identity);
        // setText returns the holder, which lets the avatar ImageView be fetched in the same
        // chain.
        ImageView imgAvatar = helper.setText(R.id.et_tv_name, txt)
                .getView(R.id.et_avatar);
        // setGone(id, visible) shows the view only when visible is true, so passing false hides
        // the time for E9 messages.
        if (isE9Msg) {
            helper.setGone(R.id.et_tv_time,false);
        } else {
            // Outside E9, the time shows only when both status and time are non-zero. The stored
            // time is in seconds and is multiplied by 1000 to give milliseconds for display, and a
            // zero time leaves the text empty.
            helper.setGone(R.id.et_tv_time, !(item.status == 0||item.getTime() == 0))
                    .setText(R.id.et_tv_time, item.getTime() == 0 ? "" : DateTimeUtils.getDateTimeDisplay(
                            item.getTime() * 1000));
        }

        // Must run before setItemViewMaxWidth, which branches on whether this label ended up GONE.
        renderUserIdentityView(tvChatIdentity, item);
        // A UserInfo renders through UserInfoRenderTask. Any other User gets the default avatar
        // first and then the adapter's avatar task, so the view starts from the placeholder
        // instead of a previous item's image.
        if (userInfo != null) {
            UserInfoRenderTask.with(mContext).render(userInfo, imgAvatar, false);
        } else {
            imgAvatar.setImageResource(R.drawable.et_ic_default_avatar);
            getAvatarTask(mContext).render(user, imgAvatar);
        }

        // Called last because it measures the name text set above and reads the identity
        // visibility set by renderUserIdentityView; the widths it writes stay on the recycled
        // views until the next bind rewrites them.
        setItemViewMaxWidth(tvChatIdentity, item, tv_team, helper.getView(R.id.et_tv_name), helper.getView(R.id.et_content_layout));
    }

    /**
     * The label is shown only when the feature flag is on and the identity infos produce a
     * non-empty string; if either condition fails, it is hidden.
     */
    private void renderUserIdentityView(TextView tvChatIdentity, ReadStatus userInfo) {
        String userIdentitysString = Utility.getUserIdentitysString(userInfo.getIdentityInfos());
        if (TextUtils.isEmpty(userIdentitysString) || !groupIdentityOpen) {
            tvChatIdentity.setVisibility(View.GONE);
        } else {
            tvChatIdentity.setVisibility(View.VISIBLE);
            tvChatIdentity.setText(userIdentitysString);
        }
    }

    private void adjustTvTextSize(TextView textView, int width, String text, RelativeLayout relativeLayout) {

        float textWidth = getTvTextWidth(textView, text);
        int finLayoutWidth = relativeLayout.getLayoutParams().width;
    }

    /**
     * Measures the string with the view's own Paint, so the pixel result reflects that view's
     * current text size and typeface rather than its layout width.
     */
    private float getTvTextWidth(TextView textView, String textSize) {

        Paint paint = textView.getPaint();
        return paint.measureText(textSize);
    }

    private void setItemViewMaxWidth(TextView chatIdentity, ReadStatus readStatus, TextView tvTeam, TextView tvName, RelativeLayout contentLayout) {

        // Total width for name, team and identity is the screen width minus 66dp; for example, a
        // 1080px screen at density 3 gives 1080 - 198 = 882px.
        int maxWidth = ScreenUtils.getScreenWidth() - DensityUtils.dp2px(66);

        // Natural width of the name as already set by convert; later branches compare it against
        // maxWidth.
        float finalNameTextWidth = getTvTextWidth(tvName, tvName.getText().toString());

        // Identity label hidden, so only the name and the team tag compete for space.
        if (chatIdentity != null && chatIdentity.getVisibility() == View.GONE) {

            //群聊名称过长，群身份位空，省略群名称
            if (readStatus != null && !TextUtils.isEmpty(readStatus.getTeam())) {
                float finalTeamTextWidth = getTvTextWidth(tvTeam, readStatus.getTeam());
                // Shrinks only when the two natural widths together overflow, and the wider one
                // gives up space. Example with maxWidth 882: name 700 and team 300 sum to 1000.
                // The name is wider, so the team stays 300 (it is under dp2px(150) = 450 at
                // density 3) and the name gets 882 - 300 = 582.
                if (finalNameTextWidth + finalTeamTextWidth > maxWidth) {
                    if (finalNameTextWidth >= finalTeamTextWidth) {
                        if (finalTeamTextWidth > DensityUtils.dp2px(width_default)) {
                            finalTeamTextWidth = DensityUtils.dp2px(width_default);
                        }
                        float finalNameTextWidthTem = maxWidth - finalTeamTextWidth;
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                        lp.width = (int) finalNameTextWidthTem;
                        tvName.setLayoutParams(lp);

                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                        llp.width = (int) finalTeamTextWidth;
                        tvTeam.setLayoutParams(llp);
                    } else {
                        // Team wider than name: the name keeps its natural width and the team
                        // takes whatever remains of maxWidth.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                        lp.width = (int) finalNameTextWidth;
                        tvName.setLayoutParams(lp);
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                        llp.width = (int) ((maxWidth - finalNameTextWidth));
                        tvTeam.setLayoutParams(llp);
                    }
                } else {
                    // Both fit, so both revert to wrap content, clearing widths left by an earlier
                    // bind of this row.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                    lp.width = -2;
                    tvName.setLayoutParams(lp);

                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                    llp.width = -2;
                    tvTeam.setLayoutParams(llp);
                }
            } else {
                //群聊名称过长，群身份号空
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                // Without a team, only the name width is reset to wrap content; the team view was
                // already hidden by convert.
                lp.width = -2;
                tvName.setLayoutParams(lp);
            }
        } else {
            //群聊名称过长，群身份不为空
            int finalChatIdentityTextWidth = (int) getTvTextWidth(chatIdentity, chatIdentity.getText().toString());
            // The name alone fills maxWidth, so the name is squeezed to leave room for the label
            // and tag, and the method then returns.
            if (finalNameTextWidth >= maxWidth) {
                //名称很长
                if (readStatus != null && !TextUtils.isEmpty(readStatus.getTeam())) {

                    int finalTeamTextWidth = (int) getTvTextWidth(tvTeam, readStatus.getTeam());

                    // Both identity and team-plus-margin reach width_default. The identity gets
                    // width_default, the team width_default - margin_width, and the name the rest;
                    // with maxWidth 882 and margin 45 that is identity 150, team 105 and name 882
                    // - 150 - 105 - 45 = 582.
                    if (finalChatIdentityTextWidth >= width_default && (finalTeamTextWidth + margin_width) >= width_default) {
                        //群身份足够，群身份=width_default  群身份+群标 充满位置
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                        llp.width = width_default;
                        chatIdentity.setLayoutParams(llp);

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                        lp.width = maxWidth - width_default - (width_default - margin_width) - margin_width;
                        tvName.setLayoutParams(lp);


                        LinearLayout.LayoutParams llpTeam = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                        llpTeam.width = width_default - margin_width;
                        tvTeam.setLayoutParams(llpTeam);
                    } else if ((finalTeamTextWidth + margin_width) >= width_default || finalChatIdentityTextWidth >= width_default) {
                        // The identity is the large one: it is capped at width_default, while the
                        // team keeps its measured width and the name gets maxWidth minus both and
                        // the margin.
                        if ((finalTeamTextWidth + margin_width) < width_default) {
                            //群身份足够，群身份>width_default  群标位空
                            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                            llp.width = width_default;
                            chatIdentity.setLayoutParams(llp);


                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                            lp.width = maxWidth - width_default - finalTeamTextWidth - margin_width;
                            tvName.setLayoutParams(lp);

                            //群身份留白
                            LinearLayout.LayoutParams llpTeam = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                            llpTeam.width = finalTeamTextWidth;
                            tvTeam.setLayoutParams(llpTeam);
                        } else {
                            //群身份不足够，群身份<width_default  群标=width_default
                            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                            // The identity is narrower than width_default, so it keeps its
                            // measured width and the team is capped at width_default -
                            // margin_width.
                            llp.width = finalChatIdentityTextWidth;
                            chatIdentity.setLayoutParams(llp);


                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                            lp.width = maxWidth - finalChatIdentityTextWidth - width_default - margin_width;
                            tvName.setLayoutParams(lp);

                            //群身份留白
                            LinearLayout.LayoutParams llpTeam = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                            llpTeam.width = width_default - margin_width;
                            tvTeam.setLayoutParams(llpTeam);
                        }

                    } else {
                        //群身份不足够，群身份<width_default  群标<width_default
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                        // Neither reaches the budget, so both keep their measured widths and the
                        // name takes maxWidth minus both and the margin.
                        llp.width = finalChatIdentityTextWidth;
                        chatIdentity.setLayoutParams(llp);


                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                        lp.width = maxWidth - finalChatIdentityTextWidth - finalTeamTextWidth - margin_width;
                        tvName.setLayoutParams(lp);

                        //群身份留白
                        LinearLayout.LayoutParams llpTeam = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                        llpTeam.width = finalTeamTextWidth;
                        tvTeam.setLayoutParams(llpTeam);
                    }

                } else {
                    //群聊名称过长，群身份不为空，群身份号空
                    if (finalChatIdentityTextWidth >= width_default) {
                        //群身份足够，群身份=width_default  群身份充满位置
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                        // Without a team, the identity is capped at width_default and the name
                        // gets maxWidth minus that cap, with no margin subtracted.
                        llp.width = width_default;
                        chatIdentity.setLayoutParams(llp);

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                        lp.width = maxWidth - width_default;
                        tvName.setLayoutParams(lp);
                    } else {
                        //群身份不足够，群身份<width_default  群身份充满里位置
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                        // A narrow identity keeps its measured width and the name gets the rest of
                        // maxWidth.
                        llp.width = finalChatIdentityTextWidth;
                        chatIdentity.setLayoutParams(llp);


                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                        lp.width = maxWidth - finalChatIdentityTextWidth;
                        tvName.setLayoutParams(lp);
                    }
                }
                // Returning skips the short-name layout below, which would otherwise overwrite
                // these widths.
                return;
            }

            //名称还短
            float leftWidth = maxWidth - finalNameTextWidth;
            // leftWidth is the space left beside the name at its natural width; with a team tag,
            // the branches below split it between team and identity.
            if (readStatus != null && !TextUtils.isEmpty(readStatus.getTeam())) {
                int finalTeamTextWidth = (int) getTvTextWidth(tvTeam, readStatus.getTeam());

                // The team alone needs at least the leftover. The name keeps its natural width,
                // and the identity gets width_default when its text is at least that wide, or its
                // own width otherwise. The team gets the remainder after name, identity and
                // margin.
                if (finalTeamTextWidth >= leftWidth) {
                    if (finalChatIdentityTextWidth >= width_default) {
                        //群身份足够，群标填充位置 群身份足够,群身份充满位置留白
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                        llp.width = width_default;
                        chatIdentity.setLayoutParams(llp);

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                        lp.width = (int) finalNameTextWidth;
                        tvName.setLayoutParams(lp);
                        //群身份留白
                        LinearLayout.LayoutParams llpTeam = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                        llpTeam.width = (int) (maxWidth - finalNameTextWidth - width_default - margin_width);
                        tvTeam.setLayoutParams(llpTeam);
                    } else {
                        //群身份不足够，群标填充位置 群身份充满里位置
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                        llp.width = finalChatIdentityTextWidth;
                        chatIdentity.setLayoutParams(llp);


                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                        lp.width = (int) finalNameTextWidth;
                        tvName.setLayoutParams(lp);
                        //群身份留白
                        LinearLayout.LayoutParams llpTeam = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                        llpTeam.width = (int) (maxWidth - finalNameTextWidth - finalChatIdentityTextWidth - margin_width);
                        tvTeam.setLayoutParams(llpTeam);
                    }
                } else {
                    // From here the team is narrower than the leftover, so the name keeps its
                    // measured width in every sub-case.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                    lp.width = (int) finalNameTextWidth;
                    tvName.setLayoutParams(lp);

                    // Both labels plus the margin fit in the leftover.
                    if (leftWidth >= finalChatIdentityTextWidth + finalTeamTextWidth + margin_width) {
                        // Team narrower than both name and identity: the team wraps, and the
                        // identity wraps if it still fits beside the team, otherwise it gets
                        // leftWidth minus the team width.
                        if (finalTeamTextWidth < finalNameTextWidth && finalTeamTextWidth < finalChatIdentityTextWidth) {
                            //群标小于群身份，群标填充位置 群身份填充剩余位置
                            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                            llp.width = -2;
                            tvTeam.setLayoutParams(llp);


                            LinearLayout.LayoutParams llpChat = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                            if ((leftWidth - finalTeamTextWidth) >= finalChatIdentityTextWidth) {
                                llpChat.width = -2;
                            } else {
                                llpChat.width = (int) (leftWidth - finalTeamTextWidth);
                            }
                            chatIdentity.setLayoutParams(llpChat);
                        } else {
                            //群标大于群身份，群身份填充位置 群标填充剩余位置
                            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                            // Otherwise both labels keep their measured widths, set as explicit
                            // values.
                            llp.width = finalChatIdentityTextWidth;
                            chatIdentity.setLayoutParams(llp);


                            LinearLayout.LayoutParams llpTeam = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                            llpTeam.width = finalTeamTextWidth;
                            tvTeam.setLayoutParams(llpTeam);
                        }

                    } else if (leftWidth <= finalChatIdentityTextWidth && leftWidth <= finalTeamTextWidth + margin_width) {

                        // The leftover is no wider than the identity and no wider than team plus
                        // margin, so the identity is set to width_default and the team gets
                        // leftWidth - width_default - margin_width.
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                        llp.width = width_default;
                        chatIdentity.setLayoutParams(llp);


                        LinearLayout.LayoutParams llpName = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                        llpName.width = (int) leftWidth - width_default - margin_width;
                        tvTeam.setLayoutParams(llpName);
                    } else if (leftWidth <= finalChatIdentityTextWidth) {

                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                        llp.width = (int) (leftWidth - finalTeamTextWidth - margin_width);
                        chatIdentity.setLayoutParams(llp);


                        LinearLayout.LayoutParams llpName = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                        llpName.width = finalTeamTextWidth;
                        tvTeam.setLayoutParams(llpName);
                    } else if (leftWidth <= (finalTeamTextWidth + margin_width)) {

                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                        llp.width = finalChatIdentityTextWidth;
                        chatIdentity.setLayoutParams(llp);


                        LinearLayout.LayoutParams llpName = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                        llpName.width = (int) (leftWidth - finalChatIdentityTextWidth - margin_width);
                        tvTeam.setLayoutParams(llpName);
                    } else {

                        // Each fits alone but not together, so the identity yields and gets
                        // leftWidth minus team and margin.
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                        llp.width = (int) (leftWidth - finalTeamTextWidth - margin_width);
                        chatIdentity.setLayoutParams(llp);


                        LinearLayout.LayoutParams llpName = (LinearLayout.LayoutParams) tvTeam.getLayoutParams();
                        llpName.width = finalTeamTextWidth;
                        tvTeam.setLayoutParams(llpName);
                    }
                }
            } else {
                // No team tag. When name and identity fit, the name wraps, and the identity also
                // wraps unless adding the margin pushes the sum past maxWidth; in that case it is
                // held to leftWidth - margin_width.
                if (finalNameTextWidth + finalChatIdentityTextWidth <= maxWidth) {
                    if ((finalNameTextWidth + finalChatIdentityTextWidth) + margin_width > maxWidth) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                        lp.width = (int) (leftWidth - margin_width);
                        chatIdentity.setLayoutParams(lp);

                        RelativeLayout.LayoutParams llpName = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                        llpName.width = -2;
                        tvName.setLayoutParams(llpName);
                    } else {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                        lp.width = -2;
                        chatIdentity.setLayoutParams(lp);

                        RelativeLayout.LayoutParams llpName = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                        llpName.width = -2;
                        tvName.setLayoutParams(llpName);
                    }
                } else if (finalNameTextWidth > finalChatIdentityTextWidth) {

                    // Overflow with the name wider. An identity of at least width_default is
                    // capped there when name plus the cap reaches maxWidth, and the name gets
                    // maxWidth - width_default - margin_width. Otherwise the identity takes the
                    // whole leftover (width_default + leftWidth - width_default) and the name
                    // wraps.
                    if (finalChatIdentityTextWidth >= width_default) {
                        if ((finalNameTextWidth + width_default) >= maxWidth) {

                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                            lp.width = width_default;
                            chatIdentity.setLayoutParams(lp);


                            RelativeLayout.LayoutParams llpName = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                            llpName.width = maxWidth - width_default - margin_width;
                            tvName.setLayoutParams(llpName);
                        } else {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                            lp.width = width_default + (int) (leftWidth - width_default);
                            chatIdentity.setLayoutParams(lp);

                            RelativeLayout.LayoutParams llpName = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                            llpName.width = -2;
                            tvName.setLayoutParams(llpName);
                        }
                    } else {
                        // A narrow identity wraps, and the name gives up the identity width plus
                        // the margin.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                        lp.width = -2;
                        chatIdentity.setLayoutParams(lp);

                        RelativeLayout.LayoutParams llpName = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                        llpName.width = maxWidth - finalChatIdentityTextWidth - margin_width;
                        tvName.setLayoutParams(llpName);
                    }
                } else {
                    // Identity at least as wide as the name: the name wraps and the identity is
                    // limited to the leftover minus the margin.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) chatIdentity.getLayoutParams();
                    lp.width = (int) (leftWidth - margin_width);
                    chatIdentity.setLayoutParams(lp);


                    RelativeLayout.LayoutParams llpName = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
                    llpName.width = -2;
                    tvName.setLayoutParams(llpName);
                }
            }
        }
    }
}
