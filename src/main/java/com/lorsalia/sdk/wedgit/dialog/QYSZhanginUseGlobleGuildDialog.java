/*
 * Fills a guide dialog with sections chosen by the type argument. Each section is inflated from
 * one item layout and has a title and two numbered tips. Type 4 shows only the handle section,
 * type 5 the normal and across sections, and any other type those two plus remote. The confirm
 * button dismisses; Back or a touch outside also closes it, and it is wider than the default.
 */
package com.lorsalia.sdk.wedgit.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseDialog;

/**
 * All the ways a guided seal can be used, one after another: Zhangin (type 1) normal, across and
 * remote; the Zhangin handle (4); HuiLang (5) normal and across.
 */
public class QYSZhanginUseGlobleGuildDialog extends BaseDialog {

    /**
     * The type is kept in the arguments, so it survives re-creation of the dialog.
     */
    public static QYSZhanginUseGlobleGuildDialog newInstance(int type) {
        QYSZhanginUseGlobleGuildDialog dialog = new QYSZhanginUseGlobleGuildDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected QYSDialogOptions getDialogOptions() {
        QYSDialogOptions options = QYSDialogOptions.defaultOptions();
        options.cancelable = true;
        options.canceledOnTouchOutside = true;
        options.widthPercent = 0.9f;
        return options;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qys_dialog_globle_guild;
    }

    @Override
    protected void initViews() {
        // Missing arguments or a missing key fall back to 1, which takes the default branch.
        int type = getArguments() == null ? 1 : getArguments().getInt("type", 1);
        LinearLayout holder = rootView.findViewById(R.id.ll_globle_guild_holder);
        switch (type) {
            case 4:
                addSection(holder, R.string.zhangin_dialog_guild_title_handle,
                        R.string.zhangin_dialog_guild_handle_tip1, R.string.zhangin_dialog_guild_handle_tip2);
                break;
            case 5:
                addNormalAndAcross(holder);
                break;
            // Every type other than 4 and 5, such as 1, ends up here.
            default:
                addNormalAndAcross(holder);
                addSection(holder, R.string.zhangin_dialog_guild_title_remote,
                        R.string.zhangin_dialog_guild_remote_tip1, R.string.zhangin_dialog_guild_remote_tip2);
                break;
        }
        rootView.findViewById(R.id.tv_globle_guild_confirm).setOnClickListener(v -> dismissAllowingStateLoss());
    }

    private void addNormalAndAcross(LinearLayout holder) {
        addSection(holder, R.string.zhangin_dialog_guild_title_normal,
                R.string.zhangin_dialog_guild_normal_tip1, R.string.zhangin_dialog_guild_normal_tip2);
        addSection(holder, R.string.zhangin_dialog_guild_title_across,
                R.string.zhangin_dialog_guild_across_tip1, R.string.zhangin_dialog_guild_across_tip2);
    }

    private void addSection(LinearLayout holder, int title, int tip1, int tip2) {
        // The holder supplies the layout parameters, but attachToRoot is false, so the addView
        // below attaches the section exactly once.
        View section = LayoutInflater.from(getContext()).inflate(R.layout.qys_item_globle_guild, holder, false);
        ((TextView) section.findViewById(R.id.tv_globle_guild_title)).setText(title);
        ((TextView) section.findViewById(R.id.tv_globle_guild_tip)).setText(
                "1. " + getString(tip1) + "\n2. " + getString(tip2));
        holder.addView(section);
    }
}
