/*
 * Shows a dialog that cannot be cancelled and offers choices for adding group members. Its texts
 * come from LanguageUtil ids with inline defaults, and its four buttons take the theme's primary
 * color. The type given to the constructor picks the message in onCreate. Type 1 adds a
 * sub-description and makes the first two buttons visible, while every other type hides both. Each
 * of the first three buttons dismisses the dialog and reports 0, 1 or 2 to the registered
 * callback, and the fourth only dismisses.
 */
package com.zalmevel.app.web.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.web.R;

public class AddGroupMemberDialog extends Dialog {

    /**
     * Kept for the ImThemeUtils color lookups in onCreate.
     */
    private Context context;
    /**
     * Read only in onCreate, where 1 and 10 have their own branches and every other value takes
     * the default branch.
     */
    private int type;
    /**
     * Must be set before any of the first three buttons is clicked, because their handlers call it
     * directly.
     */
    private OnAddGroupMemberDialogCallback mOnAddGroupMemberDialogCallback;

    public AddGroupMemberDialog(Context context, int type) {
        super(context, R.style.ec_dialog_alert_dialog);
        // Neither the back key nor a touch outside closes the dialog, so the user leaves it
        // through the buttons.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_group_member);

        // Found only after setContentView, so these ids must exist in dialog_add_group_member.
        TextView titleTv = findViewById(R.id.title_tv);
        TextView descTv = findViewById(R.id.desc_tv);
        TextView subDescTv = findViewById(R.id.sub_desc_tv);

        TextView btn1Tv = findViewById(R.id.btn1_tv);
        TextView btn2Tv = findViewById(R.id.btn2_tv);
        TextView btn3Tv = findViewById(R.id.btn3_tv);
        TextView btn4Tv = findViewById(R.id.btn4_tv);
        btn1Tv.setTextColor(ImThemeUtils.getPrimaryColor(context));
        btn2Tv.setTextColor(ImThemeUtils.getPrimaryColor(context));
        btn3Tv.setTextColor(ImThemeUtils.getPrimaryColor(context));
        btn4Tv.setTextColor(ImThemeUtils.getPrimaryColor(context));

        // Each call passes a text id together with an inline default string.
        titleTv.setText(LanguageUtil.getTextFromId("57291","添加群成员"));
        btn1Tv.setText(LanguageUtil.getTextFromId("238712","确定添加"));
        btn2Tv.setText(LanguageUtil.getTextFromId("238713","直接添加(不再询问)"));
        btn3Tv.setText(LanguageUtil.getTextFromId("238734","复制成员建新聊"));
        btn4Tv.setText(LanguageUtil.getTextFromId("40290","取消"));

        btn1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs before the callback, so the dialog is already closing when the
                // caller reacts.
                dismiss();
                mOnAddGroupMemberDialogCallback.onClick(0);
            }
        });

        btn2Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Positions follow button order: btn1 reports 0, btn2 reports 1, btn3 reports 2,
                // and btn4 reports nothing.
                mOnAddGroupMemberDialogCallback.onClick(1);
            }
        });

        btn3Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mOnAddGroupMemberDialogCallback.onClick(2);
            }
        });

        btn4Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Example: type 1 sets the warning text, shows the bracketed sub-description, and shows
        // btn1 and btn2. Types 10 and 0 hide all three, leaving btn3 and btn4 as the layout
        // defines them.
        if (type == 1) {
            descTv.setText(LanguageUtil.getTextFromId("238731","新增群成员因含其他组织人员，本群将变成外部群聊，请确认您的操作！"));
            // The default sub-description is wrapped in full-width brackets added here, not by the
            // text id.
            subDescTv.setText("（"+LanguageUtil.getTextFromId("238732","外部群聊目前只支持基本聊天功能")+"）");
            subDescTv.setVisibility(View.VISIBLE);
            btn1Tv.setVisibility(View.VISIBLE);
            btn2Tv.setVisibility(View.VISIBLE);

        }
        else if(type==10){
            // Differs from the default branch below only in the description's text id and default
            // string.
            descTv.setText(LanguageUtil.getTextFromId("344349","群组不允许加入其他系统用户，您可以通过一键拷贝群成员进行新建跨系统群聊"));
            subDescTv.setVisibility(View.GONE);
            btn1Tv.setVisibility(View.GONE);
            btn2Tv.setVisibility(View.GONE);
        }
        else {
            descTv.setText(LanguageUtil.getTextFromId("344348","内部群被设置不允许加入其他组织用户，您可以通过一键拷贝群成员进行新建群聊"));
            subDescTv.setVisibility(View.GONE);
            btn1Tv.setVisibility(View.GONE);
            btn2Tv.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces any earlier callback, and only the latest one receives positions.
     */
    public void setOnAddGroupMemberDialogCallback(OnAddGroupMemberDialogCallback onAddGroupMemberDialogCallback) {
        mOnAddGroupMemberDialogCallback = onAddGroupMemberDialogCallback;
    }

    public interface OnAddGroupMemberDialogCallback {
        void onClick(int position);
    }
}
