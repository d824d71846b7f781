/*
 * Renders a small markdown subset into a SpannableStringBuilder in two passes. First, each line is
 * copied, and lines starting with one to six '#' plus a space become bold, resized headings
 * without their markers. Then bold, code and italic patterns are applied in turn over the whole
 * text. Each match's markers are cut out and its inner text is spanned.
 */
package com.zalmevel.app.imkit.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders the markdown subset of markdown messages: "# " headings, **bold**, *italic* and `code`.
 */
public class MyMarkDown {

    private static final Pattern BOLD = Pattern.compile("\\*\\*(.+?)\\*\\*");
    /**
     * This matches only single asterisks that have no asterisk on either side, so a "**" pair is
     * never taken for italic.
     */
    private static final Pattern ITALIC = Pattern.compile("(?<!\\*)\\*(?!\\*)(.+?)(?<!\\*)\\*(?!\\*)");
    private static final Pattern CODE = Pattern.compile("`([^`]+)`");

    public CharSequence render(String markdown) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        if (markdown == null) {
            return out;
        }
        // The limit -1 keeps trailing empty strings. "a\n" splits into ["a", ""], and the final
        // newline is kept in the output.
        String[] lines = markdown.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int level = 0;
            while (level < line.length() && level < 6 && line.charAt(level) == '#') {
                level++;
            }
            int start = out.length();
            // A heading needs a space after the hashes. "#tag" stays plain text. Seven hashes stop
            // the count at 6, the seventh char is '#', so the line stays plain.
            if (level > 0 && line.length() > level && line.charAt(level) == ' ') {
                out.append(line.substring(level + 1));
                out.setSpan(new StyleSpan(Typeface.BOLD), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The size falls with depth. Level 1 is 1.4×, level 3 is 1.2× and level 6 is 0.9×.
                out.setSpan(new RelativeSizeSpan(1.5f - level * 0.1f), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                out.append(line);
            }
            if (i < lines.length - 1) {
                out.append('\n');
            }
        }
        // Bold runs before italic, so the "**" markers are already removed when the
        // single-asterisk pattern runs.
        applyInline(out, BOLD, new StyleSpan(Typeface.BOLD));
        applyInline(out, CODE, new TypefaceSpan("monospace"));
        applyInline(out, ITALIC, new StyleSpan(Typeface.ITALIC));
        return out;
    }

    /**
     * Each whole match is replaced by its group 1. For example, "a **b** c" matches 2–7 with group
     * 4–5, becomes "a b c", and gets the span on 2–3. Spans from earlier passes move with the
     * replaced text.
     */
    private static void applyInline(SpannableStringBuilder text, Pattern pattern, Object spanPrototype) {
        // Matches are collected on a snapshot and applied from the end, so earlier offsets stay valid.
        Matcher matcher = pattern.matcher(text.toString());
        java.util.List<int[]> matches = new java.util.ArrayList<>();
        while (matcher.find()) {
            matches.add(new int[]{matcher.start(), matcher.end(), matcher.start(1), matcher.end(1)});
        }
        for (int i = matches.size() - 1; i >= 0; i--) {
            int[] m = matches.get(i);
            CharSequence inner = text.subSequence(m[2], m[3]);
            text.replace(m[0], m[1], inner);
            text.setSpan(copy(spanPrototype), m[0], m[0] + inner.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Each match needs its own span object, because setting a span instance that is already
     * attached moves it instead of adding a second one. Other span types are returned unchanged.
     */
    private static Object copy(Object span) {
        if (span instanceof StyleSpan) {
            return new StyleSpan(((StyleSpan) span).getStyle());
        }
        if (span instanceof TypefaceSpan) {
            return new TypefaceSpan(((TypefaceSpan) span).getFamily());
        }
        return span;
    }
}
