/*
 * Builds an update-prompt dialog: the Builder gathers title, message or custom content, version,
 * an optional update-log URL, button texts and listeners, and cancelability; then create()
 * inflates the layout and wires it into a NewVersionDialog. When a log URL is given, a web view
 * loads it at a height taken from a per-version value cached after an earlier load, capped at 45%
 * of screen height. If no height is cached, the window is kept invisible until the page finishes,
 * fails, or a one-second fallback fires. create() reads the fields at the moment it runs, so it
 * must come after the setters, and button listeners receive the created dialog.
 */
package com.zalmevel.app.businesskit.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.flyco.roundview.RoundTextView;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.picture.tools.ScreenUtils;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.callback.WebViewCallBack;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

/**
 * 自定义升级dialog
 */
public class NewVersionDialog extends Dialog {
    public NewVersionDialog(Context context) {
        super(context);
    }

    public NewVersionDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Fields only hold configuration until create() reads them. Nothing touches a view before
     * then, and each create() call inflates a fresh layout and a new dialog.
     */
    public static class Builder {
        private Context context;
        private String mVersion;
        private String message;

        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Defaults to true and is passed to setCancelable at the end of create(). Touches outside
         * the dialog never cancel it, whatever this value is.
         */
        private boolean canCancle = true;


        /**
         * Null or empty means no page is loaded and the dialog is made visible at once.
         */
        private String updateLogUrl;
        private String positiveButtonText;
        private String negativeButtonText;

        private String title;

        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUpdateLogUrl(String updateLog) {
            this.updateLogUrl = updateLog;
            return this;
        }

        /**
         * Used only as the prefix of the cache key for the remembered web view height, so each
         * version keeps its own height; a null version is concatenated as the text null.
         */
        public Builder setVersion(String version) {
            this.mVersion = version;
            return this;
        }


        /**
         * Set the Dialog message from String.
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource.
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence, so the String cast only holds for a plain string
            // resource. A styled resource yields a Spanned and the cast throws ClassCastException;
            // the same holds for the other int overloads.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource.
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String.
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the Dialog view.
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            // Used only when no message was set. create() then clears ll_content and puts this
            // view in it at full width and height; when both are set, the message wins.
            this.contentView = v;
            return this;
        }

        /**
         * Whether the Dialog can be cancel.
         *
         * @param ccnacle
         * @return
         */
        public Builder setCanCancle(boolean ccnacle) {
            this.canCancle = ccnacle;
            return this;
        }

        /**
         * Set the positive button text and it's listener.
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener.
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener.
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener.
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the dialog.
         *
         * @return
         */
        public NewVersionDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final NewVersionDialog dialog = new NewVersionDialog(context, R.style.WeappDialog);
            View layout = inflater.inflate(R.layout.new_version_dialog, null);

            final CustomWebView webView = layout.findViewById(R.id.webview);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
            // Height remembered from an earlier load of this version's log, or 0 when none was
            // stored; for example, version 3.2 reads key 3.2KEY_UPDATE_DIALOG_HEIGHT.
            int defaultHeight = AppCacheUtils.get(CacheType.DEFAULT, mVersion + "KEY_UPDATE_DIALOG_HEIGHT", 0);
            // Cap of 45% of screen height: a 2000 px tall screen gives (int)(2000 * 0.45) = 900.
            int maxHeight = (int) (ScreenUtils.getScreenHeight(context) * 0.45);
            if (defaultHeight > 0) {
                // On that screen a cached 1200 is clamped to 900 and a cached 600 is used as is.
                // The clamped value, not the cached one, feeds finalHeight.
                defaultHeight = defaultHeight > maxHeight ? maxHeight : defaultHeight;
                layoutParams.height = defaultHeight;
                webView.setLayoutParams(layoutParams);

            } else {
                layoutParams.height = maxHeight;
                webView.setLayoutParams(layoutParams);
                // First show for this version: the web view takes the full cap and the whole
                // window gets alpha 0, until a load callback or the one-second fallback sets it
                // back to 1.
                dialog.getWindow().getDecorView().setAlpha(0);
            }

            if (!TextUtils.isEmpty(updateLogUrl)) {
                Activity activity = AppActivityManager.getInstance().getCurrentActivity();
                // Load callbacks are registered only when the current activity is a
                // FragmentActivity. Otherwise this dialog stores no height and only the one-second
                // fallback makes the window visible.
                if (activity != null && activity instanceof FragmentActivity) {

                    // Final copy for use inside the anonymous callback; 0 here means the window
                    // was hidden at creation.
                    final int finalHeight = defaultHeight;
                    webView.registerWebViewCallBack(new WebViewCallBack() {
                        @Override
                        public void pageStarted(String url) {

                        }

                        @Override
                        public void onReceivedIcon(WebView view, Bitmap icon) {

                        }

                        @Override
                        public void pageFinished(String url) {
                            AppLog.i("updateHeight", "after:" + finalHeight);
                            // Only the hidden case needs restoring; alpha goes back to 1 100 ms
                            // after the page finishes.
                            if (finalHeight <= 0) {
                                webView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.getWindow().getDecorView().setAlpha(1);
                                    }
                                }, 100);
                            }
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // getContentHeight() is in CSS pixels, so it is scaled by
                                    // display density to device pixels: 300 at density 3.0 stores
                                    // 900. The raw value is stored unclamped and only capped on
                                    // the next create(); the post queues the read on the UI thread
                                    // after this callback returns.
                                    int contentHeight = (int) (webView.getContentHeight() * context.getResources().getDisplayMetrics().density);
                                    // A zero height is not stored, so the next open still treats
                                    // this version as having no cached height.
                                    if (contentHeight > 0) {
                                        AppCacheUtils.putInt(CacheType.DEFAULT, mVersion + "KEY_UPDATE_DIALOG_HEIGHT", contentHeight);
                                    }
                                }
                            });
                        }

                        @Override
                        public void updateTitle(String title) {

                        }

                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {

                        }

                        @Override
                        public void onError(String msg) {
                            AppLog.i("updateHeight", "after:" + finalHeight);
                            if (finalHeight <= 0) {
                                webView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.getWindow().getDecorView().setAlpha(1);
                                    }
                                }, 100);
                            }
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On error no page height is read; the web view's own current
                                    // laid-out height is stored instead.
                                    int contentHeight = webView.getHeight();
                                    if (contentHeight > 0) {
                                        AppCacheUtils.putInt(CacheType.DEFAULT, mVersion + "KEY_UPDATE_DIALOG_HEIGHT", contentHeight);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onPersonalAuthSuccess(String status) {

                        }

                        @Override
                        public void onLoadNewUrl(String url) {

                        }
                    }, (FragmentActivity) activity);
                }
                // Fallback that makes the window visible after one second whatever the load does.
                // If a callback already set alpha to 1, this changes nothing.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.getWindow().getDecorView().setAlpha(1);
                    }
                }, 1000);
                webView.setVisibility(View.VISIBLE);
                // Loading starts only after the callback is registered, so pageFinished and
                // onError can fire for this URL.
                webView.loadUrl(updateLogUrl);
            } else {
                // No log URL: undo the alpha 0 that the uncached branch may have set, so the
                // dialog shows at once.
                dialog.getWindow().getDecorView().setAlpha(1);
            }


            ImageView imgView = layout.findViewById(R.id.iv_update);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(false);
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            // set the confirm button
            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                // Without a listener the button is still shown but does nothing when tapped. With
                // one, this code does not dismiss the dialog, so the listener must do so if
                // needed.
                if (positiveButtonClickListener != null) {
                    layout.findViewById(R.id.positiveButton).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            // set the cancel button
            RoundTextView negativeButton = layout.findViewById(R.id.negativeButton);
            // Mirrors the positive button: a null text hides the button, and a missing listener
            // leaves it inert.
            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    negativeButton.setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                negativeButton.setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
                ((TextView) layout.findViewById(R.id.message)).setMovementMethod(ScrollingMovementMethod.getInstance());
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.ll_content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.ll_content)).addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // 如果用户登录了的话要使用动态主题,否则的话使用默认主题
            if (LoginClient.hasLogin()) {
                // Only for a logged-in user are the update image (via SRC_IN, keeping its alpha
                // shape) and the negative button recolored with the theme's primary color.
                // Otherwise the layout's own colors stay.
                imgView.setColorFilter(ThemeUtils.getColorPrimary(context), PorterDuff.Mode.SRC_IN);
                if (negativeButton.getDelegate() != null) {
                    negativeButton.getDelegate().setBackgroundColor(ThemeUtils.getColorPrimary(context));
                }
                try {
                    // When Utils.isSimilar(Color.WHITE, primary) is true, the button text becomes
                    // color_333333 instead of white. Any exception in this block is caught and
                    // printed, leaving whatever colors were already applied.
                    if (Utils.isSimilar(Color.WHITE, ThemeUtils.getColorPrimary(context))) {
                        negativeButton.setTextColor(context.getResources().getColor(R.color.color_333333));
                        negativeButton.getDelegate().setBackgroundColor(ThemeUtils.getColorPrimary(context));
                    } else {
                        negativeButton.setTextColor(context.getResources().getColor(R.color.white));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            dialog.setCancelable(canCancle);
            dialog.setContentView(layout);
            //限制截屏
            if ("1".equals(Config.and_screenshot)) {
                // Added only when Config.and_screenshot is exactly "1". FLAG_SECURE makes the
                // system block screenshots and screen recording of this window.
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            // Returned without being shown; the caller must call show().
            return dialog;
        }
    }
}
