package com.zalmevel.app.imagepreview.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zalmevel.app.imagepreview.ImagePreview;
import com.zalmevel.app.imagepreview.bean.ImageInfo;
import com.zalmevel.app.imagepreview.view.listener.OnBigImageLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picture viewer. Everything it shows comes from the ImagePreview singleton: the
 * pictures, the start index, the close and download buttons, the index indicator, the long-press
 * menu and the listeners. The configuration is reset when the viewer closes.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    private List<ImageInfo> images = new ArrayList<>();
    private int current;
    private TextView indicator;

    public static void activityStart(Context context) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImagePreview config = ImagePreview.getInstance();
        if (config.getImageInfoList() != null) {
            images = new ArrayList<>(config.getImageInfoList());
        }
        if (images.isEmpty()) {
            finish();
            return;
        }
        current = Math.max(0, Math.min(config.getIndex(), images.size() - 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setBackgroundResource(config.getIndicatorShapeResId());
        indicator.setPadding(24, 8, 24, 8);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = 60;
        root.addView(indicator, lp);
        indicator.setVisibility(config.isShowIndicator() && images.size() > 1 ? View.VISIBLE : View.GONE);

        if (config.isShowCloseButton()) {
            ImageView close = new ImageView(this);
            close.setImageResource(config.getCloseIconResId());
            close.setOnClickListener(v -> finish());
            root.addView(close, new FrameLayout.LayoutParams(120, 120, Gravity.BOTTOM | Gravity.START));
        }
        if (config.isShowDownButton()) {
            ImageView down = new ImageView(this);
            down.setImageResource(config.getDownIconResId());
            down.setOnClickListener(v -> {
                if (config.getDownloadClickListener() != null) {
                    config.getDownloadClickListener().onClick(this, v, current);
                }
            });
            root.addView(down, new FrameLayout.LayoutParams(120, 120, Gravity.BOTTOM | Gravity.END));
        }

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                ImageView iv = new ImageView(ImagePreviewActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageInfo info = images.get(position);
                String url = config.getLoadStrategy() == ImagePreview.LoadStrategy.AlwaysThumb
                        ? info.getThumbnailUrl() : info.getOriginUrl();
                Glide.with(ImagePreviewActivity.this).load(url)
                        .thumbnail(Glide.with(ImagePreviewActivity.this).load(info.getThumbnailUrl()))
                        .error(config.getErrorPlaceHolder()).into(iv);
                iv.setOnClickListener(v -> {
                    if (config.getBigImageClickListener() != null) {
                        config.getBigImageClickListener().onClick(ImagePreviewActivity.this, v, position);
                    }
                    if (config.isEnableClickClose()) {
                        finish();
                    }
                });
                iv.setOnLongClickListener(v -> onLongClick(config, v, position));
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                updateIndicator();
                if (config.getBigImagePageChangeListener() != null) {
                    config.getBigImagePageChangeListener().onPageSelected(position);
                }
            }
        });
        pager.setCurrentItem(current, false);
        updateIndicator();
        setContentView(root);
    }

    private boolean onLongClick(ImagePreview config, View v, final int position) {
        if (config.getBigImageLongClickListener() != null
                && config.getBigImageLongClickListener().onLongClick(this, v, position)) {
            return true;
        }
        final ArrayList<String> items = config.getLongClickStrList();
        final OnBigImageLongClickListener.onDialogItemClick itemClick = config.getLongDialogItemClickListener();
        if (config.isShowLongDialog() && items != null && !items.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setItems(items.toArray(new String[0]), (d, which) -> {
                        if (itemClick != null) {
                            itemClick.onItemClick(this, items.get(which), which, position);
                        }
                    }).show();
            return true;
        }
        return false;
    }

    private void updateIndicator() {
        if (indicator != null) {
            indicator.setText((current + 1) + " / " + images.size());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            ImagePreview.getInstance().reset();
        }
    }
}
