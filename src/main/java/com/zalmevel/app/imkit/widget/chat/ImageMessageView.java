package com.zalmevel.app.imkit.widget.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.network.glide.GlideApp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import java.io.File;

/**
 * Chat bubble of a picture: the picture at the size the message gives (scaled into the bubble's
 * box), from the local file while it is the sender's own copy, else from the file server. A tap
 * opens it in the viewer among the chat's pictures.
 */
public class ImageMessageView extends AbstractMessageView {

    private static final int MAX_SIDE_DP = 160;
    private static final int MIN_SIDE_DP = 60;

    private ImageView ivImage;

    public ImageMessageView(Context context, boolean isMyMsg) {
        super(context, isMyMsg);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        ivImage = findViewById(R.id.et_img_content);
        ivImage.setVisibility(VISIBLE);
        ivImage.setOnClickListener(v -> {
            if (touchable && mListener != null && message != null) {
                mListener.onImageClick(v, message);
            }
        });
    }

    @Override
    View getContentView() {
        return ivImage;
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
        int max = DensityUtils.dp2px(MAX_SIDE_DP);
        int w = message.imgWidth > 0 ? message.imgWidth : max;
        int h = message.imgHeight > 0 ? message.imgHeight : max;
        float scale = Math.min(1f, (float) max / Math.max(w, h));
        lp.width = Math.max(DensityUtils.dp2px(MIN_SIDE_DP), Math.round(w * scale));
        lp.height = Math.max(DensityUtils.dp2px(MIN_SIDE_DP), Math.round(h * scale));
        ivImage.setLayoutParams(lp);
        load(ivImage, message);
    }

    /**
     * Loads the message's picture into the view: from the local file while it is the sender's own copy, else from
     * the file server (the viewer's grid loads its thumbnails so too).
     */
    public static void load(ImageView view, UIMessage message) {
        Object source;
        if (!TextUtils.isEmpty(message.file) && new File(message.file).exists()) {
            source = new File(message.file);
        } else {
            source = NewAPIConst.parseRequestTargetUrl(
                    NewAPIConst.getPhotoUrl(message.fileId, WeaverIMClient.getParamsFromMsg(message)), message.weaOaId);
        }
        GlideApp.with(view).load(source).error(R.drawable.et_ic_failure_image).into(view);
    }
}
