/*
 * Shows a two-page usage guide in a pager that loops without end and moves forward every two
 * seconds; an integer type passed in the arguments picks the title, images and tips. initData
 * relies on initViews having already found the views. It reads the type, fills the two-slot tips
 * and images arrays, attaches an adapter that maps any page position to slot position%2, and
 * starts the timer. bindListeners wires the check toggle, the confirm button and a page listener
 * that lights one of two indicator dots by position parity. When the box is checked, confirming
 * records through QYSPrefUtil that the guide for this type was shown. The timer runs until
 * onDestroyView cancels it.
 */
package com.lorsalia.sdk.wedgit.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseDialog;
import com.lorsalia.sdk.util.QYSPrefUtil;
import com.lorsalia.sdk.util.QYSTimerUtil;

import java.util.concurrent.TimeUnit;

public class QYSZhanginUseGuildDialog  extends BaseDialog {

    /**
     * Stores the type under the "type" key, which initData reads back; values 1 to 6 have matching
     * content and a matching preference mark on confirm.
     */
    public static QYSZhanginUseGuildDialog newInstance(int type) {
        QYSZhanginUseGuildDialog dialog = new QYSZhanginUseGuildDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected final QYSDialogOptions getDialogOptions() {
        return null;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.qys_dialog_zhangin_use_guild;
    }

    private TextView titleView;
    private TextView confirmView;
    private ImageView checkIcon;
    private LinearLayout checkHolder;
    /**
     * Starts false and is flipped only by the check holder, so confirming without touching it
     * records nothing.
     */
    private boolean checked;
    private ViewPager viewPager;

    private ImageView indicatorV1,indicatorV2;

    private int type;

    @Override
    protected final void initViews() {
        titleView = rootView.findViewById(R.id.tv_guild_title);
        confirmView = rootView.findViewById(R.id.tv_guild_confirm);
        checkIcon = rootView.findViewById(R.id.iv_guild_check);
        checkHolder = rootView.findViewById(R.id.ll_check_holder);
        viewPager = rootView.findViewById(R.id.viewpage);
        indicatorV1 = rootView.findViewById(R.id.indicator_v1);
        indicatorV2 = rootView.findViewById(R.id.indicator_v2);
    }

    /**
     * Two slots shared by initData and the adapter: slot 0 is shown on even pager positions and
     * slot 1 on odd ones.
     */
    private String[] tips = new  String[2];
    private int[] images = new  int[2];

    @Override
    protected final void initData() {
        // Missing arguments leave type at 0, which matches no case below. The title then keeps its
        // layout text, both tips stay null and images[1] stays 0.
        if (getArguments()!=null){
            type = getArguments().getInt("type");
        }
        // Every type shares this first image except 4, which overwrites it with its own.
        images[0] = R.drawable.qys_zhangin_guild_1;
        // Types 5 and 6 reuse the content of 1 and 2, but on confirm they are marked shown under
        // their own keys.
        switch (type){
            case 1:
            case 5:
                titleView.setText(getString(R.string.zhangin_dialog_guild_title_normal));
                tips[0] = getString(R.string.zhangin_dialog_guild_normal_tip1);
                tips[1] = getString(R.string.zhangin_dialog_guild_normal_tip2);
                images[1] = R.drawable.qys_zhangin_guild_2;
                break;
            case 2:
            case 6:
                titleView.setText(getString(R.string.zhangin_dialog_guild_title_across));
                tips[0] = getString(R.string.zhangin_dialog_guild_across_tip1);
                tips[1] = getString(R.string.zhangin_dialog_guild_across_tip2);
                images[1] = R.drawable.qys_zhangin_guild_3;
                break;
            case 3:
                titleView.setText(getString(R.string.zhangin_dialog_guild_title_remote));
                tips[0] = getString(R.string.zhangin_dialog_guild_remote_tip1);
                tips[1] = getString(R.string.zhangin_dialog_guild_remote_tip2);
                images[1] = R.drawable.qys_zhangin_guild_3;
                break;
            case 4:
                images[0] = R.drawable.qys_zhangin_guild_handle_1;
                images[1] = R.drawable.qys_zhangin_guild_handle_2;
                titleView.setText(getString(R.string.zhangin_dialog_guild_title_handle));
                tips[0] = getString(R.string.zhangin_dialog_guild_handle_tip1);
                tips[1] = getString(R.string.zhangin_dialog_guild_handle_tip2);
                break;
        }

        // The tips and images arrays are filled above before the adapter is attached, because it
        // reads them as each page is built.
        GuildViewPagerAdapter adapter = new GuildViewPagerAdapter();
        viewPager.setAdapter(adapter);
        // start far from 0 so the endless pager can be swiped both ways
        viewPager.setCurrentItem(2000);
        // auto-advance to the next page on every tick
        timer.interval(intervalMillis,intervalMillis, TimeUnit.MILLISECONDS,(integer)->{
            // Each tick moves one page forward; for example, 2000 becomes 2001, which the adapter
            // maps to the second slot.
            if (viewPager!=null){
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
            }
        });
    }
    /**
     * Gives an endless loop over the two slots: the count is Integer.MAX_VALUE and each position
     * is reduced modulo 2, so positions 2000 and 2002 show slot 0 while 2001 and 2003 show slot 1.
     */
    class GuildViewPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is a fresh inflation with no parent. The view itself is returned as the
            // page key, which isViewFromObject matches by identity and destroyItem later removes
            // from the container.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_zhangin_guild,null);
            ImageView iv_pic = item.findViewById(R.id.item_iv_pic);
            TextView tv_desc = item.findViewById(R.id.item_tv_desc);
            iv_pic.setImageResource(images[position%2]);
            tv_desc.setText(tips[position%2]);
            container.addView(item);
            return item;
        }
    }

    @Override
    protected final void bindListeners() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a checked box records the guide as shown, under the key for this exact
                // type. Any other type records nothing but still confirms and closes.
                if (checked) {
                    if (type == 1){
                        QYSPrefUtil.markNormalGuildShown(getContext());
                    }else if (type == 2){
                        QYSPrefUtil.markAcrossGuildShown(getContext());
                    }else if (type == 3){
                        QYSPrefUtil.markRemoteGuildShown(getContext());
                    }else if (type == 4){
                        QYSPrefUtil.markHandleGuildShown(getContext());
                    } else if(type == 5){
                        QYSPrefUtil.markType5GuildShown(getContext());
                    } else if(type == 6){
                        QYSPrefUtil.markType6GuildShown(getContext());
                    }
                }
                // The listener is optional and is told before the dialog dismisses.
                if (onClickListener!=null){
                    onClickListener.onConfirm();
                }
                dismiss();
            }
        });

        checkHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state and swaps the icon in the same step, so the drawable always
                // mirrors checked.
                checked = !checked;
                checkIcon.setImageResource(checked ?
                                R.drawable.qys_seal_check_selected:
                                R.drawable.qys_seal_check_normal);


            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Even positions are slot 0, as in the adapter's position%2, so the first dot
                // lights while the first tip and image are showing.
                if (position%2==0){
                    indicatorV1.setBackgroundResource(R.drawable.shape_guild_dot_blue);
                    indicatorV2.setBackgroundResource(R.drawable.shape_guild_dot_gray);
                }else {
                    indicatorV2.setBackgroundResource(R.drawable.shape_guild_dot_blue);
                    indicatorV1.setBackgroundResource(R.drawable.shape_guild_dot_gray);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public OnClickListener onClickListener;
    /**
     * Serves as both the first delay and the period of the auto-advance timer in initData, so the
     * first move comes 2000 ms after start and then every 2000 ms.
     */
    private long intervalMillis = 2000;
    private QYSTimerUtil timer = new QYSTimerUtil();
    public   interface OnClickListener{

        void onConfirm();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the auto-advance ticks once the view is gone.
        if (timer !=null){
            timer.cancel();
        }
    }
}
