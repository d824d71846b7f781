/*
 * Builds a dialog in code as a vertical column: one label per file name, the level picker below
 * them, and a cancel/confirm button row at the bottom. On confirm, the list given to the
 * constructor is passed back unchanged, together with whatever level the picker reports at that
 * moment. Cancel only closes the dialog. The listener may be set after construction, since it is
 * read only when confirm is tapped.
 */
package com.zalmevel.app.businesskit.search.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.app.businesskit.file.bean.FileInfo;
import com.zalmevel.app.businesskit.view.FileConditionSelectionView;
import com.zalmevel.app.imlib.callback.result.SecretConfigResult;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the secret level of files about to be sent: lists the files, lets the user pick a level
 * (FileConditionSelectionView, levels from the cached SecretConfigResult) and hands both back.
 */
public class FileAddConditionDialog extends Dialog {

    /** Confirmed: the files and the chosen level (null when no level was chosen). */
    public interface OnChooseFinishedListener {
        void onFinished(List<FileInfo> chooseFileInfoList, SecretConfigResult.SecretConfigData secretConfigData);
    }

    private final List<FileInfo> fileInfoList;
    private OnChooseFinishedListener onChooseFinishedListener;

    public FileAddConditionDialog(Context context, List<FileInfo> fileInfoList) {
        super(context);
        // A null list becomes an empty one, so neither the label loop nor the listener ever
        // receives null.
        this.fileInfoList = fileInfoList != null ? fileInfoList : new ArrayList<FileInfo>();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding is turned into pixels; at density 2.0 this is 32 px, and a fractional
        // result is truncated toward zero.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        for (FileInfo info : this.fileInfoList) {
            // Null entries get no label but stay in the list handed back on confirm.
            if (info != null) {
                TextView name = new TextView(context);
                name.setText(info.getFileName());
                root.addView(name);
            }
        }
        final FileConditionSelectionView selectionView = new FileConditionSelectionView(context);
        root.addView(selectionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(LanguageUtil.getTextFromId("40290", "取消"));
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(context);
        ok.setText(LanguageUtil.getTextFromId("40289", "确定"));
        // The dialog is dismissed before the listener runs; with no listener set, confirm only
        // closes the dialog, just like cancel.
        ok.setOnClickListener(v -> {
            dismiss();
            if (onChooseFinishedListener != null) {
                onChooseFinishedListener.onFinished(FileAddConditionDialog.this.fileInfoList,
                        selectionView.getCurrentSelectedSecretConfig());
            }
        });
        // Width 0 with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    public void setOnChooseFinishedListener(OnChooseFinishedListener onChooseFinishedListener) {
        this.onChooseFinishedListener = onChooseFinishedListener;
    }
}
