/*
 * Shows what a scanned or screen-recognized code contains and, depending on that text, either
 * hands it to another screen or renders it on this page. onCreate reads the scanned text from the
 * launching intent into mScanResult; every later check reads that field. Recognized-picture
 * results always stay as copyable text. Camera scans go through initData and then doEteamsScan,
 * which try these in order: WeChat, Alipay and QQ links (a prompt to open that app), other links
 * (web view), barcodes (a network lookup filled into the goods panel), calendar subscriptions,
 * MECARD and vCard contacts (the contact card), and plain text. initView must run first because
 * every later step writes to the view fields it resolves.
 */
package com.zalmevel.app.businesskit.module.scan.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.flyco.roundview.RoundTextView;
import com.google.gson.Gson;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseActivity;
import com.zalmevel.app.businesskit.module.scan.ScanUtils;
import com.zalmevel.app.businesskit.module.scan.model.GoodsVo;
import com.zalmevel.app.businesskit.module.scan.model.MecardVo;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IThemeUtilsService;
import com.zalmevel.app.util.autoservice.IWebViewService;
import com.zalmevel.app.util.callback.AppCommonCallback;
import com.zalmevel.app.util.dialog.DialogUtils;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.open.AppOpenUtil;
import com.zalmevel.app.util.permission.EMobilePermission;
import com.zalmevel.app.util.permission.PermissionCallBack;
import com.zalmevel.app.util.rx.BaseObserver;
import com.zalmevel.app.util.rx.RxBindingUtils;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.task.AppRxTask;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single-page activity whose visible mode (goods panel, contact card or plain text) is chosen once
 * per launch by the routing in initData, with mScanResult and mCardVo as the only state shared
 * between the steps.
 */
public class ScanResultActivity extends PBaseActivity {
    /**
     * Prefix that marks calendar-subscription text; the subscribe click swaps it for "https:"
     * before opening the system browser.
     */
    public static final String WEBCAL = "webcal:";
    /**
     * Checked anywhere in the text by isCard and doEteamsScan; parseMecard removes every
     * occurrence of it before splitting the fields.
     */
    public static final String MECARD_TAG = "MECARD:";
    /**
     * A vCard is recognised only when this marker and VCARD_TAG_END both appear somewhere in the
     * text.
     */
    public static final String VCARD_TAG_START = "BEGIN:VCARD";
    public static final String VCARD_TAG_END = "END:VCARD";
    public static final String GROUP_SHARE_TAG_START = "groupShare";
    /**
     * Intent keys written by launch and read back in onCreate; a missing EXTRA_IS_RECOGNIZE reads
     * as false, so the camera-scan path is the default.
     */
    public static final String EXTRA_SCAN_RESULT = "EXTRA_SCAN_RESULT";
    public static final String EXTRA_IS_RECOGNIZE = "EXTRA_IS_RECOGNIZE";

    /**
     * Raw scanned text taken from the intent; doEteamsScan may shorten it by one trailing '?', and
     * both copy actions put its current value on the clipboard.
     */
    private String mScanResult;
    private boolean isRecognizePic;
    /**
     * Localized prompts loaded in onCreate before either display path reads them; they are reused
     * by initRecognizeResult and by the plain-text branch of doEteamsScan.
     */
    private String mScanTheContent, mCopayRemind;
    //------------------------------------
    private LinearLayout mGoodsPrice, mGoodsBrand, mGoodsSpec;
    private TextView mGoodsName, mSupplier, mBottomTv;
    private TextView mGoodsSpecValue, mGoodsBrandValue, mGoodsPriceValue;
    private LinearLayout mGoodsLayout;

    //------------------------------------

    private TextView mScanResultTv;
    private TextView mURLTextView;//只用于展示用日历订阅二维码

    private TextView mScanTitleRemind;//扫描结果提示

    private LinearLayout llContact;

    //名片正文-----------------------------------
    private TextView tvName, tvTitle, tvTitleContent, tvDept, tvDeptContent, tvHomepage, tvHomepageContent, tvMobile, tvMobileContent,
            tvTelephone, tvTelephoneContent, tvMail, tvMailContent, tvAddress, tvAddressContent, tvOrganization, tvOrganizationContent;

    private RoundTextView tvSave;
    /**
     * Filled by parseMecard or parseVcard and read again when the save button is tapped, so the
     * contact import uses the parsed values rather than the text in the views.
     */
    private MecardVo mCardVo;
    private ImageView ivRightArrow;
    private CardView cardView;//备注区
    private LinearLayout llRoot;//rootView
    private RelativeLayout rlHomepage;

    /**
     * Camera-scan entry point; equivalent to passing isRecognizePic as false.
     */
    public static void launch(Context context, String scanResult) {
        launch(context, scanResult, false);
    }

    /**
     * Packs the text and the recognize flag into the intent that onCreate reads back.
     */
    public static void launch(Context context, String scanResult, boolean isRecognizePic) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        intent.putExtra(EXTRA_SCAN_RESULT, scanResult);
        intent.putExtra(EXTRA_IS_RECOGNIZE, isRecognizePic);
        context.startActivity(intent);

        // The transition can only be overridden on an Activity, so a context that does not resolve
        // to one starts the page with the default animation.
        Activity activity = Utils.getActivity(context);
        if (activity != null) {
            //扫码结果页动画从右向左
            activity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation_left_out);
        }
    }

    /**
     * initView runs before any content method because all of them write to the fields it assigns;
     * the title is then chosen from the scan mode before the content is filled in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_result_layout);
        initView();
        themeTopBar();

        // May be null when the intent carries no text; every content check guards with
        // TextUtils.isEmpty, so an empty result leaves the layout as inflated.
        mScanResult = getIntent().getStringExtra(EXTRA_SCAN_RESULT);

        isRecognizePic = getIntent().getBooleanExtra(EXTRA_IS_RECOGNIZE, false);
        mScanTheContent = LanguageUtil.getTextFromId("148290", "扫描到以下内容");
        mCopayRemind = LanguageUtil.getTextFromId("148291", "如需使用,可通过复制操作获取内容");
        if (themeUtils != null) {
            //默认返回按钮
            if (themeUtils.getActionBackIcon(this) != null) {
                getTopBar().setBackImageDrawable(themeUtils.getActionBackIcon(this));
            }
        }
        // Returning here skips init and initData, so a recognized picture is never routed to
        // another app, a web view or a network lookup and is always shown as copyable text.
        if (isRecognizePic) {
            //识别屏幕二维码跳转到这个页面
            getTopBar().setTitle(LanguageUtil.getTextFromId("148229", "识别结果"));
            initRecognizeResult();
            return;
        }
        //名片特殊扫码结果
        if (isCard()) {
            getTopBar().setTitle(LanguageUtil.getTextFromId("87574", "名片"));
        } else {
            getTopBar().setTitle(LanguageUtil.getTextFromId("148292", "扫码结果"));
        }

        // init wires the default copy action on the bottom text before initData picks a branch;
        // some branches then bind their own click on the same view.
        init();
        initData();
    }

    /**
     * Resolves every view this activity uses; the goods, plain-text and contact layouts all live
     * in scan_result_layout and are shown or hidden later by the chosen branch.
     */
    private void initView() {
        mGoodsName = findViewById(R.id.goods_name);
        mSupplier = findViewById(R.id.goods_supplier);
        mGoodsSpec = findViewById(R.id.goods_spec);
        mGoodsSpecValue = findViewById(R.id.goods_spec_value);
        mGoodsBrand = findViewById(R.id.goods_brand);
        mGoodsBrandValue = findViewById(R.id.goods_brand_value);
        mGoodsPrice = findViewById(R.id.goods_price);
        mGoodsPriceValue = findViewById(R.id.goods_price_value);
        mGoodsLayout = findViewById(R.id.goods_layout);
        mBottomTv = findViewById(R.id.bottom_text);
        mScanResultTv = findViewById(R.id.scan_result_tv);
        mURLTextView = findViewById(R.id.url_textview);
        mScanTitleRemind = findViewById(R.id.scan_title_remind);
        //名片布局
        llContact = findViewById(R.id.ll_contact);
        tvName = findViewById(R.id.tv_name);
        tvTitle = findViewById(R.id.tv_title);
        tvTitleContent = findViewById(R.id.tv_title_content);
        tvDept = findViewById(R.id.tv_dept);
        tvDeptContent = findViewById(R.id.tv_dept_content);
        rlHomepage = findViewById(R.id.rl_homepage);
        tvHomepage = findViewById(R.id.tv_homepage);
        ivRightArrow = findViewById(R.id.iv_right_arrow);
        tvHomepageContent = findViewById(R.id.tv_homepage_content);
        tvMobile = findViewById(R.id.tv_mobile);
        tvMobileContent = findViewById(R.id.tv_mobile_content);
        tvTelephone = findViewById(R.id.tv_telephone);
        tvTelephoneContent = findViewById(R.id.tv_telephone_content);
        tvMail = findViewById(R.id.tv_mail);
        tvMailContent = findViewById(R.id.tv_mail_content);
        tvAddress = findViewById(R.id.tv_address);
        tvAddressContent = findViewById(R.id.tv_address_content);
        tvOrganization = findViewById(R.id.tv_organization);
        tvOrganizationContent = findViewById(R.id.tv_organization_content);
        //下方区域
        tvSave = findViewById(R.id.tv_save);
        //备注区
        cardView = findViewById(R.id.card_view);
        //rootView
        llRoot = findViewById(R.id.ll_root);
        // When the theme service can be loaded, the save button takes the primary colour and the
        // dark variant for its pressed state; otherwise it keeps the layout colours.
        IThemeUtilsService themeUtilsService = EmobileServiceLoader.load(IThemeUtilsService.class);
        if (themeUtilsService != null) {
            tvSave.getDelegate().setBackgroundColor(themeUtilsService.getColorPrimary());
            tvSave.getDelegate().setBackgroundPressColor(themeUtilsService.getColorPrimaryDark());
        }


        //拨打电话
        RxBindingUtils.setViewClicks(tvMobileContent, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Reads the text at click time, so it dials whatever number initMecard put in that
                // view; onClickPhone ignores an empty string.
                onClickPhone(tvMobileContent.getText().toString());
            }
        });
        RxBindingUtils.setViewClicks(tvTelephoneContent, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onClickPhone(tvTelephoneContent.getText().toString());
            }
        });
        //发送邮件
        RxBindingUtils.setViewClicks(tvMailContent, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // onSendEmail also reads the address from the displayed text, not from mCardVo.
                onSendEmail();
            }
        });
        //打开主页
        RxBindingUtils.setViewClicks(rlHomepage, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The homepage row is hidden when the card has no URL, so this click is only
                // reachable when a URL is shown.
                openHomePage();
            }
        });
    }

    /**
     * Plain-text presentation used for recognized pictures; the text is always centred here,
     * unlike initGoodData, which picks the alignment from the line count.
     */
    private void initRecognizeResult() {
        mScanTitleRemind.setText(mScanTheContent);
        mBottomTv.setText(mCopayRemind);
        setBottomTvDrawable(getResources().getDrawable(R.drawable.ic_copy_text));

        mGoodsLayout.setVisibility(View.GONE);
        mScanTitleRemind.setVisibility(View.VISIBLE);
        mBottomTv.setVisibility(View.VISIBLE);
        mScanResultTv.setVisibility(View.VISIBLE);
        mScanResultTv.setText(mScanResult);
        mScanResultTv.setGravity(Gravity.CENTER_HORIZONTAL);

        // Tapping the bottom text copies the full original mScanResult, not a trimmed or parsed
        // form.
        RxBindingUtils.setViewClicks(mBottomTv, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                //复制
                ScanUtils.setClipboardData(mContext, mScanResult);
            }
        });
    }

    /**
     * Relative "end" position means the icon follows the text and moves to the left side in
     * right-to-left layouts.
     */
    private void setBottomTvDrawable(Drawable drawable) {
        //图标显示在文字末尾
        mBottomTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Default bottom action for camera scans; it copies the raw text unless a later branch binds
     * its own click on mBottomTv.
     */
    private void init() {

        mBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //复制
                ScanUtils.setClipboardData(mContext, mScanResult);
            }
        });
    }

    /**
     * Matches when the text is a URL (as ScanUtils.isUrl decides) and contains one of these hosts
     * anywhere, so a host inside a query string, e.g. "?r=weixin.qq.com", also counts.
     */
    private boolean isWechatUrl() {
        return !TextUtils.isEmpty(mScanResult) && ScanUtils.isUrl(mScanResult)
                && (mScanResult.contains("u.wechat.com") ||
                mScanResult.contains("weixin.qq.com") ||
                mScanResult.contains("login.weixin"));
    }

    private boolean isQQUrl() {
        return !TextUtils.isEmpty(mScanResult) && ScanUtils.isUrl(mScanResult)
                && (mScanResult.contains("qm.qq.com") ||
                mScanResult.contains("txz.qq.com") ||
                mScanResult.contains("jq.qq.com"));
    }

    /**
     * Needs no URL check: "MECARD:" anywhere in the text is enough, while a vCard needs both begin
     * and end markers; onCreate uses this only to choose the page title.
     */
    private boolean isCard() {
        return !TextUtils.isEmpty(mScanResult) && (mScanResult.contains(MECARD_TAG)
                || (mScanResult.contains(VCARD_TAG_START) && mScanResult.contains(VCARD_TAG_END)));
    }

    /**
     * Same substring rule as the WeChat check: any URL containing "alipay.com" qualifies.
     */
    private boolean isAlipayUrl() {
        return !TextUtils.isEmpty(mScanResult) && ScanUtils.isUrl(mScanResult)
                && mScanResult.contains("alipay.com");
    }

    /**
     * Does nothing for empty text. The checks run in a fixed order, WeChat then Alipay then QQ, so
     * a URL matching several hosts takes the first one that matches.
     */
    private void initData() {
        String wechatRemind = LanguageUtil.getTextFromId("148230", "检测到微信相关二维码,是否开启微信扫一扫?");
        String alipayRemind = LanguageUtil.getTextFromId("148231", "检测到支付宝相关二维码,是否开启支付宝扫一扫?");
        String qqRemind = LanguageUtil.getTextFromId("148232", "检测到QQ相关二维码,是否打开QQ?");

        if (!TextUtils.isEmpty(mScanResult)) {
            // The text is rendered first so the page is not blank behind the prompt; if the prompt
            // is not confirmed, the user stays on this text view.
            if (isWechatUrl()) {
                initGoodData(null);
                showRemindDialog(wechatRemind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ScanUtils.openWechatScan(ScanResultActivity.this);
                        // Finishing after handing off keeps this page from reappearing when the
                        // user comes back from the other app.
                        finish();
                    }
                });
            } else if (isAlipayUrl()) {
                initGoodData(null);
                showRemindDialog(alipayRemind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ScanUtils.openAlipayScan(ScanResultActivity.this);
                        finish();
                    }
                });
            } else if (isQQUrl()) {
                initGoodData(null);
                showRemindDialog(qqRemind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ScanUtils.openQQ(ScanResultActivity.this);
                        finish();
                    }
                });
            } else {
                // Everything not claimed by the three app checks goes through the generic
                // classifier.
                doEteamsScan();
            }
        }
    }

    /**
     * Branch order matters: the URL test runs first, then the barcode test, then the calendar,
     * MECARD, vCard and plain-text cases, so text that ScanUtils treats as a URL or barcode never
     * reaches the card parsers.
     */
    private void doEteamsScan() {
        //扫到 日历订阅的 二维码 文 本
        String remindSubscribe = LanguageUtil.getTextFromId("148233", "检测到一个日历文本");
        String subscribeContent = LanguageUtil.getTextFromId("148234", "如需使用,可订阅到本地");

        //判断是否是链接
        if (ScanUtils.isUrl(mScanResult)) {
            if (mScanResult.endsWith("?")) {
                //过滤掉末尾的问号
                mScanResult = mScanResult.substring(0, mScanResult.length() - 1);
            }

            IWebViewService webViewService = EmobileServiceLoader.load(IWebViewService.class);
            // The page finishes only after a web view was started; if the service cannot be
            // loaded, the activity stays open with the layout untouched.
            if (webViewService != null) {
                webViewService.startWebViewActivity(this, mScanResult);
                finish();
            }
        } else if (ScanUtils.isGoods(mScanResult)) {
            //扫描到的是条形码，查询商品详情
            queryGoodsDetailByBarcode(mScanResult);
        } else if (mScanResult.contains(WEBCAL)) {
            //扫到订阅日历的二维码
            initGoodData(null);
            // Calendar branch: the generic text view is set up first, then its prompts and icon
            // are replaced with the subscription wording.
            mScanTitleRemind.setText(remindSubscribe);
            mBottomTv.setText(subscribeContent);
            mURLTextView.setVisibility(View.VISIBLE);
            setBottomTvDrawable(getResources().getDrawable(R.drawable.ic_scan_subscribe));
            RxBindingUtils.setViewClicks(mBottomTv, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    //进行订阅
                    if (mScanResult.startsWith(WEBCAL)) {
                        AppOpenUtil.launchSystemBrowser(mScanResult.replace(WEBCAL, "https:"));
                    }
                }
            });
        } else if (mScanResult.contains(MECARD_TAG)) {
            //扫到了名片的二维码
            parseMecard(mScanResult);
        } else if (mScanResult.contains(VCARD_TAG_START) && mScanResult.contains(VCARD_TAG_END)) {
            // Both card parsers end in initMecard, which replaces the text layout with the contact
            // card.
            parseVcard(mScanResult);
        } else {
            // Fallback for any other text: shown as-is with the copy prompt and copy icon.
            initGoodData(null);
            mScanTitleRemind.setText(mScanTheContent);
            mBottomTv.setText(mCopayRemind);
            setBottomTvDrawable(getResources().getDrawable(R.drawable.ic_copy_text));
        }

    }

    /**
     * Runs the request in doWork off the caller, then passes the reply string to onSuccess or the
     * error to onFail; the subscription goes through autoBindLifecycle before it is subscribed.
     */
    private void queryIsExpressNumber(final String code) {
        AppRxTask.doWork(new AppCommonCallback<String>() {
            @Override
            public String doWork() throws Exception {
                // The logistics number is sent as a query parameter together with the two app
                // credentials.
                return EmOkHttp.get().url(NewAPIConst.API_URL_SEARCH_IS_EXPRESS_NUMBER)
                        .addParams("logistics_no", code)
                        .addParams("app_id", "YOUR_APP_ID")
                        .addParams("app_secret", "YOUR_APP_SECRET")
                        .build().execute();
            }
        }).compose(RxThreadUtils.<String>observableToMain())
                .as(autoBindLifecycle())
                .subscribe(new BaseObserver<String>() {

                    @Override
                    public void onSuccess(final String result) {
                        try {
                            // An empty reply does nothing at all, so neither the express page nor
                            // the text view appears in that case.
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject();
                                boolean needHintWebPage = false;
                                if (jsonObject.has("data")) {
                                    jsonObject = jsonObject.optJSONObject("data");
                                    if (jsonObject != null && jsonObject.has("searchList")) {
                                        JSONArray searchJSONArray = jsonObject.optJSONArray("searchList");
                                        if (searchJSONArray != null && searchJSONArray.length() > 0) {
                                            JSONObject searchJSONObject = searchJSONArray.optJSONObject(0);
                                            if (searchJSONObject != null) {
                                                //判断是否是快递
                                                if (searchJSONObject.has("logisticsTypeName") && !TextUtils.isEmpty(searchJSONObject.optString("logisticsTypeName"))) {
                                                    needHintWebPage = true;
                                                }
                                            }
                                        }
                                    }
                                }

                                // needHintWebPage becomes true only when jsonObject holds
                                // data.searchList whose first entry has a non-empty
                                // logisticsTypeName; any other shape falls through to the
                                // plain-text view.
                                if (needHintWebPage) {
                                    IWebViewService webViewService = EmobileServiceLoader.load(IWebViewService.class);
                                    if (webViewService != null) {
                                        // The express page address is built from mScanResult, not
                                        // from the code argument. This activity finishes even when
                                        // the web view service cannot be loaded.
                                        webViewService.startWebViewActivity(ScanResultActivity.this, NewAPIConst.API_URL_SEARCH_EXPRESS_INFO + mScanResult);
                                    }
                                    finish();
                                } else {
                                    initGoodData(null);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        initGoodData(null);
                    }
                });
    }

    /**
     * Asynchronous barcode lookup. Until a reply arrives the page keeps its inflated layout; an
     * empty reply leaves it that way, because only non-empty replies and failures call
     * initGoodData.
     */
    private void queryGoodsDetailByBarcode(final String code) {
        AppRxTask.doWork(new AppCommonCallback<String>() {
            @Override
            public String doWork() throws Exception {
                // Same request shape as the express query, with the scanned code sent as
                // "barcode".
                return EmOkHttp.get().url(NewAPIConst.API_URL_SEARCH_GOODS_BY_BARCODE)
                        .addParams("barcode", code)
                        .addParams("app_id", "YOUR_APP_ID")
                        .addParams("app_secret", "YOUR_APP_SECRET")
                        .build().execute();
            }
        }).compose(RxThreadUtils.<String>observableToMain())
                .as(autoBindLifecycle())
                .subscribe(new BaseObserver<String>() {

                    @Override
                    public void onSuccess(final String result) {
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                // Throws for text that is not a JSON object, which the catch below
                                // turns into the plain-text view.
                                JSONObject json = new JSONObject(result);

                                GoodsVo goodsVo = null;
                                if (json.has("data")) {
                                    json = json.optJSONObject("data");
                                    if (json != null) {
                                        // Only a "data" value that is a JSON object is mapped; a
                                        // missing key, a null or an array leaves goodsVo null.
                                        goodsVo = new Gson().fromJson(json.toString(), GoodsVo.class);
                                    }
                                }
                                // With a null goodsVo this shows the scanned code as text, so "no
                                // product found" and "not a product" look the same to the user.
                                initGoodData(goodsVo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // a reply that is not the goods JSON (a server error page) shows the code as text
                            initGoodData(null);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // no goods to show: the scanned code is shown as text
                        initGoodData(null);
                    }
                });
    }

    /**
     * Strips the MECARD marker, splits the rest on ';' and maps each "KEY:value" segment into a
     * fresh MecardVo. A repeated key keeps its last value. MECARD sets neither department nor work
     * telephone. Any exception is printed and the card is not shown.
     */
    private void parseMecard(String content) {
        try {
            mCardVo = new MecardVo();
            if (!TextUtils.isEmpty(content)) {
                //去掉头部标记
                if (content.contains("MECARD:")) {
                    // replace removes every "MECARD:" in the text, not only the leading one.
                    content = content.replace("MECARD:", "");
                }
                //分割字符
                String[] arrays = content.split(";");
                if (arrays != null && arrays.length > 0) {
                    for (int i = 0; i < arrays.length; i++) {
                        String nArray = arrays[i];

                        if (!TextUtils.isEmpty(nArray)) {
                            // The key test is on an upper-cased copy but the prefix removal is
                            // case-sensitive, so "n:Ann" is stored as "n:Ann". A segment matching
                            // several keys takes the first branch in this order.
                            if (nArray.toUpperCase().contains("N:")) {
                                //姓名
                                nArray = nArray.replace("N:", "");
                                // Example: the segment "N:Doe,John" becomes the name "Doe,John"; a
                                // "TEL:" segment fills the mobile field, never the work telephone.
                                mCardVo.setName(nArray);
                            } else if (nArray.toUpperCase().contains("TEL:")) {
                                //电话号码
                                nArray = nArray.replace("TEL:", "");
                                mCardVo.setMobile(nArray);
                            } else if (nArray.toUpperCase().contains("EMAIL:")) {
                                //邮箱
                                nArray = nArray.replace("EMAIL:", "");
                                mCardVo.setEmail(nArray);
                            } else if (nArray.toUpperCase().contains("NOTE:")) {
                                //备注
                                nArray = nArray.replace("NOTE:", "");
                                mCardVo.setMark(nArray);
                            } else if (nArray.toUpperCase().contains("BDAY:")) {
                                //出生日期
                                nArray = nArray.replace("BDAY:", "");
                                mCardVo.setBirthday(nArray);
                            } else if (nArray.toUpperCase().contains("ADR:")) {
                                //地址
                                nArray = nArray.replace("ADR:", "");
                                mCardVo.setAddress(nArray);
                            } else if (nArray.toUpperCase().contains("ORG:")) {
                                //公司组织
                                nArray = nArray.replace("ORG:", "");
                                mCardVo.setCompany(nArray);
                            } else if (nArray.toUpperCase().contains("TIL:")) {
                                //职位头衔
                                nArray = nArray.replace("TIL:", "");
                                mCardVo.setTitle(nArray);
                            } else if (nArray.toUpperCase().contains("URL:")) {
                                //主页
                                nArray = nArray.replace("URL:", "");
                                mCardVo.setUrl(nArray);
                            }
                        }
                    }
                }
            }
            // Reached even when the content is empty, which shows an empty card with only the
            // labels.
            initMecard(mCardVo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits the vCard into lines and maps known properties into a fresh MecardVo by keyword tests
     * on each upper-cased line. Most values are the text between the first and second ':'. A
     * repeated property keeps its last value, and an exception is printed without showing the
     * card.
     */
    private void parseVcard(String content) {
        try {
            mCardVo = new MecardVo();
            if (!TextUtils.isEmpty(content)) {

                //分割字符
                String[] arrays = content.split("\\v");
                // The lines come from splitting on the regex \v, which matches any vertical
                // whitespace, so CRLF line ends yield an empty piece between '\r' and '\n' that
                // the isEmpty check skips.
                if (arrays != null && arrays.length > 0) {
                    for (int i = 0; i < arrays.length; i++) {
                        String nArray = arrays[i];

                        if (!TextUtils.isEmpty(nArray)) {
                            // "FN:" is tested before "N:" because every "FN:" line also contains
                            // "N:"; whichever name line comes last in the card wins.
                            if (nArray.toUpperCase().contains("FN:")) {
                                //全名
                                String[] name = nArray.split(":");
                                if (name != null && name.length > 1) {
                                    mCardVo.setName(name[1]);
                                }
                            } else if (nArray.toUpperCase().contains("N:")) {
                                //姓名
                                String[] name = nArray.split(":");
                                if (name != null && name.length > 1) {
                                    mCardVo.setName(name[1]);
                                }
                            } else if (nArray.toUpperCase().contains("TEL") && nArray.toUpperCase().contains("WORK")) {
                                //工作电话
                                String[] tel = nArray.split(":");
                                // Only TEL lines tagged WORK or CELL are kept; WORK is tested
                                // first, so a line tagged both fills the telephone field.
                                if (tel != null && tel.length > 1) {
                                    mCardVo.setTelephone(tel[1]);
                                }
                            } else if (nArray.toUpperCase().contains("TEL") && nArray.toUpperCase().contains("CELL")) {
                                //手机
                                String[] phone = nArray.split(":");
                                if (phone != null && phone.length > 1) {
                                    mCardVo.setMobile(phone[1]);
                                }
                            } else if (nArray.toUpperCase().contains("EMAIL")) {
                                //邮箱
                                String[] email = nArray.split(":");
                                if (email != null && email.length > 1) {
                                    mCardVo.setEmail(email[1]);
                                }
                            } else if (nArray.toUpperCase().contains("URL")) {
                                //主页
                                String[] homePage = nArray.split(":", 2);
                                if (homePage != null && homePage.length > 1) {
                                    mCardVo.setUrl(homePage[1]);
                                }
                            } else if (nArray.toUpperCase().contains("TITLE")) {
                                //头衔
                                String[] title = nArray.split(":");
                                if (title != null && title.length > 1) {
                                    mCardVo.setTitle(title[1]);
                                }
                            } else if (nArray.toUpperCase().contains("ROLE")) {
                                //部门
                                String[] department = nArray.split(":");
                                if (department != null && department.length > 1) {
                                    mCardVo.setDept(department[1]);
                                }
                            } else if (nArray.toUpperCase().contains("ORG")) {
                                //公司组织
                                String[] company = nArray.split(":");
                                // Keyword order means a line is checked for TITLE and ROLE before
                                // ORG, and ROLE is stored as the department.
                                if (company != null && company.length > 1) {
                                    mCardVo.setCompany(company[1]);
                                }
                            } else if (nArray.toUpperCase().contains("ADR")) {
                                //地址
                                String[] addr = nArray.split(":");
                                if (addr != null && addr.length > 1) {
                                    String addrStr = addr[1];
                                    if (!TextUtils.isEmpty(addrStr)) {
                                        // Example: ";;Main St 1;Springfield;State;12345;Country"
                                        // gives seven parts and the address
                                        // "CountryStateSpringfieldMain St 1", joined without
                                        // separators. Java's split drops trailing empty parts, so
                                        // ";;Main St;City;;;" gives four parts and takes the
                                        // third, "Main St".
                                        String[] strings = addrStr.split(";");
                                        if (strings != null) {
                                            //取地址
                                            if (strings.length == 1) {
                                                // An address with two parts matches none of the
                                                // length cases and leaves the address unset.
                                                mCardVo.setAddress(strings[0]);
                                            } else if (strings.length == 7) {
                                                //7段时拼接第7、5、4、3段
                                                mCardVo.setAddress(strings[6] + strings[4] + strings[3] + strings[2]);
                                            } else if (strings.length >= 3) {
                                                //其他情况默认取第3段
                                                mCardVo.setAddress(strings[2]);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Shown even if no line matched, in which case every value view is empty.
            initMecard(mCardVo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches the page to contact-card mode. It localizes the labels, hides the goods panel and
     * the note card, shows the contact block and save button, and fills each value view directly
     * from the parsed object, so a missing field appears as an empty value.
     */
    private void initMecard(MecardVo mecardVo) {
        if (mecardVo != null) {
            tvTitle.setText(LanguageUtil.getTextFromId("166034","岗位")+":");
            tvDept.setText(LanguageUtil.getTextFromId("69393","部门")+":");
            tvHomepage.setText(LanguageUtil.getTextFromId("129293","个人主页"));
            tvMobile.setText(LanguageUtil.getTextFromId("129294","移动电话"));
            tvTelephone.setText(LanguageUtil.getTextFromId("129295","工作电话"));
            tvMail.setText(LanguageUtil.getTextFromId("129296","邮箱地址"));
            tvAddress.setText(LanguageUtil.getTextFromId("129297","办公地点"));
            tvOrganization.setText(LanguageUtil.getTextFromId("129298","组织"));
            tvSave.setText(LanguageUtil.getTextFromId("129299","导入手机"));
            // The note card is always hidden, so the note and birthday that parseMecard collects
            // are not displayed.
            cardView.setVisibility(View.GONE);
            mGoodsLayout.setVisibility(View.GONE);
            llContact.setVisibility(View.VISIBLE);
            tvSave.setVisibility(View.VISIBLE);
            llRoot.setBackgroundColor(ContextCompat.getColor(this, R.color.color_F7F7F7));
            //填充数据
            tvName.setText(mecardVo.getName());
            tvTitleContent.setText(mecardVo.getTitle());
            tvMobileContent.setText(mecardVo.getMobile());
            tvMailContent.setText(mecardVo.getEmail());
            tvAddressContent.setText(mecardVo.getAddress());
            tvOrganizationContent.setText(mecardVo.getCompany());
            tvDeptContent.setText(mecardVo.getDept());
            tvTelephoneContent.setText(mecardVo.getTelephone());
            // The homepage row, its value and its arrow are shown or hidden together, which keeps
            // the row's click bound only to a visible URL.
            if (!TextUtils.isEmpty(mecardVo.getUrl())) {
                rlHomepage.setVisibility(View.VISIBLE);
                tvHomepageContent.setVisibility(View.VISIBLE);
                ivRightArrow.setVisibility(View.VISIBLE);
                tvHomepageContent.setText(mecardVo.getUrl());
            } else {
                rlHomepage.setVisibility(View.GONE);
                tvHomepageContent.setVisibility(View.GONE);
                ivRightArrow.setVisibility(View.GONE);
            }
            //导入手机
            RxBindingUtils.setViewClicks(tvSave, new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    //导入通讯录
                    doInsertIntoContact(ScanResultActivity.this,
                            mCardVo.getName(),
                            mCardVo.getMobile(),
                            mCardVo.getTelephone(),
                            mCardVo.getEmail(),
                            mCardVo.getCompany(),
                            mCardVo.getDept(),
                            mCardVo.getTitle());
                }
            });
        }
    }

    /**
     * Opens the system contacts insert-or-edit screen prefilled with the card. It returns false if
     * building or starting the intent throws (for example when no app handles it); the save click
     * ignores the result. The user confirms the save in that screen, not here.
     */
    private boolean doInsertIntoContact(Activity mActivty, String name, String mobileNum, String homeNum, String emailString, String org, String dep, String title) {
        try {
            String contentType = ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            // ACTION_INSERT_OR_EDIT with the contact item type lets the user choose a new contact
            // or an existing one to merge into.
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(contentType);

            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);

            java.util.ArrayList<ContentValues> data = new java.util.ArrayList<>();

            // The mobile, work phone and email rows are always added, even when their values are
            // null or empty.
            ContentValues mobileRow = new ContentValues();
            mobileRow.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            mobileRow.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mobileNum);
            mobileRow.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            data.add(mobileRow);

            // The homeNum argument is stored with TYPE_WORK; the caller passes the vCard work
            // telephone here.
            ContentValues homeRow = new ContentValues();
            homeRow.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            homeRow.put(ContactsContract.CommonDataKinds.Phone.NUMBER, homeNum);
            homeRow.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            data.add(homeRow);

            ContentValues emailRow = new ContentValues();
            emailRow.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            emailRow.put(ContactsContract.CommonDataKinds.Email.DATA, emailString);
            emailRow.put(ContactsContract.CommonDataKinds.Email.TYPE,
                    ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            data.add(emailRow);

            // A single organization row holds company, title and department, and it is added only
            // when at least one of the three has text, so an empty row is never sent.
            if (StringUtil.isNotEmpty(org) || StringUtil.isNotEmpty(dep) || StringUtil.isNotEmpty(title)) {
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);

                if (StringUtil.isNotEmpty(org)) {
                    row.put(ContactsContract.CommonDataKinds.Organization.COMPANY, org);
                }
                if (StringUtil.isNotEmpty(title)) {
                    row.put(ContactsContract.CommonDataKinds.Organization.TITLE, title);
                }
                if (StringUtil.isNotEmpty(dep)) {
                    row.put(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, dep);
                }
                data.add(row);
            }

            // The rows travel as parcelable ContentValues under the Insert.DATA extra, which the
            // contacts app reads to prefill the data fields.
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
            mActivty.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A non-null goodsVo shows the goods panel and hides each row whose value is empty; a null one
     * shows the scanned text instead. Visibility is only ever turned off here, which holds because
     * the method runs once per page.
     */
    private void initGoodData(GoodsVo goodsVo) {

        if (goodsVo != null) {
            mGoodsLayout.setVisibility(View.VISIBLE);
            // For name and supplier the TextView itself is hidden; for spec, brand and price the
            // whole label-plus-value row is hidden.
            if (!TextUtils.isEmpty(goodsVo.getGoodsName())) {
                mGoodsName.setText(goodsVo.getGoodsName());
            } else {
                mGoodsName.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(goodsVo.getSupplier())) {
                mSupplier.setText(goodsVo.getSupplier());
            } else {
                mSupplier.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(goodsVo.getStandard())) {
                mGoodsSpecValue.setText(goodsVo.getStandard());
            } else {
                mGoodsSpec.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(goodsVo.getBrand())) {
                mGoodsBrandValue.setText(goodsVo.getBrand());
            } else {
                mGoodsBrand.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(goodsVo.getPrice())) {
                mGoodsPriceValue.setText(goodsVo.getPrice());
            } else {
                mGoodsPrice.setVisibility(View.GONE);
            }
        } else {
            // Plain-text mode: the goods panel is hidden and the prompt, the text and the
            // copy/subscribe line are made visible.
            mGoodsLayout.setVisibility(View.GONE);
            mScanTitleRemind.setVisibility(View.VISIBLE);
            mBottomTv.setVisibility(View.VISIBLE);
            mScanResultTv.setVisibility(View.VISIBLE);
            mScanResultTv.setText(mScanResult);

            // Text that wraps onto more than one line is left-aligned for readability; a single
            // line stays centred.
            if (mScanResultTv.getLineCount() > 1) {
                mScanResultTv.setGravity(Gravity.LEFT);
            } else {
                mScanResultTv.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
    }

    /**
     * The toolbar home button behaves like the system back key; the call to super still runs
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adapts a DialogInterface listener to the app's dialog: only the confirm button is wired, and
     * it receives a null dialog with 0 as the button index, so listeners here must not rely on
     * either argument.
     */
    private void showRemindDialog(String message, final DialogInterface.OnClickListener confirm) {
        DialogUtils.showNomalDialog(this, LanguageUtil.getTextFromId("40291", "提示"), message,
                new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog dialog) {
                        if (confirm != null) {
                            confirm.onClick(null, 0);
                        }
                    }
                }, null);
    }

    /**
     * 打电话
     */
    void onClickPhone(final String phone) {
        // Empty numbers are ignored. Otherwise CALL_PHONE is requested first, and the call is
        // placed only once that permission is granted.
        if (!TextUtils.isEmpty(phone)) {
            new EMobilePermission().setContext(mActivty).setPermission(Manifest.permission.CALL_PHONE).setCallBack(new PermissionCallBack() {
                @Override
                public void onAllGrant() {
                    // The number is trimmed because the parsed card values can carry surrounding
                    // spaces from the scanned text.
                    ScanUtils.makePhoneCall(mContext, phone.trim());
                }

                @Override
                public void onAtLeastOneDeny(String... permissions) {
                    AppToast.toastShort(R.string.permission_phone_call);
                }
            }).request();
        }
    }

    /**
     * 发送邮件
     */
    void onSendEmail() {
        // Uses the displayed address, so it matches what initMecard rendered; an empty view makes
        // this a no-op.
        String email = tvMailContent.getText().toString();
        if (!TextUtils.isEmpty(email)) {
            ScanUtils.clickEmail(mContext, email);
        }
    }

    /**
     * 打开主页
     */
    void openHomePage() {
        // Reads the URL from the displayed text, which initMecard fills only when the card has
        // one.
        String url = tvHomepageContent.getText().toString();
        if (!TextUtils.isEmpty(url)) {
            // If the web view service cannot be loaded, the tap does nothing; unlike the scan
            // routing, this activity stays open after opening the page.
            IWebViewService webViewService = EmobileServiceLoader.load(IWebViewService.class);
            if (webViewService != null) {
                webViewService.startWebViewActivity(ScanResultActivity.this, url);
            }
        }
    }
}
