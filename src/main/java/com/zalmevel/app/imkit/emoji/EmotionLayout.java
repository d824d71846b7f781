/*
 * Builds the emoji panel entirely in code: a header row with a scrolling strip of sticker images
 * plus fixed add and settings buttons, and below it a grid of fixed emoji followed by one delete
 * cell. Taps on the header go to the OnHeaderClickListener set by the host. Taps on the grid edit
 * the attached EditText directly, so attachEditText must be called before grid taps have any
 * effect. refreshStickers rebuilds the strip from StickerManager whenever the host asks.
 */
package com.zalmevel.app.imkit.emoji;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.imkit.model.ExpressionDatas;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.network.glide.GlideApp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import java.util.List;

/**
 * Emoji panel: a header row (sticker groups, "add" and settings entries) over a grid of emoji.
 * A tap inserts the emoji at the cursor of the attached edit text; the last cell deletes.
 */
public class EmotionLayout extends LinearLayout {

    /** Taps on the header row: a sticker, the "add" entry, the settings entry. */
    public interface OnHeaderClickListener {
        void onStickerClick(ExpressionDatas.ExpressionItem item);

        void onAddClick();

        void onSettingClick();
    }

    /**
     * Number of grid columns. The 50 emoji plus the delete cell make 51 cells, which is six full
     * rows of 8 and a seventh row holding 3.
     */
    private static final int COLUMNS = 8;
    /**
     * Label of the last grid cell, and also the value onEmojiClick compares against to tell a
     * delete tap from an emoji tap.
     */
    private static final String DELETE = "\u232B";
    /**
     * Emoji code points in grid order. Every value outside the basic plane becomes two chars when
     * converted with Character.toChars, so the inserted text length varies between 1 and 2.
     */
    private static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B,
            0x1F60D, 0x1F618, 0x1F61C, 0x1F61D, 0x1F60E, 0x1F60F, 0x1F612, 0x1F613, 0x1F614, 0x1F616,
            0x1F61E, 0x1F620, 0x1F621, 0x1F622, 0x1F623, 0x1F624, 0x1F625, 0x1F628, 0x1F629, 0x1F62A,
            0x1F62B, 0x1F62D, 0x1F630, 0x1F631, 0x1F632, 0x1F633, 0x1F635, 0x1F637, 0x1F44D, 0x1F44E,
            0x1F44C, 0x1F44F, 0x1F64F, 0x1F4AA, 0x1F389, 0x1F339, 0x2764, 0x1F494, 0x1F31F, 0x1F525};

    /**
     * Whole header row. unableEmotionHeaders hides it so only the grid remains.
     */
    private final LinearLayout headers;
    /**
     * Strip holding one ImageView per sticker. refreshStickers empties and refills it.
     */
    private final LinearLayout stickers;
    private final TextView addView;
    private final TextView settingView;
    private EditText editText;
    private OnHeaderClickListener headerClickListener;

    public EmotionLayout(Context context) {
        this(context, null);
    }

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headers = new LinearLayout(context);
        headers.setOrientation(HORIZONTAL);
        headers.setGravity(Gravity.CENTER_VERTICAL);
        // The strip is wrapped in a HorizontalScrollView so any number of stickers fits without
        // pushing the two buttons off the row.
        HorizontalScrollView stickerScroll = new HorizontalScrollView(context);
        stickers = new LinearLayout(context);
        stickers.setOrientation(HORIZONTAL);
        stickerScroll.addView(stickers);
        // Width 0 with weight 1 gives the strip all space left after the add and settings buttons,
        // which keep their fixed width at the end of the row.
        headers.addView(stickerScroll, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView = headerButton(context, "+");
        settingView = headerButton(context, "\u2699");
        // Both header buttons check the listener at tap time, so a listener set after construction
        // still receives the taps.
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerClickListener != null) {
                    headerClickListener.onAddClick();
                }
            }
        });
        settingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerClickListener != null) {
                    headerClickListener.onSettingClick();
                }
            }
        });
        headers.addView(addView);
        headers.addView(settingView);
        // The header row is 40dp high. The grid below takes the remaining height.
        addView(headers, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(40)));

        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        grid.setAdapter(new EmojiAdapter());
        // Height 0 with weight 1 lets the grid fill whatever height the panel's parent gives it
        // after the header.
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Header buttons are 48dp wide and as tall as the row, with 18sp text centred.
     */
    private static TextView headerButton(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setLayoutParams(new LayoutParams(DensityUtils.dp2px(48), ViewGroup.LayoutParams.MATCH_PARENT));
        return tv;
    }

    public void attachEditText(EditText editText) {
        this.editText = editText;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    /** Fills the header row with the stickers of every group StickerManager holds (the user's collection first). */
    public void refreshStickers() {
        stickers.removeAllViews();
        StickerManager manager = StickerManager.getInstance();
        int size = DensityUtils.dp2px(36);
        for (int i = 0; i < manager.getExpressionCount(); i++) {
            List<ExpressionDatas.ExpressionItem> group = manager.getStickerCategories(i);
            for (int j = 0; group != null && j < group.size(); j++) {
                // Captured per iteration so each sticker's click reports its own item.
                final ExpressionDatas.ExpressionItem item = group.get(j);
                ImageView sticker = new ImageView(getContext());
                sticker.setContentDescription(item.name);
                sticker.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (headerClickListener != null) {
                            headerClickListener.onStickerClick(item);
                        }
                    }
                });
                stickers.addView(sticker, new LayoutParams(size, size));
                // Glide loads the picture from the static-resource URL built from the item's
                // fileId, bound to this ImageView.
                GlideApp.with(sticker).load(NewAPIConst.getImStaticResourceUrl(
                        NewAPIConst.getPhotoUrl(item.fileId, null))).into(sticker);
            }
        }
    }

    /** Shows the "add sticker" entry. */
    public void setEmotionAdd(boolean show) {
        addView.setVisibility(show ? VISIBLE : GONE);
    }

    /** Shows the sticker settings entry. */
    public void setEmotionSettingVisible(boolean visible) {
        settingView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Hides the header row: only emoji, no sticker groups. */
    public void unableEmotionHeaders() {
        headers.setVisibility(GONE);
    }

    /**
     * Does nothing until attachEditText has been called.
     */
    private void onEmojiClick(String emoji) {
        if (editText == null) {
            return;
        }
        if (DELETE.equals(emoji)) {
            // The delete cell sends a KEYCODE_DEL down and up pair, so the EditText deletes
            // exactly as it would for the soft keyboard's delete key, including its own handling
            // of spans.
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            return;
        }
        Editable text = editText.getText();
        if (text == null) {
            return;
        }
        // Selection offsets can be -1 when there is none, so both are clamped to 0, and min/max
        // cover a selection made backwards. For example, start 7 and end 3 replace the range 3 to
        // 7 with the emoji; with no selection, the emoji goes in at the start.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    /**
     * Cells are plain TextViews: 24sp, 44dp high, as wide as a column.
     */
    private class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(44)));
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Positions 0 to 49 show the emoji with that index; position 50, the one extra cell,
            // shows the delete label.
            final String emoji = position < EMOJI.length ? new String(Character.toChars(EMOJI[position])) : DELETE;
            ((TextView) holder.itemView).setText(emoji);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEmojiClick(emoji);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One more than the emoji count, for the delete cell.
            return EMOJI.length + 1;
        }
    }
}
