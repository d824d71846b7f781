/*
 * Fills a link message bubble in two independent steps. renderLinkUrl makes the raw text clickable
 * through RenderUtils and wires a copy button. renderLinkInfo reads title, description and picture
 * from the preview object and shows or hides each view. Callers pass the views of one bubble; no
 * state is kept between calls.
 */
package com.zalmevel.app.imkit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmevel.app.imlib.model.LinkInfo;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.StringUtil;

/**
 * Fills the parts of a link bubble: the address with its copy button, and the page preview.
 */
public class LinkMsgUtil {

    private LinkMsgUtil() {
    }

    /** Shows the link text as clickable links; the copy icon copies the whole text. */
    public static void renderLinkUrl(final Context context, final String content, TextView linkTv, ImageView copyImg) {
        // Linkify spans only react to taps when the TextView has LinkMovementMethod set on the
        // next line.
        linkTv.setText(RenderUtils.renderReadableUrlOrEmailOrPhone(context, content));
        linkTv.setMovementMethod(LinkMovementMethod.getInstance());
        if (copyImg != null) {
            copyImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole content is copied, not only the link under the finger. Empty
                    // content does nothing, and the toast appears only when the copy reports
                    // success.
                    if (!TextUtils.isEmpty(content) && StringUtil.copyToClipboard(context, content)) {
                        AppToast.toastShort(LanguageUtil.getTextFromId("260027", "已复制"));
                    }
                }
            });
        }
    }

    /**
     * Shows the page preview (title, description, picture) when the server sent one; otherwise the
     * preview part and its divider are hidden.
     */
    public static void renderLinkInfo(Context context, LinkInfo linkInfo, LinearLayout titleLayout, TextView titleTv,
                                      ImageView img, TextView descTv, View divide) {
        String title = null;
        String desc = null;
        String image = null;
        if (linkInfo != null) {
            // LinkInfo goes through Gson's JSON tree, so values are read by their serialized names
            // "title", "description" and "image" rather than through the class's fields.
            JsonElement tree = GsonUtil.getGson().toJsonTree(linkInfo);
            if (tree.isJsonObject()) {
                JsonObject object = tree.getAsJsonObject();
                title = string(object, "title");
                desc = string(object, "description");
                image = string(object, "image");
            }
        }
        // If both title and description are empty, the whole preview and its divider are hidden,
        // even when an image address is present.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc)) {
            titleLayout.setVisibility(View.GONE);
            divide.setVisibility(View.GONE);
            return;
        }
        titleLayout.setVisibility(View.VISIBLE);
        divide.setVisibility(View.VISIBLE);
        titleTv.setText(title);
        // With one text missing, only that view is hidden. For example, a title with no
        // description shows the title alone.
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        descTv.setText(desc);
        descTv.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(image)) {
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
            // Glide loads the image address asynchronously into the view.
            Glide.with(context).load(image).into(img);
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement e = object.get(key);
        // An absent key or a JSON null both give null, which the TextUtils.isEmpty checks above
        // treat like an empty string.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
