/*
 * Shows the file title and a grid of seals, and lets the user pick one to sign with. setSignInfo
 * makes the view visible and fills the file row and tip text. It then sends the matching criteria
 * to SignInfoRepository with two callbacks: a loaded list goes to appendSeals, and a mismatch
 * result goes to showMismatchReason. Selection state lives in each seal's selected flag. The first
 * seal is preselected, and tapping a cell selects only that seal. All outward events (status,
 * notice dialog, confirm dialog, preview) go through the SealSelectListener set by setOnItenClick;
 * each call is null-checked, so events are dropped while no listener is set.
 */
package com.jaltenia.sdk.mobilecert.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenia.sdk.mobilecert.R;
import com.jaltenia.sdk.mobilecert.net.model.ArgsBean;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.CertSignStatusEnum;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertOrderItemSeals;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertSignInfo;
import com.jaltenia.sdk.mobilecert.ui.QMobileCertSignActivity;
import com.jaltenia.sdk.mobilecert.ui.imp.DoNext;
import com.jaltenia.sdk.mobilecert.ui.widget.shapeview.ShapeViewLinearLayout;
import com.jaltenia.sdk.mobilecert.ui.widget.shapeview.ShapeViewRelativeLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import image.SealImageLoader;
import repository.SignInfoRepository;
import util.DensityUtil;
import util.ToastUtil;

/**
 * 签名签署的印章选择 页面
 */
public class QMobileCertSignSelectView extends FrameLayout {
    /**
     * Reads the outer seals list directly, so changes to that list show after
     * notifyDataSetChanged.
     */
    public SealGridAdapter gridAdapter;

    public TextView fileNameText;
    public GridView sealGrid;
    public ShapeViewLinearLayout fileHolder;
    public TextView tipText;
    public TextView selectTitleText;
    public Button confirmButton;

    public Context context;
    /**
     * Side length of a square grid cell, and also the unit for the capped grid height.
     */
    public int     itemSize;

    public MCertSignInfo signInfo;

    /**
     * Filled only by appendSeals; the adapter and the confirm button read it.
     */
    public List<MCertOrderItemSeals> seals = new ArrayList<>();

    /**
     * 印章选择监听事件
     */
    public SealSelectListener listener;

    /**
     * The host implements these methods to show dialogs, forward status changes and open the
     * preview page.
     */
    public interface SealSelectListener {
        void showConfirmDialog(List<MCertOrderItemSeals> list);

        void showNoticeDialog(String name, String reason, boolean permitApply);

        void updateStatus(CertSignStatusEnum status);

        void openPreviewPage(String previewUrl);
    }

    /**
     * 设置回调
     * @param l
     */
    public void setOnItenClick(SealSelectListener l) {
        this.listener = l;
    }

    public QMobileCertSignSelectView(Context context) {
        this(context, null);
    }

    public QMobileCertSignSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QMobileCertSignSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_mobile_cert_sign_select, this);
        confirmButton       = findViewById(R.id.confirm);
        fileNameText        = findViewById(R.id.tv_file_name);
        sealGrid            = findViewById(R.id.gridview);
        fileHolder          = findViewById(R.id.sll_file_holder);
        tipText             = findViewById(R.id.tv_tip_content);
        selectTitleText     = findViewById(R.id.tv_select_seal_title);

        // For example, a 1080 px screen with 106 dp at density 3 (318 px) gives (1080 - 318) / 3 =
        // 254 px per cell.
        this.itemSize = (DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 106)) / 3;
        confirmButton.setOnClickListener(view -> onConfirmClick(context, view));

        //Grid 对象配置
        gridAdapter = new SealGridAdapter();
        sealGrid.setAdapter(gridAdapter);
    }

    public void setSignInfo(MCertSignInfo info) {
        this.signInfo = info;
        // The view becomes visible even when info is null, but nothing is loaded in that case.
        this.setVisibility(View.VISIBLE);

        if(null == info) {
            return;
        }

        // Tapping the file name opens the preview only when previewUrl is non-empty.
        fileNameText.setOnClickListener(view -> onPreviewClick(info, view));
        //处理签名的名称不同
        if("PERSONAL".equals(this.signInfo.signType)) {
            this.selectTitleText.setText("选择签名");
        }
        // The file row appears only when there is a title; the right arrow is added only when a
        // preview URL exists.
        if(!TextUtils.isEmpty(info.title)) {
            fileHolder.setVisibility(View.VISIBLE);
            fileNameText.setText(info.title);

            //属性设置
            Drawable drawable = getResources().getDrawable(R.drawable.icon_cert_file);
            // setCompoundDrawables draws using each drawable's bounds, so the bounds are set to
            // the intrinsic minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_cert_more);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            fileNameText.setCompoundDrawables(drawable, null,
                    TextUtils.isEmpty(info.previewUrl) ? null : rightDrawable, null);
        }

        //渲染失败原因
        if(!TextUtils.isEmpty(info.authorizeInfo)) {
            this.tipText.setText(info.authorizeInfo);
        }

        //请求印章信息
        DoNext onSealsLoaded = (DoNext<List>) list -> this.appendSeals(list);
        DoNext onMismatch = (DoNext<LinkedHashMap>) result -> showMismatchReason(info, result);
        // Copies the matching criteria from the sign info; the repository decides between the two
        // callbacks.
        ArgsBean bean = new ArgsBean();
        bean.signType = info.signType;
        bean.signName = info.signName;
        bean.alg = info.alg;
        bean.caType = info.caType;
        bean.sealIds = info.sealIds;
        bean.outRangeSeals = info.outRangeSeals;
        bean.docId = info.docId;
        SignInfoRepository.INSTANCE.requestSignInfo(bean, onSealsLoaded, onMismatch);
    }

    private void showMismatchReason(MCertSignInfo info, LinkedHashMap resMsg) {
        if (null != listener) {
            // The word is "签名" for a personal sign type (case-insensitive) and "印章" otherwise; it
            // is used in both messages below.
            String type =
                    "PERSONAL".equalsIgnoreCase(info.signType) ? "签名" : "印章";
            String name = "";
            // This default message stays when resMsg is empty or contains a sealIds or
            // outRangeSeals key.
            String remind = String.format("当前设备暂无指定%s，无法授权", type);
            // Otherwise name collects signName, caType and alg, each followed by a space.
            if (!resMsg.isEmpty() && !resMsg.containsKey("sealIds") && !resMsg.containsKey("outRangeSeals")) {
                if (!TextUtils.isEmpty(info.signName)) {
                    name = info.signName + " ";
                }
                if (!TextUtils.isEmpty(info.caType)) {
                    name = name + info.caType + " ";
                }
                if (!TextUtils.isEmpty(info.alg)) {
                    name = name + info.alg + " ";
                }
                if (!TextUtils.isEmpty(name)) {
                    // For example, signName "A" and alg "SM2" give "A SM2 ", which is formatted
                    // into the sentence ending in a newline.
                    name = String.format("当前设备暂无%s的移动%s，无法授权\n", name, type);
                }

                // Each mismatched key adds a label followed by ";". For example, signName and alg
                // give "不匹配原因：签署主体;证书算法;", and dropping the last character then adding "不匹配" gives
                // the final text.
                String reason = "不匹配原因：";
                if (resMsg.containsKey("signName")) {
                    reason += "签署主体;";
                }
                if (resMsg.containsKey("caType")) {
                    reason += "CA;";
                }
                if (resMsg.containsKey("alg")) {
                    reason += "证书算法;";
                }
                remind = reason.substring(0, reason.length() - 1) + "不匹配";
            }
            // Only a personal sign type allows the host to offer the personal apply page.
            boolean permitApply = "PERSONAL".equalsIgnoreCase(info.signType);
            this.listener.showNoticeDialog(name, remind, permitApply);
        }
    }

    /**
     * 执行重新加载印章数据
     * @param list
     */
    private void appendSeals(List list) {
        // An empty list changes nothing: no status update and no grid refresh.
        if(!list.isEmpty()) {
            //应该有数据，刷新状态
            if(null != this.listener) {
                //更新当前的状态，成功
                this.listener.updateStatus(CertSignStatusEnum.TO_BE_SIGN);
            }

            seals.addAll(list);
            if(!seals.isEmpty()) {
                // Preselecting the first seal lets the user confirm without tapping a cell.
                this.seals.get(QMobileCertSignActivity.DEFAULT_INDEX).selected = true;
            }

            // With more than six seals, the grid height is fixed at three cell heights, so the
            // remaining cells scroll.
            if (seals.size() > 6) {
                sealGrid.setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3 * itemSize));
            }

            //刷新UI
            gridAdapter.notifyDataSetChanged();
        }
    }

    private void onPreviewClick(MCertSignInfo info, View view) {
        if(null != this.listener && null != info && !TextUtils.isEmpty(info.previewUrl)) {
            this.listener.openPreviewPage(info.previewUrl);
        }
    }

    private void onConfirmClick(Context context, View view) {
        // Keeps only the seals whose selected flag is set, in list order.
        List<MCertOrderItemSeals> input = this.seals.stream().filter(seal -> seal.selected).collect(Collectors.toList());
        if(input.isEmpty()) {
            //请先选择印章
            ToastUtil.show(context, "请先选择章面");
        } else {
            //触发确认事件
            if(null != this.listener) {
                this.listener.showConfirmDialog(input);
            }
        }
    }

    /**
     * grid 显示adapter优化
     */
    public class SealGridAdapter extends BaseAdapter {
        public SealGridHolder holder;


        @Override
        public int getCount() {
            return seals.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the seal; getView reads the seals list itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(null == convertView){
                // Inflated without a parent, so explicit square layout params of itemSize are set
                // right after.
                convertView = LayoutInflater.from(context).inflate(R.layout.cert_item_gridview_seal, null);
                holder = new QMobileCertSignSelectView.SealGridHolder(convertView);
                int size = itemSize;
                convertView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                convertView.setTag(holder);
            } else {
                holder = (QMobileCertSignSelectView.SealGridHolder) convertView.getTag();
            }

            MCertOrderItemSeals seal = seals.get(position);

            //设置印章展示
            SealImageLoader.load(holder.itemImage, seal, this::refreshGrid);
            // A blue stroke and the flag icon mark the selected seal; unselected cells get a grey
            // stroke.
            holder.itemHolder.setStrokeColor(Color.parseColor(seal.selected ? "#015BED" : "#E5E7EA"));
            holder.flagImage.setVisibility(seal.selected ? View.VISIBLE : View.GONE);
            // The listener is rebound on every bind so a recycled cell acts on the seal now at
            // this position.
            holder.itemHolder.setOnClickListener(view -> onItemSelected(seal, view));
            return convertView;
        }

        private void refreshGrid(Object obj) {
            notifyDataSetChanged();
        }

        private void onItemSelected(MCertOrderItemSeals seal, View view) {
            seals.stream().forEach(seals -> {
                // Compares by reference, so exactly the tapped seal is marked selected and every
                // other seal is cleared.
                seals.selected = seals == seal;
            });
            notifyDataSetChanged();
        }


    }

    /**
     * item 子组件
     */
    public class SealGridHolder {
        public ShapeViewRelativeLayout itemHolder;
        public ImageView itemImage;
        public ImageView flagImage;

        /**
         * Looks up the cell's views once; the adapter stores the holder in the view tag for reuse.
         */
        public SealGridHolder(View view) {
            itemHolder      = view.findViewById(R.id.item_holder);
            itemImage       = view.findViewById(R.id.iv_item);
            flagImage       = view.findViewById(R.id.iv_flag);

        }
    }
}
