/*
 * Drives a signing screen through three stages in one layout: seal selection, signing in progress,
 * and a completion or error panel. initData reads the signs id from the intent, gives it to the
 * presenter and queries the sign info. showSignInfo then hands the info to the select view, which
 * loads seals and reports back through the listener set in findViews. Confirming a seal goes
 * through a dialog to presenter.confirmSeals. The CertSignView callbacks below switch stages by
 * toggling the visibility of selectView, signingView and completeHolder, and onBackClick uses that
 * visibility to tell which stage is active.
 */
package com.jaltenia.sdk.mobilecert.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenia.sdk.mobilecert.R;
import com.jaltenia.sdk.mobilecert.base.CommonActivity;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.CertSignStatusEnum;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertOrderItemSeals;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertSignInfo;
import com.jaltenia.sdk.mobilecert.net.model.type.CertApplyType;
import com.jaltenia.sdk.mobilecert.ui.widget.MobileCertSealImageHorizontalView;
import com.jaltenia.sdk.mobilecert.ui.widget.QMobileCertSignErrorView;
import com.jaltenia.sdk.mobilecert.ui.widget.QMobileCertSignSelectView;
import com.jaltenia.sdk.mobilecert.ui.widget.QMobileCertSigningView;
import com.jaltenia.sdk.mobilecert.ui.widget.shapeview.TagShapeView;
import com.jaltenia.sdk.mobilecert.util.helper.QYSQrCodeHelp;

import java.util.List;
import java.util.Map;

import adapter.SignedRecordAdapter;
import confirm.ConfirmDialog;
import dialog.CommonDialog;
import dialog.DialogBuilder;
import presenter.CertSignCallback;
import presenter.CertSignContractView;
import presenter.CertSignPresenter;
import presenter.CertSignView;
import presenter.SignInfoCallback;
import storage.SpHelper;
import util.DensityUtil;

/**
 * 签名签署页面
 */
public class QMobileCertSignActivity extends CommonActivity<CertSignContractView, CertSignPresenter> implements CertSignView{

    /**
     * While this view is visible the screen counts as being in the authorization stage;
     * onBackClick and onKeyDown rely on that.
     */
    public QMobileCertSignSelectView selectView;
    public QMobileCertSigningView    signingView;

    /**
     * Position of the seal that the select view marks as selected once seals have loaded.
     */
    public static final int DEFAULT_INDEX = 0;

    //完成展示View
    public ConstraintLayout          completeHolder;
    public QMobileCertSignErrorView  errorView;
    public TagShapeView              authSealTag;
    public TextView                  completeTotalText;
    public MobileCertSealImageHorizontalView completeSealImageView;
    public RecyclerView              completeRecyclerView;
    public View                      completeDivide;

    /**
     * Set in initData from the "ARGS_SIGNSID" extra, and null if the extra is absent; reused by
     * reloadSeals and confirmSeals.
     */
    public String                    signsId;       //签署ID

    @Override
    public int getHeaderType() {
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_qmobile_cert_sign;
    }

    @Override
    public void initExtra() { }

    @Override
    public void findViews() {
        // These fields stay null until this runs; bindListeners and every callback below
        // dereference them without checks.
        selectView        = findViewById(R.id.cert_select_view);
        signingView       = findViewById(R.id.cert_signing_view);
        completeHolder    = findViewById(R.id.ll_complete_holder);
        errorView         = findViewById(R.id.sign_error_view);

        authSealTag         = findViewById(R.id.tag_auth_seal);
        completeTotalText   = findViewById(R.id.tv_complete_sign_total);
        completeSealImageView      = findViewById(R.id.seal_image_horizontal_complete);
        completeRecyclerView       = findViewById(R.id.recyclerview_complete);
        completeDivide      = findViewById(R.id.v_complete_divide);

        //监听select View
        selectView.setOnItenClick(new QMobileCertSignSelectView.SealSelectListener() {

            /**
             * 触发签名
             * @param seals
             */
            private void confirmSeals(List<MCertOrderItemSeals> seals) {
                // Stores the confirmation time in preferences first, then asks the presenter to
                // sign the chosen seals for the current signs id.
                SpHelper.saveLastTime(context, System.currentTimeMillis());
                presenter.confirmSeals(signsId, seals);
            }

            @Override
            public void showConfirmDialog(List<MCertOrderItemSeals> seals) {
                //展示确认的弹框
                ConfirmDialog dialog = new ConfirmDialog();
                // Signing starts only from the dialog's onConfirm callback, never from this method
                // directly.
                dialog.showDialog(getSupportFragmentManager(), logTag);
                dialog.onConfirm = () -> confirmSeals(seals);
            }

            @Override
            public void showNoticeDialog(String name, String reason, boolean permitApply) {
                //提示弹框
                boolean showSeal = !TextUtils.isEmpty(SpHelper.getLastTag(context));
                // name may be an empty string from the select view, so the message can be just the
                // reason.
                String msg = name + reason;
                DialogBuilder builder = DialogBuilder.create();
                Typeface typeface = Typeface.create(Typeface.DEFAULT,Typeface.NORMAL);
                int titleGravity = 0;
                int messageGravity = 0;
                int contentGravity = Gravity.CENTER;
                String title = getString(R.string.lib_notice);
                CommonDialog.DialogAction positiveAction = null;
                CommonDialog.DialogAction negativeAction = null;
                CommonDialog.DialogAction neutralAction = null;
                String positiveText = null, negtiveText = null, neutralText= null;

                int positiveColor = 0;
                if (showSeal) {
                    // permitApply comes from the select view and is true only for a personal sign
                    // type.
                    neutralAction = () -> jumpToApplyMobileCert(permitApply);

                    negtiveText = getString(R.string.qys_i_know);
                    positiveColor = context.getResources().getColor(R.color.lib_blue_normal);
                    negativeAction = () -> finish();
                    neutralText = "前往申请";
                } else {
                    positiveText = getString(R.string.qys_i_know);
                    positiveAction = () -> finish();
                }

                CommonDialog dialog = new CommonDialog();
                dialog.dialogStyle = 0;
                dialog.showIcon = false;
                dialog.neutralText = neutralText;
                dialog.neutralAction = neutralAction;
                dialog.negativeText = negtiveText;
                dialog.negativeAction = negativeAction;
                dialog.positiveText = positiveText;
                dialog.positiveAction = positiveAction;
                dialog.title = title;
                dialog.message = msg;
                dialog.extraMessage = null;
                dialog.showClose = false;
                dialog.positiveColor = positiveColor;
                dialog.titleGravity = titleGravity;
                dialog.typeface = typeface;
                dialog.messageGravity = messageGravity;
                dialog.contentGravity = contentGravity;
                dialog.dialogBuilder = builder;
                dialog.show(getSupportFragmentManager(), logTag);

            }

            @Override
            public void updateStatus(CertSignStatusEnum status) {
                // The select view sends TO_BE_SIGN here once a non-empty seal list has loaded.
                presenter.updateStatus(status);
            }

            @Override
            public void openPreviewPage(String previewUrl) {
                QMobileCertSignActivity.this.openPreviewPage(previewUrl);
            }

            /**
             * 判断类型跳转申请
             * @param auth
             */
            private void jumpToApplyMobileCert(boolean auth) {
                // For example, permitApply true selects CertApplyType.PERSONAL, and false selects
                // ENTERPRISE. The screen closes after the jump.
                QYSQrCodeHelp.jumpToApplyMobileCertByH5(QMobileCertSignActivity.this, auth ? CertApplyType.PERSONAL : CertApplyType.ENTERPRISE);
                QMobileCertSignActivity.this.finish();
            }
        });
    }

    @Override
    public void bindListeners() {
        //监听关闭事件
        findViewById(R.id.btn_know).setOnClickListener(this::onKnowClick);

        //监听签署事件
        signingView.setOnItemClick(this::reloadSeals);
    }

    @Override
    public void onBackClick(View v) {
        // During authorization, back sends AUTHORIZE_CLOSE to the presenter instead of closing. In
        // later stages it uses the base back handling.
        if (selectView.getVisibility() == View.VISIBLE) {
            //表示还在授权阶段
            presenter.updateStatus(CertSignStatusEnum.AUTHORIZE_CLOSE);
        } else {
            super.onBackClick(v);
        }
    }

    @Override
    public void initData() {
        //设置title
        setTitle(getString(R.string.qys_cert_sign_title));

        // 绑定数据
        signsId = getIntent().getStringExtra("ARGS_SIGNSID");
        // The presenter receives the id both as a field and through saveSignsId before the first
        // query runs.
        presenter.signsId = signsId;
        presenter.saveSignsId(signsId);
        // The first network request; its result comes back through SignInfoCallback, which is
        // built on the presenter.
        presenter.model.querySignInfo(null, signsId, new SignInfoCallback(presenter));
    }

    /**
     * 感知关闭事件
     * @param v
     */
    private void   onKnowClick(View v) {
        //直接关闭页面
       finish();
    }

    /**
     * 重新加载印章
     */
    private void reloadSeals() {
        // Reuses the id stored in initData; the result goes to the presenter through
        // CertSignCallback.
        presenter.model.querySeals(null, this.signsId, new CertSignCallback(presenter));
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key on key-down follows the same stage rule as the header back button;
        // returning true stops default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showErrorType(int type) {
        errorView.setErrorType(type);
    }

    @Override
    public void showSignInfo(MCertSignInfo info) {
        //设置title
        if(null != info)
        if("PERSONAL".equals(info.signType)) {//签名签署
            //标题设置
            if(null != this.headerView)
            this.headerView.setHeaderTitle("移动签名签署");
            //授权标签
            authSealTag.setText("授权签名");
        }

        //展示
        selectView.setSignInfo(info);
    }

    @Override
    public void showSigningView(MCertSignInfo info, List<MCertOrderItemSeals> seals) {
        // Hides selection and passes the info and seals to the signing view, with the preview
        // opener used for its file links.
        this.setLoading(false);
        selectView.setVisibility(View.GONE);
        signingView.start(info, seals, this::openPreviewPage);
    }


    @Override
    public void showSignComplete(MCertSignInfo info, List<MCertOrderItemSeals> seals, int signCount, Map<String, Map<String, Integer>> signProgress) {
        this.setLoading(true);
        // Replaces the signing view with the completion holder.
        signingView.setVisibility(View.GONE);

        //展示完成的界面
        completeHolder.setVisibility(View.VISIBLE);
        //数据更新
        if(signCount == 0) {
            //表示未签署
            errorView.setErrorType(3);
        } else {
            // The file count is the number of outer map keys. For example, two keys and signCount
            // 5 give "文件：2份   已签：5次".
            String summai = String.format("文件：%d份   已签：%d次", signProgress.size(), signCount);
            completeTotalText.setText(summai);

            // The 55 dp size is converted to pixels before being passed with the seal list.
            completeSealImageView.showSeals(seals, 3, DensityUtil.dpToPx(context, 55));


            if(signCount == 0) {
                completeRecyclerView.setVisibility(View.GONE);
                completeDivide.setVisibility(View.INVISIBLE);
            } else {
                completeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                // Each signed-record row comes from the signProgress map.
                completeRecyclerView.setAdapter(new SignedRecordAdapter(signProgress));
            }
        }
    }

    @Override
    public void updateSigningProgress(int totalSigns, Map<String, Map<String, Integer>> signProgress) {
        // Progress that arrives after the signing view has been hidden is ignored.
        if (signingView.getVisibility() == View.VISIBLE) {
            signingView.countText.setText(String.format(signingView.context.getString(R.string.qys_cert_sign_stop_with_count), totalSigns));
            signingView.adapter.setData(signProgress);
            signingView.adapter.notifyDataSetChanged();
            // The guard avoids scrolling to position -1 on an empty list; otherwise the newest
            // entry is scrolled into view.
            if (signingView.adapter.getItemCount() > 0) {
                signingView.recyclerView.scrollToPosition(signingView.adapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onSignStatusChanged(CertSignStatusEnum status, boolean finish) {
        // finish true closes the screen whatever the status is.
        if(finish) {
            //直接关闭
            finish();
        } else {
            // Only these five statuses switch to the completion holder showing the status
            // description; any other status leaves the views unchanged.
            if(status == CertSignStatusEnum.AUTHORIZE_CLOSE || status == CertSignStatusEnum.QR_INVALID
                    || status == CertSignStatusEnum.AUTHORIZE_TIMEOUT || status == CertSignStatusEnum.FINISHED
                    || status == CertSignStatusEnum.SIGNING) {
                //授权超时、二维码失效、关闭按钮
                this.setLoading(true);
                selectView.setVisibility(View.GONE);
                signingView.setVisibility(View.GONE);
                completeHolder.setVisibility(View.VISIBLE);

                //更新错误类型
                errorView.setErrorMessage(status.desc);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void openPreviewPage(String previewUrl) {
        // Opens the preview in QCommonWebView, passing the URL and a fixed title as extras.
        Intent intent = new Intent(this, QCommonWebView.class);
        intent.putExtra("WEBVIEW_URL", previewUrl);
        intent.putExtra("WEBVIEW_TITLE", "文件预览");
        startActivity(intent);
    }
}
