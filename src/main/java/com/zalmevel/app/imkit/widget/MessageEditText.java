/*
 * Chat message input box that renders @mentions as image spans and can save and restore drafts.
 * When the user types a single "@", the OnAtSomeoneListener fires, and the caller then hands the
 * chosen targets to insertAtTarget. Each mention's text is drawn into a bitmap by
 * generateAtDrawable and placed as an AtSpan that carries its AtTarget, so getAtTargetList can
 * read the targets back from the spans. getChatDraft writes each mention as a ":@<id>; " marker,
 * and setChatDraft turns those markers back into spans or rebuilds styled text and images from the
 * draft's rich_obj JSON. Layout and text-setting calls that throw ArrayIndexOutOfBoundsException
 * are retried with the content reduced to plain text.
 */
package com.zalmevel.app.imkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.richText.ClonedSpannableString;
import com.zalmevel.app.imkit.richText.api.RTApi;
import com.zalmevel.app.imkit.richText.image.MediaUtils;
import com.zalmevel.app.imkit.richText.image.RTImage;
import com.zalmevel.app.imkit.richText.spans.ImageSpan;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imkit.utils.ImageInTextUtil;
import com.zalmevel.app.imlib.domain.AtTarget;
import com.zalmevel.app.imlib.domain.ChatDraft;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.model.FullRichTxt;
import com.zalmevel.app.imlib.model.RangeImg;
import com.zalmevel.app.imlib.model.RangeTxt;
import com.zalmevel.app.imlib.model.TxtAttri;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送消息输入框
 */
public class MessageEditText extends DetectDelEventEditText implements TextWatcher {
    /**
     * Selection start captured in beforeTextChanged; afterTextChanged compares it with the new
     * selection start to find what was just typed.
     */
    private int textStart;
    private OnBackKeyClickListener onBackKeyClickListener;
    private OnSizeChangedListener onSizeChangedListener;
    private OnAtSomeoneListener onAtSomeoneListener;
    /**
     * Default mention colour; init may replace it with the XML attribute and then with the
     * service's primary colour.
     */
    private int atTextColor = Color.parseColor("#1085FF");

    public MessageEditText(Context context) {
        super(context);
        init(null);
    }

    public MessageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MessageEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Only runs when attrs is non-null. If the business kit service loads, its primary colour
     * replaces the XML colour. Without attrs, the default colour is kept. The text watcher is
     * registered in every case.
     */
    private void init(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.et_MessageEditText);
            atTextColor = typedArray.getColor(R.styleable.et_MessageEditText_et_atTextColor, atTextColor);
            IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
            if (service != null) {
                atTextColor = service.getColorPrimary(getContext());
            }
            typedArray.recycle();
        }

        addTextChangedListener(this);
    }

    public void setOnBackKeyClickListener(OnBackKeyClickListener onBackKeyClickListener) {
        this.onBackKeyClickListener = onBackKeyClickListener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    public void setOnAtSomeoneListener(OnAtSomeoneListener onAtSomeoneListener) {
        this.onAtSomeoneListener = onAtSomeoneListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure failure is retried once after setText drops every span, so a spanned layout
        // that can't be measured doesn't crash the view.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            // 出错时以纯文本重置内容后重新测量
            this.setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Records the caret before the edit so afterTextChanged can take the inserted range.
        textStart = getSelectionStart();
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires only when the inserted range between the old and new caret is exactly "@". For
        // example, with the caret at 3, typing "@" gives textEnd 4 and substring(3,4) is "@".
        // Pasting "a@" or deleting text doesn't match, because the substring differs or textStart
        // is not below textEnd.
        int textEnd = getSelectionStart();
        if (textStart < textEnd && "@".equals(s.toString().substring(textStart, textEnd))) {
            if (this.onAtSomeoneListener != null) {
                this.onAtSomeoneListener.onAtSomeone();
            }
        }

    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // This runs before the IME, only when the back key is released.
        // The event is still passed on.
        if (null != onBackKeyClickListener && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            onBackKeyClickListener.onBackKeyClick();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, so the listener hears only resizes after that, such as
        // the box growing or shrinking.
        if (oldh > 0 && null != onSizeChangedListener) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }


    @Override
    public void setGravity(int gravity) {

        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException e) {
            // 出错时以纯文本重置内容后重新设置
            this.setText(getText().toString());
            super.setGravity(gravity);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            // On failure the text is set again as a plain string, which re-enters this method
            // without spans.
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException e) {
            this.setText(text.toString());
        }
    }


    public void insertFullInputAtTarget(Spannable newSpan, List<AtTarget> atTargets, boolean isNeedUseRawSpace) {
        String text = newSpan.toString();

        int lastAtStart = 0;
        for (AtTarget at : atTargets) {
            try {
                String atStr;
                String atName = at.name;

                // For type "6", the localized prefix is joined to the name, so the shown text
                // matches what insertAtTarget and setChatDraft produce for that type.
                if ("6".equals(at.type)) {
                    atName = LanguageUtil.getTextFromId("181398", "所有") + at.name;
                }
                atStr = "@" + atName + " ";

                lastAtStart = text.indexOf(atStr);
                replaceFullInputAtSpan(lastAtStart, atStr, at);
                lastAtStart += atStr.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int cursor = lastAtStart;
        this.setSelection(cursor);
    }

    /**
     * Unlike replaceWithAtSpan, this only adds a span over the existing range [index, index +
     * target.length()).
     */
    private void replaceFullInputAtSpan(int index, String target, AtTarget targetAt) {

        Drawable atDrawable = generateAtDrawable(target);
        AtSpan atSpan = new AtSpan(atDrawable, targetAt);
        getText().setSpan(atSpan, index, index + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    /**
     * 插入@的目标
     */
    public void insertAtTarget(List<AtTarget> atTargets, boolean isNeedUseRawSpace) {

        // With no selection (-1), mentions are appended at the end of the text.
        int cursor = getSelectionStart();
        if (cursor == -1) {
            cursor = getText().length();
        }
        boolean isFirstInsertAt = true;
        for (AtTarget at : atTargets) {

            StringBuilder str = new StringBuilder();

            // 首次插入时替换光标前已输入的一个字符
            int offset = 0;
            // When isNeedUseRawSpace is false, the first mention replaces the one character before
            // the caret, usually the typed "@". Later mentions are inserted at the caret with
            // nothing replaced. For example, in "hi@" with the caret at 3, the caret moves back to
            // 2, [2,3) becomes "@Ann ", and the caret goes to 7.
            if (isFirstInsertAt && !isNeedUseRawSpace) {
                cursor -= 1;
                offset = 1;
                isFirstInsertAt = false;
            }

            String atName = at.name;
            if ("6".equals(at.type)) {
                atName = LanguageUtil.getTextFromId("181398", "所有") + at.name;
            }

            str.append("@").append(atName).append(" ");

            // end equals start for a pure insertion, and is start + 1 only for the first mention
            // when it replaces a character.
            replaceWithAtSpan(cursor, offset != 0 ? cursor + 1 : cursor, str.toString(), at);
            // Moves past the text just inserted so the next mention follows it.
            cursor += str.length();
        }

        this.setSelection(cursor);
    }


    /**
     * 草稿箱 恢复数据 检测出 富文本消息
     * 将草稿箱内容解析成SpannablesString
     */
    private SpannableStringBuilder getSpanFromDraftData(List<FullRichTxt> mMessageContents) {
        // Builds the editor content from the draft parts in order. Text parts are appended and, if
        // they have attributes, styled. Images become a U+FFFC character under an ImageSpan when
        // the file still exists, otherwise a localized placeholder label.
        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
        // 解析富文本实体类
        for (int i = 0; i < mMessageContents.size(); i++) {
            FullRichTxt mFullRichTxt = mMessageContents.get(i);
            RangeTxt mRangeTxt = mFullRichTxt.rTxt;
            RangeImg mRangeImg = mFullRichTxt.rImg;
            // 文本
            if (mRangeTxt != null) {
                String mText = mRangeTxt.getTxt();
                mSpannableStringBuilder.append(mText);
                if (mRangeTxt.getAttri() != null) {
                    TxtAttri mTxtAttri = mRangeTxt.getAttri();
                    // 富文本 加样式
                    int start = mSpannableStringBuilder.toString().lastIndexOf(mText);
                    int end = start + mText.length();
                    ImageInTextUtil.drawRichRangTxtSpanData(mSpannableStringBuilder, start, end, mTxtAttri);
                }
                // 富文本 图片
            } else if (mRangeImg != null) {
                String filePath = mRangeImg.getPath();
                // 本地有草稿图片 应该显示图片
                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    new RTApi(ActivityUtils.getTopActivity());
                    RTImage mRTImage = MediaUtils.createImage(filePath);
                    ImageSpan imageSpan = new ImageSpan(mRTImage, mRangeImg.getMediaid());
                    // 占位资源替换
                    mSpannableStringBuilder.insert(mSpannableStringBuilder.length(), "\uFFFC");
                    mSpannableStringBuilder.setSpan(imageSpan, mSpannableStringBuilder.length() - 1, mSpannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // 本地没有草稿图片，显示图片占位符
                    mSpannableStringBuilder.append(LanguageUtil.getTextFromId("57248", "[图片]"));
                }

            }
        }
        return mSpannableStringBuilder;
    }

    /**
     * 判断草稿数据是否是富文本消息数据
     */
    private boolean isRichMsgDraft(List<FullRichTxt> mMessageContents) {
        // Null or empty content counts as not rich, so setChatDraft falls back to the plain
        // content and mention path.
        if (mMessageContents == null || mMessageContents.isEmpty()) {
            return false;
        }
        // 解析富文本实体类
        for (int i = 0; i < mMessageContents.size(); i++) {
            FullRichTxt mFullRichTxt = mMessageContents.get(i);
            RangeTxt mRangeTxt = mFullRichTxt.rTxt;
            RangeImg mRangeImg = mFullRichTxt.rImg;
            // 富文本 图片
            if (mRangeImg != null) {
                return true;
            }
            // 文本
            if (mRangeTxt != null && mRangeTxt.getAttri() != null) {
                return true;
            }

        }
        return false;
    }

    public void setChatDraft(ChatDraft mChatDraft) {
        // 草稿箱  rich_obj 有数据
        if (!TextUtils.isEmpty(mChatDraft.rich_obj)) {
            String mData = mChatDraft.rich_obj;
            MsgObject mMsgContent = GsonUtil.getObject(mData, MsgObject.class);
            // 富文本数据
            if (isRichMsgDraft(mMsgContent.getRichTxts())) {
                setText(getSpanFromDraftData(mMsgContent.getRichTxts()), BufferType.SPANNABLE);
                return;
            }
        }
        List<AtTarget> atTargets = mChatDraft.atTargetList;
        if (atTargets != null && !atTargets.isEmpty()) {
            String text = mChatDraft.content;
            this.setText(text);
            if (!TextUtils.isEmpty(text)) {
                for (AtTarget at : atTargets) {

                    String atName = at.name;

                    if ("6".equals(at.type)) {
                        atName = LanguageUtil.getTextFromId("181398", "所有") + at.name;
                    }

                    // Marker written by getChatDraft for each mention; each occurrence is swapped
                    // for the "@name " text and its span.
                    String atSign = ":@" + at.id + "; ";
                    String replaceText = "@" + atName + " ";

                    // The text is searched again on each pass, because each replacement shifts
                    // later positions and changes the marker's length. The loop ends when no
                    // marker is left.
                    while (getText().toString().indexOf(atSign) != -1) {
                        try {
                            int index = getText().toString().indexOf(atSign);
                            replaceWithAtSpan(index, index + atSign.length(), replaceText, at);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            this.setText(mChatDraft.content);
        }
        // The caret is placed at the end of the restored text.
        Editable editable = this.getText();
        if (!TextUtils.isEmpty(editable)) {
            this.setSelection(editable.length());
        }
    }


    /**
     * 返回@Span的文案被IM替换字符后的文案（没有Span）
     */
    public ChatDraft getChatDraft() {
        // Returns null for empty input. Mentions are rewritten into their stored form, and
        // rich_obj is left null.
        Editable editable = getText();
        if (TextUtils.isEmpty(editable)) {
            return null;
        } else {
            List<AtTarget> atTargetList = this.getAtTargetList();
            // A draft keeps each mention as its marker ":@<id>; ", which setChatDraft turns back
            // into the mention.
            SpannableStringBuilder text = new SpannableStringBuilder(editable);
            // Span positions are read again from the copy before each replace, so earlier
            // replacements that change the length don't shift later ones.
            for (AtSpan span : text.getSpans(0, text.length(), AtSpan.class)) {
                text.replace(text.getSpanStart(span), text.getSpanEnd(span), ":@" + span.atTarget.id + "; ");
            }
            return new ChatDraft(atTargetList, text.toString(), null);
        }
    }

    /**
     * Replaces [start, end) with replaceText and covers exactly the new characters with the span.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right next to the mention out of the span.
     */
    private void replaceWithAtSpan(int start, int end, String replaceText, AtTarget atTarget) {
        Drawable atDrawable = generateAtDrawable(replaceText);
        AtSpan atSpan = new AtSpan(atDrawable, atTarget);
        getText().replace(start, end, replaceText, 0, replaceText.length());
        getText().setSpan(atSpan, start, start + replaceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private Drawable generateAtDrawable(String atStr) {
        // Lays out an off-screen TextView with the mention text in the mention colour, so the span
        // can draw it as a picture.
        TextView textView = new TextView(getContext());
        textView.setText(atStr);
        textView.setSingleLine(true);
        textView.setTextSize(DensityUtils.sp2px(14.0F));
        textView.setTextColor(this.atTextColor);

        // A large AT_MOST limit lets the single-line text take its natural width and height.
        int measureSpec = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
        textView.measure(measureSpec, measureSpec);

        Drawable atDrawable = convertViewToDrawable(textView);
        // The bounds set here are the size AtSpan.getSize and draw use.
        atDrawable.setBounds(0, 0, atDrawable.getIntrinsicWidth(), atDrawable.getIntrinsicHeight());

        return atDrawable;
    }

    public static Drawable convertViewToDrawable(View view) {
        // Requires the view to be measured already; it is laid out at its measured size and then
        // drawn.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap viewBmp = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(viewBmp);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = view.getDrawingCache();
        // A mutable ARGB_4444 copy of the drawing cache is kept, so the cache can be recycled and
        // destroyed without affecting the returned drawable.
        Bitmap viewBmpCopy = cacheBmp.copy(Bitmap.Config.ARGB_4444, true);
        cacheBmp.recycle();
        view.destroyDrawingCache();
        return new BitmapDrawable(viewBmpCopy);
    }


    /**
     * 获取@的目标列表
     */
    public List<AtTarget> getAtTargetList() {
        // Targets are listed in the order getSpans returns the AtSpans; a mention present twice
        // gives two entries.
        AtSpan[] all = getText().getSpans(0, getText().length(), AtSpan.class);
        List<AtTarget> list = new ArrayList<>();
        for (AtSpan atSpan : all) {
            list.add(atSpan.atTarget);
        }
        return list;
    }

    public interface OnBackKeyClickListener {
        /**
         * 点击返回键
         */
        void onBackKeyClick();
    }

    /**
     * 输入框大小变化 监听
     */
    public interface OnSizeChangedListener {

        /**
         * 输入框大小变化 监听
         *
         * @param w    当前宽
         * @param h    当前高
         * @param oldw 上一次宽
         * @param oldh 上一次高
         */
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public interface OnAtSomeoneListener {
        /**
         * 输入@触发
         */
        void onAtSomeone();
    }

    /**
     * @的内容
     */
    public static class AtSpan extends android.text.style.ImageSpan {

        /**
         * The mention this span stands for, read by getAtTargetList and getChatDraft.
         */
        public AtTarget atTarget;

        AtSpan(Drawable d, AtTarget atTarget) {
            super(d);
            this.atTarget = atTarget;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The width is the drawable's right bound. When font metrics are asked for, the line's
            // ascent and descent are set around the font's centre so the picture fits. For
            // example, font top -30 and bottom 8 give centre -11, and a 40px drawable gives ascent
            // -31 and descent 9.
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;

                int centerY = fmPaint.top + fontHeight / 2;

                fm.ascent = centerY - drHeight / 2;
                fm.descent = centerY + drHeight / 2;
                fm.top = fm.ascent;
                fm.bottom = fm.descent;
            }

            return rect.right;
        }


        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable d = getDrawable();
            canvas.save();

            float transX = x;
            // Centres the drawable vertically in the line. For example, top 0, bottom 50 and a
            // height of 40 give an offset of 5.
            int transY = top + (bottom - top - d.getBounds().bottom) / 2;

            canvas.translate(transX, transY);
            d.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * A null text becomes an empty string before it is wrapped in a ClonedSpannableString.
     */
    public Spannable cloneSpannable() {
        CharSequence text = super.getText();
        if (text == null) {
            text = "";
        }
        return new ClonedSpannableString(text);
    }
}
