/*
 * Shows three tabs of step-by-step screenshots chosen for the phone's maker, plus a button that
 * opens the system settings page for the selected tab. Both the TabLayout listener and the initial
 * call go through showTab. showTab records the tab in mTab, hides the failure notice, sets the
 * title and replaces the ViewPager adapter with the pictures from imagesOf. openSettings reads
 * mTab to pick the intent and shows mFailedView when the launch throws. The no-remind button
 * stores Long.MAX_VALUE under KEY_START_REMIND_PERMISSION and closes the page.
 */
package com.zalmevel.teams.permission.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalmevel.app.basekit.base.BaseFragment;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.teams.permission.R;

/**
 * The background running guide: for the phone's maker, pictures of how to allow auto-start,
 * turn off battery optimisation and allow notifications, each with a button that opens the
 * matching system settings page. "Don't remind me again" stops the reminder at start-up
 * (KEY_START_REMIND_PERMISSION).
 */
public class GuidePermissionsFragment extends BaseFragment {

    private static final String TAG = "GuidePermissions";
    /**
     * These values equal the positions of the tabs added in onViewCreated, so onTabSelected can
     * pass getPosition straight to showTab.
     */
    private static final int TAB_AUTO_START = 0;
    private static final int TAB_BATTERY = 1;
    private static final int TAB_NOTIFICATION = 2;

    /**
     * Written only by showTab and read by openSettings to choose which settings page to open.
     */
    private int mTab = TAB_AUTO_START;
    private ViewPager mViewPager;
    private TextView mTitleView;
    /**
     * Hidden on every tab change and after a successful launch; shown only when starting the
     * settings activity throws.
     */
    private View mFailedView;

    @Override
    protected int getLayoutId() {
        return R.layout.run_fragment_guide_permissions;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleView = view.findViewById(R.id.run_tv_title);
        mFailedView = view.findViewById(R.id.run_quick_setup_failed);
        mViewPager = view.findViewById(R.id.run_view_pager);
        TabLayout tabLayout = view.findViewById(R.id.run_tab_layout_permissions);
        // Tabs must be added in TAB_ constant order, or titles, pictures and settings pages would
        // not match the tab labels.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.run_guide_permissions_auto_start_tab));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.run_guide_permissions_battery_tab));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.run_guide_permissions_notification_tab));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only new selections reach showTab; reselecting the current tab does nothing.
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        view.findViewById(R.id.run_tv_quick_setup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        view.findViewById(R.id.run_tv_no_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // StartActivity reminds again once the stored time is old enough; a time this far
                // ahead never is.
                AppCacheUtils.putLong(CacheType.DEFAULT, "KEY_START_REMIND_PERMISSION", Long.MAX_VALUE);
                finish();
            }
        });
        // The listener only sees later selections, so the first tab's content is loaded here.
        showTab(TAB_AUTO_START);
    }

    private void showTab(int tab) {
        mTab = tab;
        mFailedView.setVisibility(View.GONE);
        // Any value other than TAB_BATTERY or TAB_NOTIFICATION gets the auto-start title, matching
        // the fallbacks in imagesOf and openSettings.
        int title = tab == TAB_BATTERY ? R.string.run_guide_permissions_battery_title
                : tab == TAB_NOTIFICATION ? R.string.run_guide_permissions_notification_title
                : R.string.run_guide_permissions_auto_start_title;
        mTitleView.setText(title);
        // A new adapter is installed on every tab change, replacing the previous tab's pictures.
        mViewPager.setAdapter(new ImagePagerAdapter(imagesOf(tab)));
    }

    private static int[] imagesOf(int tab) {
        // A null maker becomes "" and falls through to the default pictures. Matching is by
        // substring and the first matching branch wins; for example, "OnePlus" becomes "oneplus"
        // and is caught before the "oppo" test.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("xiaomi") || maker.contains("redmi")) {
            return tab == TAB_BATTERY ? new int[]{R.drawable.xiaomi_battery_1, R.drawable.xiaomi_battery_2, R.drawable.xiaomi_battery_3, R.drawable.xiaomi_battery_4, R.drawable.xiaomi_battery_5, R.drawable.xiaomi_battery_6}
                    : tab == TAB_NOTIFICATION ? new int[]{R.drawable.xiaomi_notification_1, R.drawable.xiaomi_notification_2, R.drawable.xiaomi_notification_3, R.drawable.xiaomi_notification_4, R.drawable.xiaomi_notification_5, R.drawable.xiaomi_notification_6}
                    : new int[]{R.drawable.xiaomi_auto_1, R.drawable.xiaomi_auto_2, R.drawable.xiaomi_auto_3, R.drawable.xiaomi_auto_4, R.drawable.xiaomi_auto_5};
        } else if (maker.contains("vivo")) {
            return tab == TAB_BATTERY ? new int[]{R.drawable.vivo_battery_1, R.drawable.vivo_battery_2, R.drawable.vivo_battery_3, R.drawable.vivo_battery_4}
                    : tab == TAB_NOTIFICATION ? new int[]{R.drawable.vivo_notification_1, R.drawable.vivo_notification_2, R.drawable.vivo_notification_3, R.drawable.vivo_notification_4, R.drawable.vivo_notification_5, R.drawable.vivo_notification_6}
                    : new int[]{R.drawable.vivo_auto_1, R.drawable.vivo_auto_2, R.drawable.vivo_auto_3, R.drawable.vivo_auto_4, R.drawable.vivo_auto_5};
        } else if (maker.contains("oneplus")) {
            // For this maker, the auto-start tab shows a single picture, the app-settings screen
            // that also opens the other two sets.
            return tab == TAB_BATTERY ? new int[]{R.drawable.one_plus_setting_app, R.drawable.one_plus_battery_2, R.drawable.one_plus_battery_3, R.drawable.one_plus_battery_4, R.drawable.one_plus_battery_5}
                    : tab == TAB_NOTIFICATION ? new int[]{R.drawable.one_plus_setting_app, R.drawable.one_plus_notification_2, R.drawable.one_plus_notification_3, R.drawable.one_plus_notification_4, R.drawable.one_plus_notification_5}
                    : new int[]{R.drawable.one_plus_setting_app};
        } else if (maker.contains("oppo") || maker.contains("realme")) {
            return tab == TAB_BATTERY ? new int[]{R.drawable.oppo_battery_1, R.drawable.oppo_battery_2, R.drawable.oppo_battery_3, R.drawable.oppo_battery_4}
                    : tab == TAB_NOTIFICATION ? new int[]{R.drawable.oppo_notification_1, R.drawable.oppo_notification_2, R.drawable.oppo_notification_3, R.drawable.oppo_notification_4, R.drawable.oppo_notification_5, R.drawable.oppo_notification_6}
                    : new int[]{R.drawable.oppo_auto_1, R.drawable.oppo_auto_2, R.drawable.oppo_auto_3, R.drawable.oppo_auto_4};
        }
        // Huawei, Honor and every other maker get the Huawei pictures.
        return tab == TAB_BATTERY ? new int[]{R.drawable.huawei_battery_1, R.drawable.huawei_battery_2, R.drawable.huawei_battery_3, R.drawable.huawei_battery_4, R.drawable.huawei_battery_5}
                : tab == TAB_NOTIFICATION ? new int[]{R.drawable.huawei_notification_1, R.drawable.huawei_notification_2, R.drawable.huawei_notification_3, R.drawable.huawei_notification_4, R.drawable.huawei_notification_5}
                : new int[]{R.drawable.huawei_auto_1, R.drawable.huawei_auto_2, R.drawable.huawei_auto_3, R.drawable.huawei_auto_4};
    }

    private void openSettings() {
        // Null when the fragment is detached; nothing is opened then.
        if (getActivity() == null) {
            return;
        }
        String pkg = getActivity().getPackageName();
        Intent intent;
        // Battery opens the general battery-optimisation list, and notification opens the app's
        // own notification page only on API 26 and above. The auto-start tab, and the notification
        // tab below API 26, open the app's details page.
        if (mTab == TAB_BATTERY) {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        } else if (mTab == TAB_NOTIFICATION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        }
        // If no activity handles the intent, startActivity throws; the catch turns that into the
        // visible failure notice.
        try {
            startActivity(intent);
            mFailedView.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLog.e(TAG, "openSettings: " + e.getMessage());
            mFailedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each page is an ImageView inflated from run_item_guide_permissions; the cast requires that
     * layout's root to be an ImageView.
     */
    private static class ImagePagerAdapter extends PagerAdapter {
        private final int[] images;

        ImagePagerAdapter(int[] images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = (ImageView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.run_item_guide_permissions, container, false);
            imageView.setImageResource(images[position]);
            // The page must be added to the container here; the pager only receives the returned
            // key.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view that instantiateItem added and returned as the key.
            container.removeView((View) object);
        }
    }
}
