package com.zalmevel.app.businesskit.view;

import android.content.Context;

import com.google.android.flexbox.FlexLine;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

/**
 * A flexbox layout manager that shows at most a given number of lines: items that would wrap
 * onto further lines are not laid out.
 */
public class MaxLineFlexboxLayoutManager extends FlexboxLayoutManager {

    private final int maxLine;

    public MaxLineFlexboxLayoutManager(Context context, int maxLine) {
        super(context);
        this.maxLine = maxLine;
    }

    @Override
    public List<FlexLine> getFlexLinesInternal() {
        List<FlexLine> lines = super.getFlexLinesInternal();
        if (maxLine > 0 && lines.size() > maxLine) {
            lines.subList(maxLine, lines.size()).clear();
        }
        return lines;
    }
}
