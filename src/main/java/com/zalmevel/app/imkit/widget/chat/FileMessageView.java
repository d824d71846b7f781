/*
 * Shows a file message as a white rounded bubble holding an icon picked from the file's name, the
 * name itself and its readable size. init looks up the views once and sends taps to the shared
 * message listener. refreshUI fills them on each bind, so it needs init to have run and a non-null
 * message.
 */
package com.zalmevel.app.imkit.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.roundview.RoundLinearLayout;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imlib.utils.ResourcesUtils;
import com.zalmevel.app.util.utils.FileSizeUtils;

/** Chat bubble of a file: its type icon, name and size. A tap opens (or downloads) the file. */
public class FileMessageView extends AbstractMessageView {

    private RoundLinearLayout fileContent;
    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvSize;

    public FileMessageView(Context context, boolean isMyMsg) {
        super(context, isMyMsg);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        fileContent = findViewById(R.id.et_file_content);
        ivIcon = findViewById(R.id.et_file_icon);
        tvName = findViewById(R.id.et_tv_file_name);
        tvSize = findViewById(R.id.et_tv_file_size);
        fileContent.setVisibility(VISIBLE);
        setRoundLayoutBackgroundColor(fileContent, Color.WHITE);
        // The tap does nothing until both a listener and a bound message exist, so a bubble tapped
        // before binding is ignored.
        fileContent.setOnClickListener(v -> {
            if (mListener != null && message != null) {
                mListener.onMessageClick(v, message);
            }
        });
    }

    @Override
    View getContentView() {
        return fileContent;
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        tvName.setText(message.entityName);
        // FileSizeUtils turns the byte count into text with a unit; the icon beneath is chosen by
        // ResourcesUtils from entityName alone, not from the file's content.
        tvSize.setText(FileSizeUtils.FormetFileSize(message.fileLength));
        ivIcon.setImageResource(ResourcesUtils.getFileIconByName(message.entityName));
    }
}
