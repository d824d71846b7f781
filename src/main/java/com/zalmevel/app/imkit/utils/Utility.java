/*
 * Converts edited rich text into the message's list of ranges. reqRichTxtDatas collects every
 * boundary of image and style spans into sorted cut points. Each gap between cuts then becomes one
 * image range or one text range, built as JSON and turned into FullRichTxt through Gson. Because
 * each style span starts and ends on a cut, every span either covers a whole range or misses it.
 * attributesAt reads back the attributes that ImageInTextUtil applied. Screen metrics and
 * identity-name joining are independent helpers.
 */
package com.zalmevel.app.imkit.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmevel.app.imkit.richText.spans.ImageSpan;
import com.zalmevel.app.imlib.callback.result.IdentityItem;
import com.zalmevel.app.imlib.domain.AtTarget;
import com.zalmevel.app.imlib.model.FullRichTxt;
import com.zalmevel.app.imlib.model.TxtAttri;
import com.zalmevel.app.util.cache.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Screen metrics, identity labels and conversion of edited rich text into the message structure.
 */
public class Utility {

    private Utility() {
    }

    /**
     * These are the context's display metrics, which can be smaller than ScreenUtils' physical
     * size.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** The names of a user's identities joined with "、"; "" when there are none. */
    public static String getUserIdentitysString(List<IdentityItem> identityItems) {
        if (identityItems == null || identityItems.isEmpty()) {
            return "";
        }
        Gson gson = GsonUtil.getGson();
        StringBuilder sb = new StringBuilder();
        for (IdentityItem item : identityItems) {
            if (item == null) {
                continue;
            }
            // The name is read from the serialized JSON key "name", not from a field.
            JsonElement tree = gson.toJsonTree(item);
            if (!tree.isJsonObject()) {
                continue;
            }
            JsonElement name = tree.getAsJsonObject().get("name");
            // Null items and empty names are skipped, and the separator only goes between names.
            // For example, ["A", null, "", "B"] gives A、B.
            if (name != null && !name.isJsonNull() && !TextUtils.isEmpty(name.getAsString())) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(name.getAsString());
            }
        }
        return sb.toString();
    }

    /**
     * Splits edited rich text into the message's ranges: every image span becomes an image range
     * (local path + uploaded media id), the text between images becomes text ranges, cut wherever
     * the style (bold, italic, underline, colour, size) changes. The @-mentions stay in the text as
     * "@name " and are sent separately with the at-target list.
     */
    public static List<FullRichTxt> reqRichTxtDatas(Spannable spannable, List<AtTarget> atTargetList) {
        List<FullRichTxt> result = new ArrayList<>();
        if (spannable == null || spannable.length() == 0) {
            return result;
        }
        Gson gson = GsonUtil.getGson();
        int length = spannable.length();
        // The TreeSet sorts the cuts and drops duplicates, so spans that share a boundary add only
        // one cut.
        TreeSet<Integer> cuts = new TreeSet<>();
        cuts.add(0);
        cuts.add(length);
        // Only image, style, underline, colour and size spans cut the text. Other spans, such as
        // @-mention spans, do not split it.
        for (Object span : spannable.getSpans(0, length, Object.class)) {
            if (span instanceof ImageSpan || span instanceof StyleSpan || span instanceof UnderlineSpan
                    || span instanceof ForegroundColorSpan || span instanceof AbsoluteSizeSpan) {
                cuts.add(spannable.getSpanStart(span));
                cuts.add(spannable.getSpanEnd(span));
            }
        }
        Integer previous = null;
        // Consecutive cuts become ranges. For example, "abXcd" with bold on 0–2 and an image on
        // 2–3 gives cuts {0,2,3,5} and the ranges [0,2) bold text, [2,3) image and [3,5) plain
        // text.
        for (Integer cut : cuts) {
            if (previous != null && cut > previous) {
                appendRange(result, gson, spannable, previous, cut);
            }
            previous = cut;
        }
        return result;
    }

    /**
     * A range is an image only when one image span covers all of it; otherwise it is text. The
     * JSON keys must match FullRichTxt's serialized names for fromJson to fill it.
     */
    private static void appendRange(List<FullRichTxt> result, Gson gson, Spannable spannable, int start, int end) {
        ImageSpan[] images = spannable.getSpans(start, end, ImageSpan.class);
        ImageSpan image = null;
        for (ImageSpan span : images) {
            if (spannable.getSpanStart(span) <= start && spannable.getSpanEnd(span) >= end) {
                image = span;
                break;
            }
        }
        JsonObject range = new JsonObject();
        if (image != null) {
            JsonObject rImg = new JsonObject();
            rImg.addProperty("path", image.getFilePath());
            rImg.addProperty("mediaid", image.getMediaId());
            range.add("rImg", rImg);
        } else {
            String text = spannable.subSequence(start, end).toString();
            JsonObject rTxt = new JsonObject();
            rTxt.addProperty("txt", text);
            // A plain range gets no "attri" key at all, rather than an object with all attributes
            // false.
            TxtAttri attri = attributesAt(spannable, start, end);
            if (attri != null) {
                rTxt.add("attri", gson.toJsonTree(attri));
            }
            range.add("rTxt", rTxt);
        }
        result.add(gson.fromJson(range, FullRichTxt.class));
    }

    /**
     * getSpans can also return spans that only touch the range at an edge, so covers keeps just
     * the spans over the whole range. Style bits from several spans are combined with OR. For
     * colour and size, the last covering span in getSpans order wins.
     */
    private static TxtAttri attributesAt(Spannable spannable, int start, int end) {
        TxtAttri attri = new TxtAttri();
        boolean styled = false;
        for (StyleSpan span : spannable.getSpans(start, end, StyleSpan.class)) {
            if (covers(spannable, span, start, end)) {
                int style = span.getStyle();
                attri.b |= (style & Typeface.BOLD) != 0;
                attri.i |= (style & Typeface.ITALIC) != 0;
                styled = true;
            }
        }
        for (UnderlineSpan span : spannable.getSpans(start, end, UnderlineSpan.class)) {
            if (covers(spannable, span, start, end)) {
                attri.u = true;
                styled = true;
            }
        }
        for (ForegroundColorSpan span : spannable.getSpans(start, end, ForegroundColorSpan.class)) {
            if (covers(spannable, span, start, end)) {
                // The alpha byte is dropped. 0xFF336699 becomes "#336699", which ImageInTextUtil
                // parses back.
                attri.c = String.format("#%06X", 0xFFFFFF & span.getForegroundColor());
                styled = true;
            }
        }
        for (AbsoluteSizeSpan span : spannable.getSpans(start, end, AbsoluteSizeSpan.class)) {
            if (covers(spannable, span, start, end)) {
                // The raw span size is stored. ImageInTextUtil draws that same number in sp.
                attri.s = span.getSize();
                styled = true;
            }
        }
        // With no covering style span, null is returned, so the caller omits "attri".
        return styled ? attri : null;
    }

    private static boolean covers(Spannable spannable, Object span, int start, int end) {
        return spannable.getSpanStart(span) <= start && spannable.getSpanEnd(span) >= end;
    }
}
