/*
 * Holds the views of a top bar's title area and lets callers reach the title and sub title views,
 * set the sub title row's visibility, and show or hide the two icons beside the title.
 */
package com.zalmevel.app.basekit.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The title block of a {@link TopBar}: title, sub title and the chat icons beside the title.
 */
public class TopBarHelper {

    private final TextView titleView;
    private final TextView subTitleView;
    private final View subTitleLayout;
    private final ImageView secretView;
    private final ImageView videoMeetingView;

    /**
     * Package-private, so only this package builds it; the setters use their views without null
     * checks, so those must be non-null.
     */
    TopBarHelper(TextView titleView, TextView subTitleView, View subTitleLayout, ImageView secretView,
                 ImageView videoMeetingView) {
        this.titleView = titleView;
        this.subTitleView = subTitleView;
        this.subTitleLayout = subTitleLayout;
        this.secretView = secretView;
        this.videoMeetingView = videoMeetingView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubTitleView() {
        return subTitleView;
    }

    public void setSubTitleLayoutVisible(int visibility) {
        subTitleLayout.setVisibility(visibility);
    }

    /**
     * Setting an icon also makes it visible, so this undoes setChatSecretViewGone; the meeting
     * icon works the same way.
     */
    public void setChatSecretViewDrawable(int resId) {
        secretView.setImageResource(resId);
        secretView.setVisibility(View.VISIBLE);
    }

    public void setChatSecretViewGone() {
        secretView.setVisibility(View.GONE);
    }

    public void setChatVideoMeetingViewDrawable(int resId) {
        videoMeetingView.setImageResource(resId);
        videoMeetingView.setVisibility(View.VISIBLE);
    }

    public void setVideoMeetingViewGone() {
        videoMeetingView.setVisibility(View.GONE);
    }
}
