/*
 * Shows the photos of a use one per page, full screen, starting at the requested index, with "n /
 * total" above them. The list comes as a serialised extra, and a missing one gives an empty pager.
 * Each page decodes its file when the pager builds it and is removed when it leaves the pager; a
 * tap on any page closes the screen.
 */
package com.lorsalia.sdk.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorsalia.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the photos of a use (extra "EXTRAS_ORIGIN_DATA"), opened at
 * "position", with "n / total" and a tap to close.
 */
public class QYSPhotoPreviewActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qys_activity_photo_preview);
        @SuppressWarnings("unchecked")
        List<QYSPhotoUploadBean> photos = (List<QYSPhotoUploadBean>) getIntent().getSerializableExtra("EXTRAS_ORIGIN_DATA");
        // Falls back to an empty list so getCount and the index text never meet null.
        final List<QYSPhotoUploadBean> data = photos == null ? new ArrayList<>() : photos;
        int position = getIntent().getIntExtra("position", 0);
        TextView indexView = findViewById(R.id.tv_preview_index);
        ViewPager pager = findViewById(R.id.vp_preview);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int index) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half width and height, a quarter of the pixels, to keep full-size
                // photos smaller in memory.
                options.inSampleSize = 2;
                String path = data.get(index).path;
                // A photo without a path shows an empty image, as does a file decodeFile cannot
                // read, since it then returns null.
                image.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path, options));
                image.setOnClickListener(v -> finish());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int index, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                indexView.setText((index + 1) + " / " + data.size());
            }
        });
        if (!data.isEmpty()) {
            // Clamps the requested position into range: with 3 photos, position 5 opens index 2
            // and -1 opens index 0.
            int start = Math.max(0, Math.min(position, data.size() - 1));
            pager.setCurrentItem(start, false);
            // Set directly because selecting the page that is already current, as index 0 is,
            // fires no onPageSelected.
            indexView.setText((start + 1) + " / " + data.size());
        }
    }
}
