/*
 * Collects the settings for a full-screen image viewer on one shared, lazily created instance,
 * then opens ImagePreviewActivity. Callers chain the fluent setters on getInstance(), each of
 * which returns the same object, and finish with start(). The getters expose the same fields to
 * whatever reads the configuration. Because the instance is shared, values stay set between
 * openings until reset() restores most fields to their defaults and drops the context and
 * listeners. start() needs a live Activity from setContext and a non-empty image list, and it
 * ignores repeat calls within 1500 ms of a successful launch.
 */
package com.zalmevel.app.imagepreview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zalmevel.app.imagepreview.bean.ImageInfo;
import com.zalmevel.app.imagepreview.view.ImagePreviewActivity;
import com.zalmevel.app.imagepreview.view.listener.OnBigImageClickListener;
import com.zalmevel.app.imagepreview.view.listener.OnBigImageLongClickListener;
import com.zalmevel.app.imagepreview.view.listener.OnBigImagePageChangeListener;
import com.zalmevel.app.imagepreview.view.listener.OnDownloadClickListener;
import com.zalmevel.app.imagepreview.view.listener.OnOriginProgressListener;
import com.zalmevel.app.util.log.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImagePreview {
    public static final int PROGRESS_THEME_CIRCLE_TEXT = R.layout.sh_default_progress_layout;
    /**
     * Minimum gap in milliseconds between two launches. start() compares it with the time elapsed
     * since lastClickTime.
     */
    private static final int MIN_DOUBLE_CLICK_TIME = 1500;

    /**
     * setImageList and setImage replace this with a new list, while setImageInfoList stores the
     * caller's own list object.
     */
    private List<ImageInfo> imageInfoList;
    /**
     * Position of the first image shown. start() rejects any value equal to or above the list
     * size.
     */
    private int index = 0;
    /**
     * Stays empty until set. getFolderName turns a null or empty value into Download.
     */
    private String folderName = "";

    /**
     * Zoom transition length in milliseconds, 200 by default. setZoomTransitionDuration throws for
     * negative values.
     */
    private int zoomTransitionDuration = 200;
    private boolean isShowGridButton = false; // 是否显示灰色图片列表按钮
    private int indicatorShapeResId = R.drawable.shape_indicator_bg;
    private boolean isShowIndicator = true; // 是否显示页码信息
    private boolean isShowCloseButton = false; // 是否显示灰色关闭按钮
    private boolean isShowLongDialog = false; // 是否显示长按弹框
    private boolean isShowDownButton = true; // 是否显示灰色下载按钮
    private boolean isShowMoreButton = true; // 是否显示灰色更多按钮
    // 是否显示添加到聊天
    private boolean isShowTargetToChat = true;
    private boolean isFromTypeMessage = false;

    // 关闭按钮图片
    private int closeIconResId = R.drawable.ic_action_close;
    // 下载图片
    private int downIconResId = R.drawable.preview_image_download;
    // 加载失败占位图
    private int errorPlaceHolder = R.drawable.load_failed;
    // 加载策略
    private LoadStrategy loadStrategy = LoadStrategy.New_Default;

    // 是否显示加载失败的toast
    private boolean isShowErrorToast = false;
    // 是否支持下拉缩小退出
    private boolean isEnableDragClose = false;
    // 手指上滑关闭的开关
    private boolean isEnableUpDragClose = false;
    // 是否开启 忽略缩放状态禁用下拉退出
    private boolean isEnableDragCloseIgnoreScale = false;
    // 阅后即焚打开开关
    private boolean isBurnPreView = false;
    // 是否启用单击退出，默认启用
    private boolean isEnableClickClose = true;
    // 图片进入预览页的起始view
    private View transitionView;
    // 图片处于activity transition anim 中时，共享元素控件的名字
    private String transitionShareElementName;

    /**
     * Long-press menu labels, stored exactly as passed without copying.
     */
    private ArrayList<String> mLongClickStrList = null;

    /**
     * Time in milliseconds of the last successful launch. A value of 0 lets the next call through
     * at once, because the current epoch time is far beyond 1500.
     */
    private long lastClickTime = 0;

    /**
     * Held weakly so this long-lived shared instance does not keep the Activity from being garbage
     * collected. start() treats a cleared reference the same as a missing one.
     */
    private WeakReference<Context> contextWeakReference;
    private OnDownloadClickListener downloadClickListener;
    private OnOriginProgressListener onOriginProgressListener;
    private OnBigImageClickListener bigImageClickListener;
    private OnBigImageLongClickListener bigImageLongClickListener;
    private OnBigImageLongClickListener.onDialogItemClick longDialogItemClick;
    private OnBigImagePageChangeListener bigImagePageChangeListener;
    // 进度指示器id
    private int progressLayoutId = -1;

    /**
     * Returns the single shared instance. The holder class below is only initialized on first
     * access, and JVM class initialization guarantees the instance is created once, even across
     * threads.
     */
    public static ImagePreview getInstance() {
        return InnerClass.instance;
    }

    private static class InnerClass {
        private static final ImagePreview instance = new ImagePreview();
    }

    /**
     * Wraps the context in a new WeakReference on each call. start() later requires this context
     * to be a live Activity.
     */
    public ImagePreview setContext(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
        return this;
    }

    public ImagePreview setTransitionView(View transitionView) {
        this.transitionView = transitionView;
        return this;
    }

    public View getTransitionView() {
        return transitionView;
    }

    public String getTransitionShareElementName() {
        return transitionShareElementName;
    }

    public ImagePreview setTransitionShareElementName(String transitionShareElementName) {
        this.transitionShareElementName = transitionShareElementName;
        return this;
    }

    public List<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public ImagePreview setImageInfoList(List<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
        return this;
    }

    /**
     * Builds a fresh list with one ImageInfo per URL, using the same URL as both thumbnail and
     * origin. For two URLs a and b the list holds two entries, one with a and a, one with b and b.
     * An empty list passes here but makes start() throw, and a null list throws
     * NullPointerException at size().
     */
    public ImagePreview setImageList(List<String> urlList) {
        this.imageInfoList = new ArrayList<>();
        ImageInfo imageInfo;
        for (int i = 0; i < urlList.size(); i++) {
            imageInfo = new ImageInfo();
            imageInfo.setThumbnailUrl(urlList.get(i));
            imageInfo.setOriginUrl(urlList.get(i));
            imageInfoList.add(imageInfo);
        }
        return this;
    }

    /**
     * Replaces the list with a single entry whose thumbnail and origin are both imageUrl. index is
     * not touched, and start() will only accept index 0 for this one-entry list.
     */
    public ImagePreview setImage(String imageUrl) {
        this.imageInfoList = new ArrayList<>();
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setThumbnailUrl(imageUrl);
        imageInfo.setOriginUrl(imageUrl);
        this.imageInfoList.add(imageInfo);
        return this;
    }

    public int getIndex() {
        return index;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public boolean isShowDownButton() {
        return this.isShowDownButton;
    }

    public ImagePreview setShowDownButton(boolean isShowDownButton) {
        this.isShowDownButton = isShowDownButton;
        return this;
    }

    public ImagePreview setLongClickMenuStrList(ArrayList<String> longClickStrList) {
        this.mLongClickStrList = longClickStrList;
        return this;
    }

    public ArrayList<String> getLongClickStrList() {
        return this.mLongClickStrList;
    }

    public boolean isShowCloseButton() {
        return isShowCloseButton;
    }

    public boolean isFromTypeMessage() {
        return isFromTypeMessage;
    }

    public boolean isShowGridButton() {
        return isShowGridButton;
    }

    public boolean isShowMoreButton() {
        return isShowMoreButton;
    }

    public ImagePreview setShowMoreButton(boolean isShowMoreButton) {
        this.isShowMoreButton = isShowMoreButton;
        return this;
    }

    public boolean isShowLongDialog() {
        return isShowLongDialog;
    }

    public OnBigImageLongClickListener.onDialogItemClick getLongDialogItemClickListener() {
        return longDialogItemClick;
    }

    /**
     * Stores the flag and its item handler together. Passing false with a handler still keeps the
     * handler.
     */
    public ImagePreview setShowLongDialog(boolean isShowLongDialog, OnBigImageLongClickListener.onDialogItemClick longDialogItemClick) {
        this.isShowLongDialog = isShowLongDialog;
        this.longDialogItemClick = longDialogItemClick;
        return this;
    }

    public ImagePreview setShowCloseButton(boolean isShowCloseButton) {
        this.isShowCloseButton = isShowCloseButton;
        return this;
    }

    public ImagePreview setFromTypeMessage(boolean isFromTypeMessage) {
        this.isFromTypeMessage = isFromTypeMessage;
        return this;
    }

    public ImagePreview setShowGridButton(boolean isShowGridButton) {
        this.isShowGridButton = isShowGridButton;
        return this;
    }

    /**
     * Replaces a null or empty name with Download and writes that value back to the field, so
     * later calls return it directly.
     */
    public String getFolderName() {
        if (TextUtils.isEmpty(folderName)) {
            folderName = "Download";
        }
        return folderName;
    }

    public ImagePreview setFolderName(String folderName) {
        this.folderName = folderName;
        return this;
    }

    /**
     * Ignores scaleMode and returns this, so existing call chains still compile.
     */
    @Deprecated
    public ImagePreview setScaleMode(int scaleMode) {
        // 已弃用，不需要就不用设置
        return this;
    }

    /**
     * Accepts only positive, strictly increasing levels. For example, (1, 3, 5) is stored, while
     * (1, 1, 5) or (0, 2, 4) throws IllegalArgumentException. The int arguments are widened into
     * the float fields that the getters return.
     */
    @Deprecated
    public ImagePreview setScaleLevel(int minScale, int mediumScale, int maxScale) {
        if (maxScale <= mediumScale || mediumScale <= minScale || minScale <= 0) {
            throw new IllegalArgumentException("max must greater to medium, medium must greater to min!");
        }
        ImagePreview.this.minScale = minScale;
        ImagePreview.this.mediumScale = mediumScale;
        ImagePreview.this.maxScale = maxScale;
        return this;
    }

    /**
     * Scale defaults, which reset() restores. Field initializers run before the constructor body,
     * so these values are in place even though they are declared below the method that assigns
     * them.
     */
    private float minScale = 1.0f;
    private float mediumScale = 3.0f;
    private float maxScale = 5.0f;

    public float getMinScale() {
        return minScale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public int getZoomTransitionDuration() {
        return zoomTransitionDuration;
    }

    /**
     * Throws only for negative values, so 0 is accepted.
     */
    public ImagePreview setZoomTransitionDuration(int zoomTransitionDuration) {
        if (zoomTransitionDuration < 0) {
            throw new IllegalArgumentException("zoomTransitionDuration must greater 0");
        }
        ImagePreview.this.zoomTransitionDuration = zoomTransitionDuration;
        return this;
    }

    public LoadStrategy getLoadStrategy() {
        return loadStrategy;
    }

    public ImagePreview setLoadStrategy(LoadStrategy loadStrategy) {
        this.loadStrategy = loadStrategy;
        return this;
    }

    public boolean isEnableDragClose() {
        return isEnableDragClose;
    }

    public ImagePreview setEnableDragClose(boolean isEnableDragClose) {
        this.isEnableDragClose = isEnableDragClose;
        return this;
    }

    public boolean isBurnPreView() {
        return isBurnPreView;
    }

    public ImagePreview setBurnPreView(boolean isBurnPreView) {
        this.isBurnPreView = isBurnPreView;
        return this;
    }

    public ImagePreview setShowTargetToChat(boolean isShowTargetToChat) {
        this.isShowTargetToChat = isShowTargetToChat;
        return this;
    }

    public boolean isShowTargetToChat() {
        return this.isShowTargetToChat;
    }

    public boolean isEnableUpDragClose() {
        return isEnableUpDragClose;
    }

    public ImagePreview setEnableUpDragClose(boolean isEnableUpDragClose) {
        this.isEnableUpDragClose = isEnableUpDragClose;
        return this;
    }

    public boolean isEnableDragCloseIgnoreScale() {
        return isEnableDragCloseIgnoreScale;
    }

    public ImagePreview setEnableDragCloseIgnoreScale(boolean isEnableDragCloseIgnoreScale) {
        this.isEnableDragCloseIgnoreScale = isEnableDragCloseIgnoreScale;
        return this;
    }

    public boolean isEnableClickClose() {
        return isEnableClickClose;
    }

    public ImagePreview setEnableClickClose(boolean isEnableClickClose) {
        this.isEnableClickClose = isEnableClickClose;
        return this;
    }

    public boolean isShowErrorToast() {
        return isShowErrorToast;
    }

    public ImagePreview setShowErrorToast(boolean isShowErrorToast) {
        this.isShowErrorToast = isShowErrorToast;
        return this;
    }

    public int getIndicatorShapeResId() {
        return indicatorShapeResId;
    }

    public ImagePreview setIndicatorShapeResId(int indicatorShapeResId) {
        this.indicatorShapeResId = indicatorShapeResId;
        return this;
    }

    public int getCloseIconResId() {
        return closeIconResId;
    }

    /**
     * Ignores its argument and returns this, so chains that still call it keep working.
     */
    @Deprecated
    public ImagePreview setShowOriginButton(boolean isShowOriginButton) {
        // 已弃用，不需要就不用设置
        return this;
    }

    public ImagePreview setCloseIconResId(int closeIconResId) {
        this.closeIconResId = closeIconResId;
        return this;
    }

    public int getDownIconResId() {
        return downIconResId;
    }

    public ImagePreview setDownIconResId(int downIconResId) {
        this.downIconResId = downIconResId;
        return this;
    }

    public boolean isShowIndicator() {
        return isShowIndicator;
    }

    public ImagePreview setShowIndicator(boolean isShowIndicator) {
        this.isShowIndicator = isShowIndicator;
        return this;
    }

    public int getErrorPlaceHolder() {
        return errorPlaceHolder;
    }

    public ImagePreview setErrorPlaceHolder(int errorPlaceHolder) {
        this.errorPlaceHolder = errorPlaceHolder;
        return this;
    }

    public OnBigImageClickListener getBigImageClickListener() {
        return bigImageClickListener;
    }

    public ImagePreview setBigImageClickListener(OnBigImageClickListener bigImageClickListener) {
        this.bigImageClickListener = bigImageClickListener;
        return this;
    }

    public OnBigImageLongClickListener getBigImageLongClickListener() {
        return bigImageLongClickListener;
    }

    public ImagePreview setBigImageLongClickListener(OnBigImageLongClickListener bigImageLongClickListener) {
        this.bigImageLongClickListener = bigImageLongClickListener;
        return this;
    }

    public OnBigImagePageChangeListener getBigImagePageChangeListener() {
        return bigImagePageChangeListener;
    }

    public ImagePreview setBigImagePageChangeListener(OnBigImagePageChangeListener bigImagePageChangeListener) {
        this.bigImagePageChangeListener = bigImagePageChangeListener;
        return this;
    }

    public ImagePreview setDownloadClickListener(OnDownloadClickListener downloadClickListener) {
        this.downloadClickListener = downloadClickListener;
        return this;
    }

    public OnDownloadClickListener getDownloadClickListener() {
        return downloadClickListener;
    }

    public OnOriginProgressListener getOnOriginProgressListener() {
        return onOriginProgressListener;
    }

    /**
     * Private, so the progress listener can only be set through setProgressLayoutId, together with
     * a layout id.
     */
    private ImagePreview setOnOriginProgressListener(OnOriginProgressListener onOriginProgressListener) {
        this.onOriginProgressListener = onOriginProgressListener;
        return this;
    }

    public int getProgressLayoutId() {
        return progressLayoutId;
    }

    /**
     * Stores the listener first, then the layout id. Both keep their values until reset() sets
     * them back to null and -1.
     */
    public ImagePreview setProgressLayoutId(int progressLayoutId, OnOriginProgressListener listener) {
        setOnOriginProgressListener(listener);
        this.progressLayoutId = progressLayoutId;
        return this;
    }

    /**
     * Restores the listed defaults, clears the images, transition view, listeners and context, and
     * zeroes lastClickTime so the next start() is not throttled. The long-press labels, the
     * indicator shape, and the up-drag and ignore-scale drag flags are not touched here and keep
     * their values.
     */
    public void reset() {
        imageInfoList = null;
        transitionView = null;
        transitionShareElementName = null;

        index = 0;
        minScale = 1.0f;
        mediumScale = 3.0f;
        maxScale = 5.0f;
        zoomTransitionDuration = 200;
        isShowMoreButton = true;
        isShowDownButton = true;
        isShowCloseButton = false;
        isShowGridButton = false;
        isFromTypeMessage = false;
        isShowLongDialog = false;
        isEnableDragClose = false;
        isBurnPreView = false;
        isEnableClickClose = true;
        isShowIndicator = true;
        isShowErrorToast = false;
        isShowTargetToChat = true;
        closeIconResId = R.drawable.ic_action_close;
        downIconResId = R.drawable.preview_image_download;
        errorPlaceHolder = R.drawable.load_failed;
        loadStrategy = LoadStrategy.New_Default;

        // Sets the folder name straight to Download, the same value getFolderName would produce
        // from an empty name.
        folderName = "Download";
        // Clears the weak reference and then drops it, so a later start() without a new setContext
        // call throws.
        if (contextWeakReference != null) {
            contextWeakReference.clear();
            contextWeakReference = null;
        }
        bigImageClickListener = null;
        bigImageLongClickListener = null;
        bigImagePageChangeListener = null;
        downloadClickListener = null;
        onOriginProgressListener = null;
        longDialogItemClick = null;

        progressLayoutId = -1;
        lastClickTime = 0;
    }

    /**
     * Launches the preview after checks in a fixed order: throttle, context set, context still
     * present and an Activity, Activity alive, non-empty list, index in range. lastClickTime is
     * updated only by a call that passes every check, so a failed call does not block the next
     * one.
     */
    public void start() {
        // Lets the call through only if more than 1500 ms have passed since the last launch. After
        // a launch at 10,000 ms, a call at 11,000 ms is logged and ignored, while one at 11,501 ms
        // proceeds.
        if (System.currentTimeMillis() - lastClickTime > MIN_DOUBLE_CLICK_TIME) {
        } else {
            AppLog.e("ImagePreview", "---忽略多次快速点击---");
            return;
        }

        if (contextWeakReference == null) {
            throw new IllegalArgumentException("You must call 'setContext(Context context)' first!");
        }

        Context context = contextWeakReference.get();
        if (context != null) {
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException("context must be a Activity!");
            }
            Activity activity = (Activity) context;
            // For a finishing or destroyed Activity, reset() clears the whole configuration and
            // the call returns without launching or throwing.
            if (activity.isFinishing() || activity.isDestroyed()) {
                reset();
                return;
            }

            if (imageInfoList == null || imageInfoList.size() == 0) {
                throw new IllegalArgumentException("Do you forget to call 'setImageInfoList(List<ImageInfo> imageInfoList)' ?");
            }
            // With three images, an index of 3 or more throws, while 0 to 2 pass.
            if (index >= imageInfoList.size()) {
                throw new IllegalArgumentException("index out of range!");
            }

            // Recorded just before launching, so the throttle window counts from this successful
            // start.
            lastClickTime = System.currentTimeMillis();
            ImagePreviewActivity.activityStart(context);
        } else {
            throw new IllegalArgumentException("You must call 'setContext(Context context)' first!");
        }
    }

    /**
     * Load strategy choices. New_Default is both the initial value and the value reset() restores.
     */
    public enum LoadStrategy {
        AlwaysOrigin,
        AlwaysThumb,
        NetworkAuto,
        Default,
        New_Default

    }
}
