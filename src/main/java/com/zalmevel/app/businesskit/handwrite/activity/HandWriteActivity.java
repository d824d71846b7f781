package com.zalmevel.app.businesskit.handwrite.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseActivity;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.util.file.FilePathType;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Hand-writing pad (signatures, notes). "Done" saves the writing, cropped to what was written, as
 * a PNG under {@link FilePathType#HandWritePath} and returns RESULT_OK with its path in the extra
 * {@link #EXTRA_BITMAP_PATH}; back returns RESULT_CANCELED.
 */
public class HandWriteActivity extends PBaseActivity {

    public static final String EXTRA_BITMAP_PATH = "bitmap_path";
    private static final String TAG = "HandWriteActivity";

    private HandWriteView mHandWriteView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hand_write;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        if (getTopBar() != null) {
            getTopBar().setTitle(getString(R.string.hand_write_title));
        }
        mHandWriteView = new HandWriteView(this);
        ((FrameLayout) findViewById(R.id.hand_write_pad_container)).addView(mHandWriteView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.hand_write_clear).setOnClickListener(v -> mHandWriteView.clear());
        View done = findViewById(R.id.hand_write_done);
        done.setBackgroundColor(ThemeUtils.getColorPrimary(this));
        done.setOnClickListener(v -> save());
    }

    private void save() {
        if (mHandWriteView.isEmpty()) {
            AppToast.toastShort(getString(R.string.hand_write_empty));
            return;
        }
        Bitmap bitmap = mHandWriteView.getWriting();
        File dir = new File(FilePathType.HandWritePath);
        File file = new File(dir, "handwrite_" + System.currentTimeMillis() + ".png");
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IllegalStateException("can not create " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "save failed: " + e.getMessage());
            AppToast.toastShort(getString(R.string.hand_write_save_failed));
            return;
        } finally {
            bitmap.recycle();
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_BITMAP_PATH, file.getAbsolutePath()));
        finish();
    }

    /** Draws the finger or pen path in black on a transparent sheet. */
    private static class HandWriteView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final RectF mBounds = new RectF();
        private float mLastX;
        private float mLastY;
        private boolean mEmpty = true;

        HandWriteView(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        boolean isEmpty() {
            return mEmpty;
        }

        void clear() {
            mPath.reset();
            mEmpty = true;
            invalidate();
        }

        /** The writing, cropped to its strokes with a small margin. */
        Bitmap getWriting() {
            mPath.computeBounds(mBounds, true);
            float margin = mPaint.getStrokeWidth() * 2;
            int left = (int) Math.max(0, mBounds.left - margin);
            int top = (int) Math.max(0, mBounds.top - margin);
            int right = (int) Math.min(Math.max(getWidth(), 1), mBounds.right + margin);
            int bottom = (int) Math.min(Math.max(getHeight(), 1), mBounds.bottom + margin);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, right - left), Math.max(1, bottom - top), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(-left, -top);
            canvas.drawPath(mPath, mPaint);
            return bitmap;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mPath.moveTo(x, y);
                    // a dot when the finger does not move
                    mPath.lineTo(x + 0.1f, y + 0.1f);
                    mEmpty = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                    break;
                case MotionEvent.ACTION_UP:
                    mPath.lineTo(x, y);
                    break;
                default:
                    return false;
            }
            mLastX = x;
            mLastY = y;
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
