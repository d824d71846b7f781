/*
 * Lets the user draw a 3 x 3 unlock pattern, either to store it or to confirm it against the
 * stored one. PatternView turns each finger stroke into a string of dot indices and passes it to
 * onPattern. onPattern then either compares the stroke's hash with the cached value or runs the
 * draw-twice flow. The stored hash and the wrong-try counter sit in the app cache under keys built
 * from the login cid and uid, so both must be read while an account is logged in. The counter
 * outlives the screen, so the try limit spans several openings.
 */
package com.zalmevel.app.businesskit.module.me.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.EncryptUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseActivity;
import com.zalmevel.app.businesskit.util.LoginOutUtil;
import com.zalmevel.app.businesskit.util.SecurityUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;

import java.util.ArrayList;
import java.util.List;

/**
 * The unlock pattern: drawing a new one (twice, at least four dots; finishes with RESULT_OK once
 * it is stored) or, with the extra isCheck, confirming the stored one (RESULT_OK when it matches;
 * five wrong tries finish with RESULT_CANCELED and end the session: the lock is turned off and the
 * login page opens). With isLock (the app's unlock) back does not close the screen. Only a salted
 * hash of the pattern is stored, per account.
 */
public class SetPatternActivity extends PBaseActivity {

    /**
     * Read in initData; it only takes effect when a pattern is already stored, otherwise the
     * screen falls back to drawing a new one.
     */
    public static final String EXTRA_IS_CHECK = "isCheck";
    public static final String EXTRA_IS_LOCK = "isLock";
    private static final String KEY_PATTERN_LOCK = "KEY_PATTERN_LOCK";
    private static final String KEY_PATTERN_TRIES = "KEY_PATTERN_TRIES";
    private static final int MIN_DOTS = 4;
    private static final int MAX_CHECK_TRIES = 5;

    private TextView mHintView;
    /**
     * True only when the caller asked for a check and a pattern is stored; fixed for the life of
     * the screen.
     */
    private boolean mIsCheck;
    /**
     * The first drawing in set mode, kept until a second valid drawing matches or differs from it;
     * null means the next valid drawing is the first.
     */
    private String mFirstPattern;
    /**
     * Loaded from the cache in initData and written back on every wrong try, so closing and
     * reopening the screen does not reset it.
     */
    private int mWrongTries;

    /** Opens the screen to draw a new pattern in place of the stored one. */
    public static void startActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // No extras are added, so the screen opens in set mode and the new drawing replaces any
        // stored hash.
        activity.startActivity(new Intent(activity, SetPatternActivity.class));
    }

    /**
     * Scopes the stored hash to the account: cid c1 and uid u1 give KEY_PATTERN_LOCK_c1_u1, so
     * each account keeps its own pattern.
     */
    private static String patternKey() {
        return KEY_PATTERN_LOCK + "_" + LoginClient.getLoginCid() + "_" + LoginClient.getLoginUid();
    }

    private static String triesKey() {
        return KEY_PATTERN_TRIES + "_" + LoginClient.getLoginCid() + "_" + LoginClient.getLoginUid();
    }

    /**
     * SHA-256 of the uid, a colon and the pattern; uid 42 with pattern 0124 hashes the text
     * 42:0124, so the same drawing gives a different hash under another account.
     */
    private static String hash(String pattern) {
        return EncryptUtils.encryptSHA256ToString(LoginClient.getLoginUid() + ":" + pattern);
    }

    /** Whether a pattern is stored for the logged-in account. */
    public static boolean hasPattern() {
        // An empty string stands for no stored pattern, so the lookup's default reads as false.
        return AppCacheUtils.get(CacheType.DEFAULT, patternKey(), "").length() > 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_pattern;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        mIsCheck = getIntent().getBooleanExtra(EXTRA_IS_CHECK, false) && hasPattern();
        // The counter is kept as a decimal string; a missing entry reads as zero.
        mWrongTries = Integer.parseInt(AppCacheUtils.get(CacheType.DEFAULT, triesKey(), "0"));
        if (getTopBar() != null) {
            getTopBar().setTitle(mIsCheck ? R.string.pattern_title_check : R.string.pattern_title_set);
        }
        mHintView = findViewById(R.id.pattern_hint);
        mHintView.setText(mIsCheck ? R.string.pattern_hint_check : R.string.pattern_hint_draw);
        // Every finished stroke that touched at least one dot reaches onPattern.
        PatternView patternView = findViewById(R.id.pattern_view);
        patternView.setListener(new PatternView.Listener() {
            @Override
            public void onPatternDone(String pattern, int dots) {
                onPattern(pattern, dots);
            }
        });
    }

    private void onPattern(String pattern, int dots) {
        // In check mode the dot count is not checked: any drawing, even a single dot, is compared
        // and counts as a try.
        if (mIsCheck) {
            String stored = AppCacheUtils.get(CacheType.DEFAULT, patternKey(), "");
            // A match resets the counter, so the next check starts again with all five tries.
            if (stored.equals(hash(pattern))) {
                AppCacheUtils.putString(CacheType.DEFAULT, triesKey(), "0");
                setResult(RESULT_OK);
                finish();
                return;
            }
            // The counter is saved before the limit check, so a screen closed right after a wrong
            // try still remembers that try.
            mWrongTries++;
            AppCacheUtils.putString(CacheType.DEFAULT, triesKey(), String.valueOf(mWrongTries));
            if (mWrongTries >= MAX_CHECK_TRIES) {
                // The counter goes back to zero before the session ends, so the first check after
                // logging in again has five tries.
                AppCacheUtils.putString(CacheType.DEFAULT, triesKey(), "0");
                SecurityUtils.clearSecurityStrategyType();
                setResult(RESULT_CANCELED);
                finish();
                LoginOutUtil.loginOut4OpenLogin(this, LoginOutUtil.LogoutType.SAFE_CHECK_FAIL);
                return;
            }
            // Shows the tries left: after two wrong tries, 5 - 2 = 3.
            mHintView.setText(getString(R.string.pattern_hint_wrong, MAX_CHECK_TRIES - mWrongTries));
            return;
        }
        // A short drawing is rejected without touching mFirstPattern, so after a valid first
        // drawing the user can retry just the second.
        if (dots < MIN_DOTS) {
            mHintView.setText(getString(R.string.pattern_hint_too_short, MIN_DOTS));
            return;
        }
        if (mFirstPattern == null) {
            mFirstPattern = pattern;
            mHintView.setText(R.string.pattern_hint_again);
            return;
        }
        // A differing second drawing discards the first, so the user starts over from the first
        // drawing.
        if (!mFirstPattern.equals(pattern)) {
            mFirstPattern = null;
            mHintView.setText(R.string.pattern_hint_mismatch);
            return;
        }
        // Reached only after two equal drawings of at least four dots.
        AppCacheUtils.putString(CacheType.DEFAULT, patternKey(), hash(pattern));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is blocked only while a stored pattern is being checked as the lock; in set mode,
        // or with no stored pattern, back closes the screen even when isLock is set.
        if (mIsCheck && getIntent().getBooleanExtra(EXTRA_IS_LOCK, false)) {
            return;
        }
        super.onBackPressed();
    }

    /** A 3 x 3 grid of dots joined by dragging a finger across them. */
    public static class PatternView extends View {

        public interface Listener {
            void onPatternDone(String pattern, int dots);
        }

        private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Indices 0 to 8 of the dots touched so far, in order and each at most once; the grid is
         * numbered row by row, so index 4 is the centre dot.
         */
        private final List<Integer> mPath = new ArrayList<>();
        /**
         * Last finger position, used for the trailing line; -1 in mTouchX means no finger is down.
         */
        private float mTouchX = -1;
        private float mTouchY = -1;
        private Listener mListener;

        public PatternView(Context context) {
            this(context, null);
        }

        public PatternView(Context context, @Nullable android.util.AttributeSet attrs) {
            super(context, attrs);
            mDotPaint.setColor(Color.parseColor("#FF999999"));
            mLinePaint.setColor(Color.parseColor("#FF3D7EFF"));
            mLinePaint.setStrokeWidth(8f);
        }

        void setListener(Listener listener) {
            mListener = listener;
        }

        /**
         * One grid cell: the grid is a square spanning the shorter side, so 900 by 1200 gives a
         * cell of 300.
         */
        private float cell() {
            return Math.min(getWidth(), getHeight()) / 3f;
        }

        /**
         * The grid is centred horizontally; at 900 by 1200 the offset is 0, so index 4 lies at x =
         * 300 * 1.5 = 450.
         */
        private float centerX(int index) {
            return (getWidth() - cell() * 3) / 2f + cell() * (index % 3 + 0.5f);
        }

        /**
         * Rows come from index / 3; at 900 by 1200 the grid sits (1200 - 900) / 2 = 150 down, so
         * index 4 lies at y = 150 + 450 = 600.
         */
        private float centerY(int index) {
            return (getHeight() - cell() * 3) / 2f + cell() * (index / 3 + 0.5f);
        }

        /**
         * Returns the first dot whose hit circle, a third of a cell in radius, holds the point, or
         * -1; centres are a cell apart, so the circles never overlap and at most one dot can
         * match.
         */
        private int dotAt(float x, float y) {
            float radius = cell() / 3f;
            for (int i = 0; i < 9; i++) {
                float dx = x - centerX(i);
                float dy = y - centerY(i);
                if (dx * dx + dy * dy <= radius * radius) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new stroke drops the previous path and falls through, so the touch-down
                    // point can already pick a dot.
                    mPath.clear();
                    // fall through
                case MotionEvent.ACTION_MOVE:
                    mTouchX = event.getX();
                    mTouchY = event.getY();
                    int dot = dotAt(mTouchX, mTouchY);
                    // Dots already in the path are ignored, so crossing a dot again adds nothing.
                    if (dot >= 0 && !mPath.contains(dot)) {
                        mPath.add(dot);
                    }
                    invalidate();
                    // Returning true for the down event keeps the following move and up events
                    // coming to this view.
                    return true;
                case MotionEvent.ACTION_UP:
                    // Clearing the touch point hides the trailing line on the next draw.
                    mTouchX = -1;
                    // Joins the indices in stroke order: the top row followed by the centre gives
                    // 0124.
                    StringBuilder pattern = new StringBuilder();
                    for (Integer index : mPath) {
                        pattern.append(index);
                    }
                    int dots = mPath.size();
                    mPath.clear();
                    invalidate();
                    // A stroke that hit no dot is not reported.
                    if (dots > 0 && mListener != null) {
                        mListener.onPatternDone(pattern.toString(), dots);
                    }
                    return true;
                // A cancelled stroke is dropped without reaching the listener.
                case MotionEvent.ACTION_CANCEL:
                    mTouchX = -1;
                    mPath.clear();
                    invalidate();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Dots use radius cell / 8, which is 37.5 for a cell of 300; dots in the path grow by
            // half and take the line colour.
            float radius = cell() / 8f;
            for (int i = 0; i < 9; i++) {
                canvas.drawCircle(centerX(i), centerY(i), mPath.contains(i) ? radius * 1.5f : radius, mPath.contains(i) ? mLinePaint : mDotPaint);
            }
            // Joins each pair of consecutive dots in the path.
            for (int i = 1; i < mPath.size(); i++) {
                canvas.drawLine(centerX(mPath.get(i - 1)), centerY(mPath.get(i - 1)), centerX(mPath.get(i)), centerY(mPath.get(i)), mLinePaint);
            }
            // While a finger is down, a line follows it from the last dot reached.
            if (!mPath.isEmpty() && mTouchX >= 0) {
                int last = mPath.get(mPath.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mLinePaint);
            }
        }
    }
}
