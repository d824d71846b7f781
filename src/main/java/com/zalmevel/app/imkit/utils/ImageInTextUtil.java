/*
 * Applies one rich-text range's stored attributes to a span range, so a received or drafted rich
 * message shows the style it was sent with. Invalid ranges are skipped silently, and a bad colour
 * is logged without stopping the other attributes.
 */
package com.zalmevel.app.imkit.utils;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;

import com.zalmevel.app.imlib.model.TxtAttri;
import com.zalmevel.app.util.log.AppLog;

/**
 * Applies the attributes of a rich-text range (bold, italic, underline, colour, size in sp) to a
 * range of a spannable.
 */
public class ImageInTextUtil {

    private ImageInTextUtil() {
    }

    public static void drawRichRangTxtSpanData(Spannable spannable, int start, int end, TxtAttri attri) {
        // A null input, a range outside the text or an empty range (start == end) adds nothing and
        // does not throw.
        if (spannable == null || attri == null || start < 0 || end > spannable.length() || start >= end) {
            return;
        }
        int flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        // Bold plus italic becomes one BOLD_ITALIC span (style 3). Utility.attributesAt tests the
        // style bits separately, so that span reads back as both b and i.
        if (attri.b && attri.i) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, flags);
        } else if (attri.b) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
        } else if (attri.i) {
            spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, flags);
        }
        if (attri.u) {
            spannable.setSpan(new UnderlineSpan(), start, end, flags);
        }
        if (!TextUtils.isEmpty(attri.c)) {
            try {
                // Either form of the colour is accepted. "336699" becomes "#336699", and
                // Utility.attributesAt writes "#336699". An unparsable value makes parseColor
                // throw, which the catch below logs.
                String color = attri.c.startsWith("#") ? attri.c : "#" + attri.c;
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, flags);
            } catch (IllegalArgumentException e) {
                AppLog.e("ImageInTextUtil", "bad colour " + attri.c);
            }
        }
        if (attri.s > 0) {
            // getSize() keeps attri.s, as the draft and the sent message read it back
            // (Utility.attributesAt); it is drawn in sp.
            spannable.setSpan(new AbsoluteSizeSpan(attri.s, true) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    // The size is converted with the sp scale. For example, 16 at density 2 and
                    // font scale 1.3 gives 16 × 2 × 1.3 = 41.6 px. The base class with dip=true
                    // would use density only and give 32 px.
                    ds.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getSize(),
                            Resources.getSystem().getDisplayMetrics()));
                }

                @Override
                public void updateMeasureState(TextPaint ds) {
                    // Measuring uses the same sp size as drawing. Otherwise line widths would be
                    // computed with the base class's smaller dip size.
                    updateDrawState(ds);
                }
            }, start, end, flags);
        }
    }
}
