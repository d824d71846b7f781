/*
 * Builds a bottom-anchored share sheet in a Dialog. The constructor stores the context, file list
 * and type, reads the default display, and calls builder(). builder() inflates the layout and
 * creates the dialog, then calls setData() to fill the file header and add one row per share
 * target. After that it sets the content view and window size. The first row is always a synthetic
 * "send to contact" entry; the other rows come from the cached InitBaseInfo share list. Taps go
 * either to OnOperateItemListener.sendToPeople or open the row's URL in a web fragment, and every
 * dismissal of the dialog reaches OnClickCancelListener.cancel through the dismiss listener.
 */
package com.zalmevel.app.businesskit.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesslib.result.InitBaseInfo;
import com.zalmevel.app.businesslib.result.initInfo.AppShareListItemVo;
import com.zalmevel.app.glide.AppGlide;
import com.zalmevel.app.imlib.utils.ImMemoryCacheManager;
import com.zalmevel.app.imlib.utils.ResourcesUtils;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxBindingUtils;
import com.zalmevel.app.util.utils.Utils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemSharePlugDialog implements View.OnClickListener {


    private Context mContext;
    private Dialog dialog;
    /**
     * Passed inverted to sendToPeople. A tap on the contact row sets it to true when
     * ImMemoryCacheManager reports isLogShareOtherApp, and nothing in this class sets it back
     * except the setter.
     */
    private boolean isExternalE10Share = false;
    private Display display;

    private LinearLayout mContainerLayout;
    private OnOperateItemListener mOnOperateItemListener;
    private OnClickCancelListener mOnClickCancelListener;
    private TextView mTitleTv;
    public LinearLayout mCloseLayout;

    private ImageView mFileIcon;
    private TextView mFileName;
    private TextView mFileCount;

    private List<File> mFileList;

    /**
     * Used as the shareUrl of the synthetic first row, so click handling and row rendering can
     * tell the contact entry apart from server-provided web targets.
     */
    private static final String SHARE_PEOPLE_TAG = "SHARE_PEOPLE_TAG";

    /**
     * 1 selects the "files" count text and 2 the "images" text; any other value leaves the count
     * text empty.
     */
    private int mType;

    public void setExternalE10Share(boolean externalE10Share) {
        isExternalE10Share = externalE10Share;
    }

    /**
     * The dialog and all rows exist once the constructor returns. Listeners set afterwards still
     * take effect, because the click handlers read the listener fields at tap time.
     */
    public SystemSharePlugDialog(Context context, List<File> list, int type) {
        mType = type;
        mContext = context;
        mFileList = list;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        builder();
    }

    public SystemSharePlugDialog builder() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.system_share_layout, null);

        // Sets the minimum width to the display width so the sheet spans the whole screen
        // horizontally.
        view.setMinimumWidth(display.getWidth());

        mContainerLayout = view.findViewById(R.id.container_layout);

        mTitleTv = view.findViewById(R.id.title_name);
        mTitleTv.setText(AppUtils.getAppName());
        mCloseLayout = view.findViewById(R.id.system_share_close_layout);
        mCloseLayout.setOnClickListener(this);

        mFileIcon = view.findViewById(R.id.system_share_file_icon);
        mFileName = view.findViewById(R.id.system_share_file_name);
        mFileCount = view.findViewById(R.id.system_share_tv_file_count);

        dialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        Utils.setDialogGrayFromDialog(dialog);
        // Fires for every dismissal, including the close button, a web jump and dismiss(), so
        // cancel() is not limited to explicit cancels.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mOnClickCancelListener != null) {
                    mOnClickCancelListener.cancel();
                }
            }
        });

        // FLAG_SECURE blocks screenshots and screen recording of this dialog's window; it is set
        // before the window is shown.
        if("1".equals(Config.and_screenshot)) {
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Runs after every view field above has been looked up, because it writes into those views
        // and the container.
        setData();

        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // For example, a 2400 px tall screen at density 3 gives 2400 - 210 = 2190 px, so with
        // bottom gravity a 70dp strip stays uncovered at the top.
        lp.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(70);
        dialogWindow.setAttributes(lp);

        return this;
    }

    private void setData() {
        // A null or empty list skips the file header entirely, and the header views keep their
        // layout defaults.
        if(mFileList != null && mFileList.size() > 0) {
            File file = mFileList.get(0);
            // The count is hidden for a single file. For three images with mType 2, the text
            // becomes the localized "共%d个图片" with %d replaced by 3.
            if(mFileList.size() == 1) {
                mFileCount.setVisibility(View.GONE);
            } else {
                mFileCount.setVisibility(View.VISIBLE);
            }
            String tmp = "";
            if(mType == 1) {
                tmp = String.format(LanguageUtil.getTextFromId("110481","共%d个文件"), mFileList.size());
            } else if(mType == 2) {
                tmp = String.format(LanguageUtil.getTextFromId("110482","共%d个图片"), mFileList.size());
            }
            mFileCount.setText(tmp);
            mFileName.setText(file.getName());
            // The icon is picked from the first file's name only, even when several files are
            // shared.
            mFileIcon.setImageResource(ResourcesUtils.getFileIconByName(file.getName()));
        }

        List<AppShareListItemVo> voList = new ArrayList<>();

        AppShareListItemVo appShareListItemVo = new AppShareListItemVo();
        appShareListItemVo.setShareUrl(SHARE_PEOPLE_TAG);
        // Inserted at index 0 so the contact entry always comes first, before any server targets.
        voList.add(0, appShareListItemVo);

        // HOST is refilled from the DEFAULT cache key "host" when it is empty or equals the
        // literal URL checked here, before the icon URLs below are built. An empty cached value
        // leaves HOST unchanged.
        if (TextUtils.isEmpty(NewAPIConst.HOST) || "https://portal.example".equals(NewAPIConst.HOST)) {
            String host = AppCacheUtils.get(CacheType.DEFAULT, "host", NewAPIConst.HOST);
            if (!TextUtils.isEmpty(host)) {
                NewAPIConst.HOST = host;
            }
        }
        InitBaseInfo initbaseInfo = CacheAPI.getSyn(InitBaseInfo.class);

        // Server-provided targets are appended after the contact row, in the order the cache
        // returns them.
        if (initbaseInfo != null && initbaseInfo.getAppShareList() != null && initbaseInfo.getAppShareList().size() > 0) {
            voList.addAll(initbaseInfo.getAppShareList());
        }

        for (int i = 0; i < voList.size(); i++) {

            // Each iteration captures its own final vo, so every click handler acts on the row it
            // was created for.
            final AppShareListItemVo vo = voList.get(i);
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.system_share_layout_item, null);
            RelativeLayout layout = itemView.findViewById(R.id.item_layout);

            RxBindingUtils.setViewClicks(layout, new Consumer<Object>() {
                @Override
                public void accept(Object view) throws Exception {
                    try {
                        // Rows with an empty shareUrl do nothing when tapped. Exceptions inside
                        // the handler are printed and swallowed.
                        if (!TextUtils.isEmpty(vo.getShareUrl())) {

                            if (SHARE_PEOPLE_TAG.equals(vo.getShareUrl())) {
                                if (mOnOperateItemListener != null) {
                                    if(ImMemoryCacheManager.getInstance().isLogShareOtherApp()) {
                                        isExternalE10Share = true;
                                    }
                                    mOnOperateItemListener.sendToPeople(!(isExternalE10Share));
                                }
                            } else {
                                // onJumpToWeb is called before the Activity check, so it fires
                                // even when no web page can be opened.
                                if (mOnOperateItemListener != null) {
                                    mOnOperateItemListener.onJumpToWeb();
                                }
                                if(mContext instanceof Activity) {
                                    Bundle args = new Bundle();
                                    args.putString("url", vo.getShareUrl());
                                    AppLandModeManager.getInstance().startWebViewFragment((Activity) mContext, args);
                                    // Dismissing here also triggers the cancel listener through
                                    // the dismiss listener.
                                    if(dialog != null) {
                                        if(dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ImageView itemIcon = itemView.findViewById(R.id.item_icon);
            TextView itemName = itemView.findViewById(R.id.item_name);
            if (vo != null) {
                // The contact row uses a local label and drawable; other rows load their icon
                // remotely through AppGlide and show the server-provided name.
                if (SHARE_PEOPLE_TAG.equals(vo.getShareUrl())) {
                    itemName.setText(LanguageUtil.getTextFromId("110483", mContext.getResources().getString(R.string.label_share_to_contact)));
                    itemIcon.setImageResource(R.drawable.system_share_send_to_people);
                } else {
                    AppGlide.loadImage(mContext, NewAPIConst.getPhotoUrl(vo.getShareIcon(), null), itemIcon);
                    itemName.setText(vo.getShareName());
                }

            }

            mContainerLayout.addView(itemView);
        }
    }

    /**
     * dialog is created in builder() during construction, so this works right after the
     * constructor and returns this for chaining.
     */
    public SystemSharePlugDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Skips show when the dialog is already visible; any exception from show() is printed instead
     * of propagated.
     */
    public void show() {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Only the close layout is registered with this listener, so the check lets through taps from
     * that view alone.
     */
    @Override
    public void onClick(View v) {
        if(v == mCloseLayout) {
            dialog.dismiss();
        }

    }

    public interface OnOperateItemListener {
        void sendToPeople(boolean isCanShare);

        void onJumpToWeb();
    }

    public void setOnOperateItemListener(OnOperateItemListener onOperateItemListener) {
        mOnOperateItemListener = onOperateItemListener;
    }

    public interface OnClickCancelListener {

        void cancel();
    }

    public void setOnClickCancelListener(OnClickCancelListener onClickCancelListener) {
        mOnClickCancelListener = onClickCancelListener;
    }

}
