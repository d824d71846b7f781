/*
 * Shows a meeting topic's document in an embedded Foxit viewer fragment, beside a right-side
 * drawer with the topic text, its attachments and buttons that step to the neighboring cached
 * topic. initData fills the header and drawer from the topic and the app cache and picks the file
 * path; initDocView then swaps in a fresh UIFragmentCommon configured by setParams. Once that
 * fragment's view exists, uiFragmentCallback sets tool defaults and registers listeners that drive
 * the undo/redo buttons and the bottom property panel. Leaving with unsaved edits offers to save a
 * copy into a per-topic signature folder.
 */
package com.zalmevel.app.businesskit.filepreview;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.GsonUtils;
import com.foxitjj.sdk.OFDViewCtrl;
import com.foxitjj.sdk.common.OFDException;
import com.foxitjj.sdk.log.LogUtil;
import com.foxitjj.sdk.pdf.PDFDoc;
import com.foxitjj.sdk.pdf.PDFPage;
import com.foxitjj.sdk.pdf.annots.Annot;
import com.foxitjj.sdk.utils.BitmapUtils;
import com.foxitjj.uiextensions.DocumentManager;
import com.foxitjj.uiextensions.Params;
import com.foxitjj.uiextensions.UIFragment;
import com.foxitjj.uiextensions.UIFragmentCommon;
import com.foxitjj.uiextensions.annots.AbstractToolHandler;
import com.foxitjj.uiextensions.annots.freetext.TypeWriterCallback;
import com.foxitjj.uiextensions.annots.ink.EraserModule;
import com.foxitjj.uiextensions.annots.ink.InkModule;
import com.foxitjj.uiextensions.annots.inkpsi.EraserPsiModule;
import com.foxitjj.uiextensions.annots.inkpsi.InkPsiModule;
import com.foxitjj.uiextensions.fragment.view.UIFragmentInter;
import com.foxitjj.uiextensions.inksign.InkSignModule;
import com.foxitjj.uiextensions.modules.TTS_Module;
import com.foxitjj.uiextensions.textselect.TextSelectModule;
import com.foxitjj.uiextensions.widgets.CircleView;
import com.foxitjj.uiextensions.widgets.TtsLayout;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseActivity;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;

import java.io.File;
import java.util.ArrayList;

public class CommonFilePreviewActivity extends PBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller passes a serialized TopicDataVo; without it only the
     * file named by the "filePath" extra is shown and the topic header is left unfilled, because
     * initData does nothing when there is no topic.
     */
    public static final String DOWNLOAD_TOPIC_DATA = "DOWNLOAD_TOPIC_DATA";

    /**
     * Display labels for viewer functions; of these, eraserClick writes the pencil and eraser
     * labels into funTitleTV.
     */
    private static final String FUN_PAGE_LAYOUT = "翻页模式";
    private static final String FUN_ANNOT_TYPEWRITER = "打字机";
    private static final String FUN_ANNOT_TYPEWRITER_OTHERS = "打字机其他方式";
    private static final String FUN_ANNOT_PENCIL = "铅笔";
    private static final String FUN_ANNOT_ERASER = "橡皮";
    private static final String FUN_ANNOT_STAMP_HAND_WRITER = "手写签批";
    private static final String FUN_TEXT_REFLOW = "文本重排";
    private static final String FUN_HAND_WRITER = "手写板 & 签名图片";
    private static final String FUN_MERGE_DOC = "文档接续";
    private static final String FUN_ALL_ANNOT = "获取文档所有annot";
    private static final String FUN_BOOKMARK = "添加/删除 书签";
    private static final String FUN_THUMBNAILS = "缩略图";
    private static final String FUN_SPEAK = "朗读";
    private static final String FUN_WATER_MARKER = "水印";
    private static final String FUN_ANNOT_PSI = "压感";
    private static final String FUN_ANNOT_PSI_ERASER = "压感擦除";
    private static final String FUN_EXTRACT_PAGE = "页面提取";

    private static String TAG = "CommonActivity";
    /**
     * Right-side drawer holding the topic text and attachment rows; its listener keeps the open
     * and close handle views in step with the drawer state.
     */
    private MyDrawerLayout mMyDrawerLayout;
    /**
     * Rebuilt from scratch by every setParams call, and also handed to the presenter's ink-sign
     * call in inkSign.
     */
    private Params params;
    /**
     * Replaced by a new instance each time initDocView opens a file; it stays null until the first
     * file opens, which is why the back and destroy paths check it first.
     */
    private UIFragmentCommon uiFragment;
    private ImageView undoBtn;
    private ImageView redoBtn;
    private ImageView backBtn;
    private ImageView saveBtn;
    private ImageView endEditModeIV2;
    private ImageView cancelEditIV;
    private CircleView colorCircleView;
    private TextWatcher fontSizeEtTextWatcher;
    private TextWatcher contentEtTextWatcher;
    private String[] funs = {
            FUN_PAGE_LAYOUT,
            FUN_ANNOT_TYPEWRITER,
            FUN_ANNOT_TYPEWRITER_OTHERS,
            FUN_ANNOT_PENCIL,
            FUN_ANNOT_ERASER,
            FUN_ANNOT_STAMP_HAND_WRITER,
            FUN_TEXT_REFLOW,
            FUN_HAND_WRITER,
            FUN_MERGE_DOC,
            FUN_ALL_ANNOT,
            FUN_BOOKMARK,
            FUN_THUMBNAILS,
            FUN_SPEAK,
            FUN_WATER_MARKER,
            FUN_ANNOT_PSI,
            FUN_ANNOT_PSI_ERASER,
            FUN_EXTRACT_PAGE
    };
    /**
     * Bottom property panel showing the current tool's title, icon and color; it is shown only
     * through showPropertyView and hidden only through hidePropertyView.
     */
    private RelativeLayout propertyRL;
    private TextView funTitleTV;
    private ImageView funIconIV;
    private ImageView createContinueIV;//是否连续创建标签
    /**
     * Set true when the drawer finishes opening and false when it finishes closing; onDrawerSlide
     * reads it to hide the close handle as soon as an open drawer starts moving.
     */
    private boolean isDrawOpen = false;
    /**
     * Zoom level reapplied by setAfterScale and when a document opens in landscape; it starts at
     * 0.7 and is refreshed from the view after each double tap and pinch, so collapsing or hiding
     * the bars keeps the user's zoom.
     */
    private float mCurrentScale = 0.7f;

    private RelativeLayout mTopLayout;
    private RelativeLayout mBottomLayout;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mSubDepartment;
    private TextView mTopicIndex;
    private TextView mTopicContent;
    private LinearLayout mSubTitleLayout;
    private TextView mPreTopicTv;
    private TextView mNextTopicTv;
    private ImageView mCloseDrawArrowIcon;
    private LinearLayout mCloseDrawHandlerLayout;
    private ImageView mOpenDrawArrowIcon;
    private LinearLayout mOpenDrawHandlerLayout;
    private TextView mBackToHomeTV;
    private LinearLayout mFileLayout;
    private RelativeLayout mBottomCollapseLayout;
    private RelativeLayout mBottomExpandLayout;
    private LinearLayout mBottomArrowLayout;
    private RelativeLayout mTopCollapseLayout;
    private RelativeLayout mTopExpandLayout;
    private LinearLayout mTopArrowLayout;
    private LinearLayout mSignLayout;
    /**
     * Remember whether the user collapsed each bar, so onConfigurationChanged can restore that
     * state when the device returns to landscape; portrait shows both bars expanded without
     * clearing these flags.
     */
    private boolean isTopCollapse;
    private boolean isBottomCollapse;

    private ImageView inkSignChangeBtn;
    private LinearLayout inkSignLL;
    private TtsLayout ttsLayout;

    /**
     * Path of the file the viewer should open; seeded from the "filePath" extra, then overwritten
     * by the topic file's cached path, a tapped attachment's path, or a neighboring topic's file.
     */
    private String mCurrentFilePath;
    private TopicDataVo mCurrentTopicDataVo;

    /**
     * Last offset reported by onDrawerSlide, running from 0 when closed to 1 when fully open;
     * onDrawerStateChanged compares it with exactly 1.0.
     */
    private float mSlideOffset;

    /**
     * Puts the view at scale 1.0 just before a bar is collapsed, hidden or shown again by a single
     * tap; setAfterScale then reapplies mCurrentScale once the layout has changed.
     */
    private void setBeforeScale() {
        uiFragment.getOfdViewCtrl().setCurrentScale(1.0f);
    }

    private void setAfterScale() {
        uiFragment.getOfdViewCtrl().setCurrentScale(mCurrentScale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request must come before setContentView, so it sits ahead of the layout
        // inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A missing extra leaves mCurrentTopicDataVo null, and the topic-driven steps further down
        // then skip themselves.
        if (getIntent() != null && getIntent().getSerializableExtra(DOWNLOAD_TOPIC_DATA) != null) {
            mCurrentTopicDataVo = (TopicDataVo) getIntent().getSerializableExtra(DOWNLOAD_TOPIC_DATA);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_common_file_preview_layout);
        mTopLayout = findViewById(R.id.preview_top_layout);
        mTopArrowLayout = findViewById(R.id.top_arrow_layout);
        mTopExpandLayout = findViewById(R.id.top_expand_layout);
        mTopCollapseLayout = findViewById(R.id.top_collapse_layout);
        mBottomLayout = findViewById(R.id.preview_bottom_layout);
        mBottomExpandLayout = findViewById(R.id.bottom_expand_layout);
        mBottomArrowLayout = findViewById(R.id.bottom_arrow_layout);
        mBottomCollapseLayout = findViewById(R.id.bottom_collapse_layout);
        mSignLayout = findViewById(R.id.sign_layout);
        // Hidden at start; its click collapses both bars and switches the fragment to pencil mode.
        mSignLayout.setVisibility(View.GONE);
        mSignLayout.setBackground(getGradientDrawable(15, themeUtils.getColorPrimary()));
        mSignLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs the arrow listeners directly, so both bars collapse and
                // isTopCollapse and isBottomCollapse are set even in portrait, where the arrows
                // themselves are gone.
                mTopArrowLayout.performClick();
                mBottomArrowLayout.performClick();
                uiFragment.getUIFragmentPresenter().switchPencilModel();
            }
        });
        // Collapsing the top bar swaps the expanded row for the collapsed one inside the scale
        // reset and restore; tapping the collapsed row, handled below, expands it again.
        mTopArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBeforeScale();
                isTopCollapse = true;
                mTopCollapseLayout.setVisibility(View.VISIBLE);
                mTopExpandLayout.setVisibility(View.GONE);
                setAfterScale();
            }
        });
        // The collapse arrows exist only in landscape; onConfigurationChanged applies the same
        // rule when the device rotates.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTopArrowLayout.setVisibility(View.VISIBLE);
            mBottomArrowLayout.setVisibility(View.VISIBLE);
        } else {
            mTopArrowLayout.setVisibility(View.GONE);
            mBottomArrowLayout.setVisibility(View.GONE);
        }
        mTopCollapseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTopCollapse = false;
                mTopCollapseLayout.setVisibility(View.GONE);
                mTopExpandLayout.setVisibility(View.VISIBLE);
            }
        });
        mBottomCollapseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBottomCollapse = false;
                mBottomCollapseLayout.setVisibility(View.GONE);
                mBottomExpandLayout.setVisibility(View.VISIBLE);
            }
        });
        mBottomArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBeforeScale();
                isBottomCollapse = true;
                mBottomExpandLayout.setVisibility(View.GONE);
                mBottomCollapseLayout.setVisibility(View.VISIBLE);
                setAfterScale();
            }
        });
        mPreTopicTv = findViewById(R.id.pre_topic_tv);
        mNextTopicTv = findViewById(R.id.next_topic_tv);
        mBackToHomeTV = findViewById(R.id.back_home);
        mTitle = findViewById(R.id.preview_title);
        mSubTitle = findViewById(R.id.preview_people);
        mSubDepartment = findViewById(R.id.preview_department_value);
        mSubTitleLayout = findViewById(R.id.preview_people_layout);
        mFileLayout = findViewById(R.id.attachment_layout);
        mTopicIndex = findViewById(R.id.title_right_text_three);
        mTopicContent = findViewById(R.id.topic_content);
        mMyDrawerLayout = findViewById(R.id.draw_layout);
        mCloseDrawHandlerLayout = findViewById(R.id.draw_handle_layout_close);
        mCloseDrawArrowIcon = findViewById(R.id.draw_arrow_icon_close);
        mOpenDrawHandlerLayout = findViewById(R.id.draw_handle_layout_open);
        mOpenDrawArrowIcon = findViewById(R.id.draw_arrow_icon_open);
        mMyDrawerLayout.setScrimColor(Color.TRANSPARENT);//DrawerLayout遮罩层颜色
        mMyDrawerLayout.setDrawerShadow(new ColorDrawable(0xff00dded), GravityCompat.START);
        // The two handle views mirror the drawer: the open handle shows while the drawer is
        // closed, the close handle while it is open.
        mMyDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                AppLog.i("onDrawerSlide", "" + slideOffset);
                mSlideOffset = slideOffset;
                if (isDrawOpen) {
                    mCloseDrawHandlerLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mOpenDrawHandlerLayout.setVisibility(View.INVISIBLE);
                mCloseDrawHandlerLayout.setVisibility(View.VISIBLE);
                isDrawOpen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mOpenDrawHandlerLayout.setVisibility(View.VISIBLE);
                mCloseDrawHandlerLayout.setVisibility(View.INVISIBLE);
                isDrawOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                AppLog.i("onDrawerSlide", "onDrawerStateChanged" + newState);
                // When the last slide offset is exactly 1.0, meaning fully open, any state change
                // restores the open-drawer handles, undoing the hiding done in onDrawerSlide.
                if (mSlideOffset == 1.0f) {
                    mOpenDrawHandlerLayout.setVisibility(View.INVISIBLE);
                    mCloseDrawHandlerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        GradientDrawable gradientDrawable = com.zalmevel.app.util.utils.Utils.getGradientDrawable(
                com.zalmevel.app.util.utils.Utils.dip2px(this, 6), 0, 0, 6, themeUtils.getColorPrimary());
        mCloseDrawHandlerLayout.setBackground(gradientDrawable);
        mOpenDrawHandlerLayout.setBackground(gradientDrawable);
        mCloseDrawArrowIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        mOpenDrawArrowIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        mOpenDrawHandlerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOpenDrawHandlerLayout.setVisibility(View.GONE);
                // The drawer opens and closes at the right edge; the tapped handle hides at once
                // and the drawer callbacks bring back the right one.
                mMyDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        mCloseDrawHandlerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCloseDrawHandlerLayout.setVisibility(View.GONE);
                mMyDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });
        mBackToHomeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the back-to-home broadcast and finishes this screen without the
                // unsaved-edits prompt.
                Intent intent = new Intent(IntentActions.ACTION_BACK_TO_HOME);
                sendBroadcast(intent);
                finish();
            }
        });
        mPreTopicTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps by -1 or +1 from the current topic's index; dealPreNextData does the
                // lookup.
                dealPreNextData(-1);
            }
        });
        mNextTopicTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealPreNextData(1);
            }
        });
        // Default look before any topic data: previous grey, next in the theme color; initData
        // repaints both when a topic is present.
        mPreTopicTv.setBackground(getGradientDrawable(6, getColor(R.color.color_CECECE)));
        mNextTopicTv.setBackground(getGradientDrawable(6, themeUtils.getColorPrimary()));
        mSubTitleLayout.setBackground(getGradientDrawable(6, themeUtils.getColorPrimary()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.ux_color_white));
        }

        propertyRL = findViewById(R.id.propertyRL);
        colorCircleView = findViewById(R.id.colorCircleView);
        colorCircleView.setOnClickListener(this);

        createContinueIV = findViewById(R.id.createContinueIV);
        createContinueIV.setOnClickListener(this);

        funTitleTV = findViewById(R.id.funTitleTV);

        funIconIV = findViewById(R.id.funIconIV);

        undoBtn = findViewById(R.id.undoBtn);
        // Undo and redo stay disabled until uiFragmentInter reports that the document has steps to
        // undo or redo.
        undoBtn.setEnabled(false);
        redoBtn = findViewById(R.id.redoBtn);
        redoBtn.setEnabled(false);

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        endEditModeIV2 = findViewById(R.id.endEditModeIV2);
        endEditModeIV2.setOnClickListener(this);
        cancelEditIV = findViewById(R.id.cancleEditIV);
        cancelEditIV.setOnClickListener(this);

        inkSignLL = findViewById(R.id.inkSignLL);
        inkSignChangeBtn = findViewById(R.id.inkSignChangeBtn);
        // Selected means pressure input is on, matching the pressure-enabled state that inkSign
        // sets.
        inkSignChangeBtn.setSelected(true);

        ttsLayout = findViewById(R.id.ttsLayout);

        // Read before initData, which replaces it with the topic's cached file path whenever one
        // exists.
        mCurrentFilePath = getIntent().getStringExtra("filePath");

        // initData must run after the previous/next listeners are set: setOnClickListener makes a
        // view clickable, and would undo initData's setClickable(false) for a missing neighbor if
        // it came later.
        initData();
        initDocView();

        mTopicContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the topic's main file from the cache when the topic text is tapped; with
                // no cached path nothing happens and the drawer stays open.
                if (mCurrentTopicDataVo != null && !TextUtils.isEmpty(mCurrentTopicDataVo.getFileId())) {
                    String filePath = AppCacheUtils.get("KEY_DOWNLOAD_FILE_PATH" + mCurrentTopicDataVo.getFileId(), "");
                    if (!TextUtils.isEmpty(filePath)) {
                        mCurrentFilePath = filePath;
                        setParams();
                        initDocView();
                        mMyDrawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                }
            }
        });

        // The top bar's default back is turned off so its left button goes through the same
        // unsaved-edits check as the hardware back key.
        getTopBar().setDefaultBack(false);
        getTopBar().setToolBarClickListener(new TopBar.ToolBarClickListener() {
            @Override
            public void onClick(View view, TopBar.Type type) {
                if (type == TopBar.Type.LEFT_TYPE) {
                    onBackClickListener();
                }
            }
        });
    }

    /**
     * Edit mode is ended first, then isModified chooses between the save prompt and an immediate
     * finish.
     */
    private void onBackClickListener() {
        //我们需要提示，是否需要保存
        if (uiFragment == null) {
            finish();
            return;
        }
        uiFragment.endEditMode();
        if (uiFragment.isModified()) {
            showRemindDialog();
        } else {
            finish();
        }
    }

    private void showRemindDialog() {
        try {
            TopicDataVo topicDataVo = mCurrentTopicDataVo;
            // With no topic or no topic name, no dialog is shown and the activity finishes.
            if (topicDataVo == null || TextUtils.isEmpty(topicDataVo.getName())) {
                finish();
                return;
            }
            // The dialog's cancel button carries the save label and performs the save; the confirm
            // button carries the cancel label and only dismisses, leaving the user in the viewer.
            EMobileDialog dialog = new EMobileDialog(this);
            dialog.setTitleText("提示");
            dialog.setContentText("是否保存对\"" + mCurrentTopicDataVo.getName() + "\"所做的修改");
            dialog.showCancelButton(true);
            dialog.showConfirmButton(true);
            dialog.setCancelText("保存");
            dialog.setCancelTextColor(themeUtils.getColorPrimary());
            dialog.setConfirmText("取消");
            dialog.setConfirmTextColor(getResources().getColor(com.zalmevel.app.util.R.color.color_333333));
            dialog.setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                @Override
                public void onClick(EMobileDialog eMobileDialog, boolean isChecked) {
                    eMobileDialog.dismissWithAnimation();
                    // The copy keeps the current file's name but goes into the signature folder
                    // for the data id cached against this exact path; e.g. a file named report.pdf
                    // with data id "42" is saved as report.pdf inside getTopicSignFilePath("42").
                    // With no cached data id nothing is saved, and the activity still finishes.
                    String getName = new File(mCurrentFilePath).getName();
                    String dataId = AppCacheUtils.get("KEY_CG_DOWNLOAD_FILE_DATA_ID" + mCurrentFilePath, "");
                    if (!TextUtils.isEmpty(dataId)) {
                        String desPath = new File(AppFileUtils.getTopicSignFilePath(dataId), getName).getPath();
                        uiFragment.saveAs(desPath);
                        AppCacheUtils.putString("KEY_DOWNLOAD_FILE_PATH_SIGN" + dataId, desPath);//存储一下这个路径
                        AppToast.toastLong("签批文件已保存，路径为：" + desPath);
                    }
                    finish();
                }
            });
            dialog.setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                @Override
                public void onClick(EMobileDialog eMobileDialog) {
                    eMobileDialog.dismissWithAnimation();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed through the save check; returning true stops
        // the default handling of this key event. onBackPressed, which finishes without the
        // prompt, is reached from backBtn.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClickListener();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up the neighboring topic in the cache under the meeting id and index joined as text;
     * e.g. meeting "m7" at index 2 with +1 reads "KEY_DOWNLOAD_TOPIC_DATA_INDEXm73". A negative
     * target index or an empty cache entry leaves the current topic as it is.
     */
    private void dealPreNextData(int index) {
        com.zalmevel.app.util.utils.Utils.writeDownloadTopicDataError("dealPreNextData", "切换议题：" + index);
        if (mCurrentTopicDataVo != null) {
            int currentIndex = mCurrentTopicDataVo.getIndex();
            int newIndex = currentIndex + index;
            if (newIndex >= 0) {
                String topicDataInfo = AppCacheUtils.get("KEY_DOWNLOAD_TOPIC_DATA_INDEX" + mCurrentTopicDataVo.getMeetingId() + newIndex, "");
                if (!TextUtils.isEmpty(topicDataInfo)) {
                    com.zalmevel.app.util.utils.Utils.writeDownloadTopicDataError("dealPreNextData", "议题数据：" + topicDataInfo);
                    mCurrentTopicDataVo = GsonUtils.fromJson(topicDataInfo, TopicDataVo.class);
                    // With a parsed topic the header and drawer refresh at once, but the viewer
                    // reopens only when the new topic's file has a cached path; otherwise the old
                    // document stays on screen under the new header.
                    if (mCurrentTopicDataVo != null) {
                        initData();
                        String filePath = AppCacheUtils.get("KEY_DOWNLOAD_FILE_PATH" + mCurrentTopicDataVo.getFileId(), "");
                        if (!TextUtils.isEmpty(filePath)) {
                            com.zalmevel.app.util.utils.Utils.writeDownloadTopicDataError("dealPreNextData", "正文路径：" + filePath);
                            mCurrentFilePath = filePath;
                            setParams();
                            initDocView();
                        }
                    }
                }
            }
        }
    }

    /**
     * The radius is given in dp and converted to pixels for the rounded background.
     */
    private GradientDrawable getGradientDrawable(int radius, int color) {
        return com.zalmevel.app.util.utils.Utils.getGradientDrawable(com.zalmevel.app.util.utils.Utils.dip2px(this, radius), color);
    }

    /**
     * Does nothing without a topic. A neighbor counts as present only if its cache entry is
     * non-empty; its button is then made clickable and painted in the theme color, otherwise made
     * unclickable and grey.
     */
    private void initData() {
        if (mCurrentTopicDataVo != null) {
            int currentIndex = mCurrentTopicDataVo.getIndex();
            String nextTopic = AppCacheUtils.get("KEY_DOWNLOAD_TOPIC_DATA_INDEX" + mCurrentTopicDataVo.getMeetingId() + (currentIndex + 1), "");
            String preTopic = AppCacheUtils.get("KEY_DOWNLOAD_TOPIC_DATA_INDEX" + mCurrentTopicDataVo.getMeetingId() + (currentIndex - 1), "");
            if (TextUtils.isEmpty(preTopic)) {
                mPreTopicTv.setClickable(false);
                mPreTopicTv.setBackground(getGradientDrawable(6, getColor(R.color.color_CECECE)));
            } else {
                mPreTopicTv.setClickable(true);
                mPreTopicTv.setBackground(getGradientDrawable(6, themeUtils.getColorPrimary()));
            }
            if (TextUtils.isEmpty(nextTopic)) {
                mNextTopicTv.setClickable(false);
                mNextTopicTv.setBackground(getGradientDrawable(6, getColor(R.color.color_CECECE)));
            } else {
                mNextTopicTv.setBackground(getGradientDrawable(6, themeUtils.getColorPrimary()));
                mNextTopicTv.setClickable(true);
            }
            // Only a non-empty cached path replaces mCurrentFilePath, so the intent's path
            // survives when the topic file was never cached.
            String filePath = AppCacheUtils.get("KEY_DOWNLOAD_FILE_PATH" + mCurrentTopicDataVo.getFileId(), "");
            if (!TextUtils.isEmpty(filePath)) {
                mCurrentFilePath = filePath;
            }
            mTitle.setText(mCurrentTopicDataVo.getName());
            mSubTitle.setText("领学（汇报人）：" + mCurrentTopicDataVo.getReporter());
            mSubDepartment.setText(mCurrentTopicDataVo.getMeetDepartmentInfo());
            // Topics are shown one-based: index 0 displays as 一, index 11 as 一二.
            mTopicIndex.setText(convertToChineseNumber(mCurrentTopicDataVo.getIndex() + 1));
            mTopicContent.setText(mCurrentTopicDataVo.getContent());
            ArrayList<TopicFileVo> fileVoList = mCurrentTopicDataVo.getAttachment();
            // Old attachment rows are cleared; new rows are built only for a non-empty list.
            mFileLayout.removeAllViews();
            if (fileVoList != null && fileVoList.size() > 0) {
                for (int i = 0; i < fileVoList.size(); i++) {
                    TopicFileVo fileVo = fileVoList.get(i);
                    // Each row captures its attachment's cached path when the row is built; a row
                    // whose file had no cached path then does nothing when tapped, until initData
                    // runs again.
                    View view = LayoutInflater.from(this).inflate(R.layout.file_draw_layout_right_item, null);
                    // A null attachment still gets a row added, only without a name or click
                    // handler.
                    if (view != null && fileVo != null) {
                        TextView fileName = view.findViewById(R.id.file_name);
                        String itemFilePath = AppCacheUtils.get("KEY_DOWNLOAD_FILE_PATH" + fileVo.getFileId(), "");
                        fileName.setText(fileVo.getFileName());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(itemFilePath)) {
                                    mCurrentFilePath = itemFilePath;
                                    setParams();
                                    initDocView();
                                    mMyDrawerLayout.closeDrawer(Gravity.RIGHT);
                                }
                            }
                        });
                    }
                    mFileLayout.addView(view);
                }
            }
        }
    }

    /**
     * Indexed by a single decimal digit, 0 to 9.
     */
    private final String[] CHINESE_NUMBERS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * Spells the number digit by digit with no place words: 3 gives 三, 12 gives 一二, 20 gives 二零. A
     * negative number skips the loop and returns an empty string.
     */
    public String convertToChineseNumber(int number) {
        if (number == 0) {
            return CHINESE_NUMBERS[0];
        }

        StringBuilder chineseNumber = new StringBuilder();

        while (number > 0) {
            int digit = number % 10;
            chineseNumber.insert(0, CHINESE_NUMBERS[digit]);
            number /= 10;
        }

        return chineseNumber.toString();
    }

    /**
     * With no file path nothing is opened and any previous fragment stays. Each call builds a new
     * UIFragmentCommon and replaces whatever sits in rootView, so uiFragmentCallback sets the
     * defaults and listeners again for every opened file.
     */
    private void initDocView() {
        if (TextUtils.isEmpty(mCurrentFilePath)) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        uiFragment = new UIFragmentCommon();
        // setParams runs after the new fragment is assigned, so the fresh Params reach this
        // instance rather than the one being replaced.
        setParams();
        uiFragment.setDocListener(new UIFragment.DocListener() {
            @Override
            public void onDocWillSave(PDFDoc document) {
                LogUtil.d(TAG, "onDocWillSave(PDFDoc document) is called!");
            }

            @Override
            public void onDocOpened(PDFDoc document, int error) {
                com.zalmevel.app.util.utils.Utils.writeDownloadTopicDataError("onDocOpened", "errCode:" + error);
                // These two codes both toast and open the password prompt; being non-zero, they
                // also reach the generic error toast below.
                if (error == 3 || error == 18) {
                    Utils.showToast(CommonFilePreviewActivity.this, OFDException.getErrorMessage(error));
                    uiFragment.showPasswordDialog("确定", "取消");
                }
                if (error == 0) {
                    // In landscape a successful open applies the remembered zoom, 0.7 unless a
                    // gesture has changed it.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (uiFragment.getOfdViewCtrl() != null) {
                            uiFragment.getOfdViewCtrl().setCurrentScale(mCurrentScale);
                        }
                    }
                } else {
                    AppToast.toastLong(OFDException.getErrorMessage(error));
                }
                LogUtil.e(TAG, OFDException.getErrorMessage(error));
            }

            @Override
            public void onFileSaved(int error, String filePath) {
                LogUtil.d(TAG, "onFileSaved filePath=" + filePath);
            }

            @Override
            public void onDocClosed(PDFDoc document, int error) {
                super.onDocClosed(document, error);
                LogUtil.d(TAG, "onDocClosed =");
            }
        });
        uiFragment.setUiFragmentCallback(uiFragmentCallback);
        fragmentTransaction.replace(R.id.rootView, uiFragment);
        fragmentTransaction.commit();
    }

    /**
     * Kept apart from mCurrentScale. Each zoom call moves it by 0.5 from its own last value, e.g.
     * 1.0 to 1.5 to 2.0. Zoom out stops at 0.5.
     */
    private float curScale = 1.0f;

    /**
     * Steps down by 0.5 and refuses at or below 0.5; e.g. from 1.0 one call gives 0.5 and the next
     * does nothing.
     */
    public void zoomOut(View view) {
        if (curScale <= 0.5f) {
            return;
        }
        curScale -= 0.5f;
        LogUtil.d(TAG, "curScale==" + curScale);
        uiFragment.getOfdViewCtrl().setCurrentScale(curScale);
    }

    /**
     * Has no upper bound: each call adds 0.5 to curScale, and the scale the view currently reports
     * is only logged.
     */
    public void zoomIn(View view) {
        float currentScale = uiFragment.getOfdViewCtrl().getCurrentScale();
        LogUtil.d(TAG, "scale ==" + currentScale);
        curScale += 0.5f;
        LogUtil.d(TAG, "zoomIn ==" + curScale);
        uiFragment.getOfdViewCtrl().setCurrentScale(curScale);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listeners that onViewCreated registered, for the fragment that is
        // current at destroy time.
        super.onDestroy();
        if (uiFragment != null) {
            uiFragment.getOfdViewCtrl().unregisterPageEventListener(pageEventListener);
            uiFragment.getUIFragmentPresenter().unRegisterUIFragmentInter(uiFragmentInter);
            DocumentManager.getInstance().unregisterAnnotEventListener(annotEventListener);
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed() is called!");
        // Ends edit mode and lets the fragment handle back, then always finishes, with no save
        // prompt; backBtn leads here.
        if (uiFragment != null) {
            uiFragment.endEditMode();
            uiFragment.onBackPressed();
        }
        finish();
    }

    public UIFragmentCommon getUiFragment() {
        return uiFragment;
    }

    /**
     * Clearing the handwriting leaves nothing to undo or redo, so both buttons are disabled by
     * hand. The cast relies on the fragment's module registered under the name "InkSign Module".
     */
    public void inkSignClear(View view) {
        InkSignModule inkSignModule = (InkSignModule) uiFragment.getUiExtensionsManager().getModuleByName("InkSign Module");
        inkSignModule.clear();
        undoBtn.setEnabled(false);
        redoBtn.setEnabled(false);
    }

    /**
     * 切换压感
     */
    public void inkSignChange(View view) {
        InkSignModule inkSignModule = (InkSignModule) uiFragment.getUiExtensionsManager().getModuleByName("InkSign Module");
        inkSignModule.clear();//切换笔类型则清除笔迹
        undoBtn.setEnabled(false);
        redoBtn.setEnabled(false);
        // The view's selected state mirrors pressure mode: tapping a selected button turns
        // pressure off and deselects it, and tapping an unselected one does the reverse.
        if (view.isSelected()) {
            inkSignModule.setPressureEnable(false);
            view.setSelected(false);
        } else {
            inkSignModule.setPressureEnable(true);
            view.setSelected(true);
        }
    }

    /**
     * Toggled by eraserClick; starts false, so the first tap switches to the eraser and the next
     * back to the pencil.
     */
    private boolean isEraser = false;

    public void eraserClick(View view) {
        isEraser = !isEraser;
        if (isEraser) {
            funTitleTV.setText(FUN_ANNOT_ERASER);
            uiFragment.getUIFragmentPresenter().switchEraserModel();
        } else {
            funTitleTV.setText(FUN_ANNOT_PENCIL);
            uiFragment.getUIFragmentPresenter().switchPencilModel();
        }
    }

    /**
     * Both bars collapse first, so the thickness below uses the scale restored afterwards: 3
     * divided by that scale, e.g. 3 / 0.7 ≈ 4.29 or 3 / 1.5 = 2, so a higher zoom gives a thinner
     * stroke in document units. Pressure is forced on and its switch selected to match before the
     * presenter starts ink signing with the current params.
     */
    public void inkSign() {
        mTopArrowLayout.performClick();
        mBottomArrowLayout.performClick();
        InkSignModule inkSignModule = (InkSignModule) uiFragment.getUiExtensionsManager().getModuleByName("InkSign Module");
        inkSignModule.setThickness(3f / uiFragment.getOfdViewCtrl().getCurrentScale());
        inkSignModule.setPressureEnable(true);
        inkSignChangeBtn.setSelected(true);
        inkSignLL.setVisibility(View.VISIBLE);
        uiFragment.getUIFragmentPresenter().inkSign(this, params);
    }

    public void undo(View view) {
        uiFragment.getUIFragmentPresenter().undo();
    }


    public void redo(View view) {
        uiFragment.getUIFragmentPresenter().redo();
    }

    @Override
    public void onClick(View view) {
        // Both exit buttons hide the property panel with animation; endEditModeIV2 calls
        // endEditMode() and cancelEditIV calls endEditMode(false).
        if (view.getId() == R.id.endEditModeIV2) {
            //退出编辑模式
            hidePropertyView(true);
            uiFragment.endEditMode();
        } else if (view.getId() == R.id.cancleEditIV) {
            //退出编辑模式
            hidePropertyView(true);
            uiFragment.endEditMode(false);
        } else if (view.getId() == R.id.colorCircleView) {
            showProperty(view);
        } else if (view.getId() == R.id.saveBtn) {
            // saveBtn saves through the fragment; backBtn goes to onBackPressed and so skips the
            // unsaved-edits prompt.
            uiFragment.save();
        } else if (view.getId() == R.id.backBtn) {
            onBackPressed();
        } else if (view.getId() == R.id.createContinueIV) {
            createContinue(view);
        } else if (view.getId() == R.id.undoBtn) {
            undo(view);
        } else if (view.getId() == R.id.redoBtn) {
            redo(view);
        }
    }

    /**
     * Title, color and icon are always refreshed. A running animation is cancelled, and the show
     * animation plays only when the panel was hidden.
     */
    private void showPropertyView(String title, int color, int iconResId) {
        Animation running = propertyRL.getAnimation();
        // Dropping the listener before clearing stops a pending hide from setting the panel GONE
        // just after it is re-shown; a cleared hide leaves the panel VISIBLE, so the show
        // animation is not replayed.
        if (running != null) {
            running.setAnimationListener(null);
            propertyRL.clearAnimation();
        }
        colorCircleView.setColor(color);

        funTitleTV.setText(title);
        funIconIV.setImageDrawable(getResources().getDrawable(iconResId));

        if (propertyRL.getVisibility() == View.VISIBLE) {
            return;
        }
        Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.menu_property_bottom_show);
        propertyRL.setVisibility(View.VISIBLE);
        propertyRL.startAnimation(animationIn);
    }

    private void hidePropertyView(boolean animation) {
        LogUtil.d(TAG, "hidePropertyView(" + animation + ") is called!");
        LogUtil.d(TAG, "propertyRL.getVisibility()=" + propertyRL.getVisibility());
        // An already hidden panel is left alone, which also keeps the hide animation from
        // replaying.
        if (propertyRL.getVisibility() == View.GONE) return;
        // With animation the panel, the continuous toggle and the ink-sign row disappear only when
        // the animation ends; without it they go at once.
        if (animation) {
            Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.menu_property_bottom_hide);
            animationIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtil.d(TAG, "------- onAnimationEnd is called!");
                    createContinueIV.setVisibility(View.GONE);
                    propertyRL.setVisibility(View.GONE);
                    inkSignLL.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            propertyRL.startAnimation(animationIn);
        } else {
            createContinueIV.setVisibility(View.GONE);
            propertyRL.setVisibility(View.GONE);
            inkSignLL.setVisibility(View.GONE);
        }
    }

    private void showProperty(View view) {
        uiFragment.getUIFragmentPresenter().showPropertyView(view);
    }

    private void createContinue(View view) {
        // The toggle's selected state is the continuous-create flag: tapping a selected toggle
        // switches to single creation, otherwise to continuous, each time with a toast, an icon
        // change and a presenter update.
        if (view.isSelected()) {
            Toast.makeText(this, getString(R.string.typewriter_create_single), Toast.LENGTH_LONG).show();
            ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.rd_annot_create_continuously_false_selector));
            view.setSelected(false);
            uiFragment.getUIFragmentPresenter().isContinueCreate(false);
        } else {
            Toast.makeText(this, getString(R.string.typewriter_create_continue), Toast.LENGTH_LONG).show();
            view.setSelected(true);
            ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.rd_annot_create_continuously_true_selector));
            uiFragment.getUIFragmentPresenter().isContinueCreate(true);
        }
    }

    /**
     * Page events arrive here and are ignored; registered in onViewCreated and removed in
     * onDestroy.
     */
    OFDViewCtrl.IPageEventListener pageEventListener = new OFDViewCtrl.IPageEventListener() {
        @Override
        public void onPageVisible(int index) {
        }

        @Override
        public void onPageInvisible(int index) {
        }

        @Override
        public void onPageChanged(int old, int now) {
        }

        @Override
        public void onPageJumped() {
        }
    };

    /**
     * Receives state from the fragment presenter. Of the tool callbacks, only the typewriter one
     * shows the continuous-create toggle; the ink-sign, eraser, pencil and pressure ones hide it,
     * and all of these except TTS refresh the property panel through continuousCreateUiShow or
     * continuousCreateUiHide.
     */
    private UIFragmentInter uiFragmentInter = new UIFragmentInter() {

        @Override
        public void undoEnable(boolean enable) {
            LogUtil.d(TAG, "undoEnable enable=" + enable);
            // The enable flag drives the button directly, so undo and redo availability follows
            // the presenter's history.
            undoBtn.setEnabled(enable);
        }

        @Override
        public void redoEnable(boolean enable) {
            LogUtil.d(TAG, "redoEnable enable=" + enable);
            redoBtn.setEnabled(enable);
        }

        @Override
        public void onPropertyColorChange(int color) {
            super.onPropertyColorChange(color);
            colorCircleView.setColor(color);
        }

        @Override
        public void onModelDeactivate(boolean isContinuousCreate) {
            LogUtil.d(TAG, "onModelDeactivate is called!" + "continuousCreate==" + isContinuousCreate);
        }

        @Override
        public void switchTypeWriterModelDone(int pos, boolean continuousCreate, boolean fromRedoUndo) {
            LogUtil.d(TAG, "switchTypeWriterModelDone is called!");
            continuousCreateUiShow(getString(R.string.fun_typewriter), pos, R.drawable.annot_tool_prompt_typwriter);
        }

        @Override
        public void inkSignDone(int thickness) {
            continuousCreateUiHide(getString(R.string.fun_hand_writer), thickness, R.drawable.annot_toll_prompt_sign);
        }

        @Override
        public void switchEraserModelDone() {
            continuousCreateUiHide(getString(R.string.fun_eraser), Color.GRAY, R.drawable.annot_tool_prompt_eraser);
        }

        @Override
        public void switchPencilModelDone(int thickness) {
            continuousCreateUiHide(getString(R.string.fun_pencil), thickness, R.drawable.annot_tool_prompt_pencil);
        }

        @Override
        public void switchTTSModelDone(TTS_Module ttsModule) {
            super.switchTTSModelDone(ttsModule);
            // Hands the TTS module to ttsLayout instead of updating the property panel.
            ttsLayout.setTTSModule(ttsModule);
        }

        @Override
        public void switchInkPsiModelDone(int thickness) {
            continuousCreateUiHide(getString(R.string.fun_ink_psi), thickness, R.drawable.annot_tool_prompt_pencil);
        }

        @Override
        public void switchEraserPsiModelDone() {
            continuousCreateUiHide(getString(R.string.fun_eraser_psi), Color.GRAY, R.drawable.annot_tool_prompt_eraser);
        }

        @Override
        public void onError(String reason) {
            LogUtil.e(TAG, "reason====" + reason);
        }

        @Override
        public void onError(int errorCode) {
            // errorCode is treated as a string resource id.
            LogUtil.e(TAG, "reason=" + getString(errorCode));
        }

        @Override
        public void onError(Exception e) {
            LogUtil.exception(TAG, e);
        }
    };

    /**
     * Runs once the fragment's view exists; this is where defaults are set and listeners
     * registered, and it fires for each new fragment, so that work repeats for each opened file.
     */
    private UIFragment.UIFragmentCallback uiFragmentCallback = new UIFragment.UIFragmentCallback() {

        @Override
        public void onViewCreated() {
            LogUtil.d("CommonActivity", "onViewCreate====");
            initDefaultProperty();
            uiFragment.getOfdViewCtrl().setPageLayoutMode(2);
            uiFragment.getOfdViewCtrl().setPageNumberEnable(true);
            // 是否锁定连续翻页模式
            uiFragment.getOfdViewCtrl().setTurnPagesScrollingEnable(false);
            uiFragment.getOfdViewCtrl().registerDoubleTapEventListener(new OFDViewCtrl.IDoubleTapEventListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                    // Single taps toggle the top and bottom bars only in landscape, inside the
                    // scale reset and restore; returning true consumes the tap in both
                    // orientations.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setBeforeScale();
                        if (mTopLayout.getVisibility() == View.VISIBLE) {
                            mTopLayout.setVisibility(View.GONE);
                            mBottomLayout.setVisibility(View.GONE);
                        } else {
                            mTopLayout.setVisibility(View.VISIBLE);
                            mBottomLayout.setVisibility(View.VISIBLE);
                        }
                        setAfterScale();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent motionEvent) {
                    // setParams turns double-tap zoom off; this still records the view's scale and
                    // returns false, leaving the event to the view.
                    mCurrentScale = uiFragment.getOfdViewCtrl().getCurrentScale();
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                    return false;
                }
            });
            uiFragment.getOfdViewCtrl().registerScaleGestureEventListener(new OFDViewCtrl.IScaleGestureEventListener() {
                @Override
                public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                    // Pinch callbacks copy the live scale into mCurrentScale during and after the
                    // gesture, so later bar toggles restore the pinched zoom; returning false
                    // leaves the gesture to the view.
                    mCurrentScale = uiFragment.getOfdViewCtrl().getCurrentScale();
                    AppLog.i("ScaleListener", "onScale");
                    return false;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                    AppLog.i("ScaleListener", "onScaleBegin");
                    return false;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
                    mCurrentScale = uiFragment.getOfdViewCtrl().getCurrentScale();
                    AppLog.i("ScaleListener", "onScaleEnd");
                }
            });
            // These three registrations are the ones onDestroy undoes.
            uiFragment.getUIFragmentPresenter().registerUIFragmentInter(uiFragmentInter);
            uiFragment.getOfdViewCtrl().registerPageEventListener(pageEventListener);
            DocumentManager.getInstance().registerAnnotEventListener(annotEventListener);

        }

        @Override
        public void onMenuChange(boolean isShowMenu) {
            LogUtil.d(TAG, "isShowMenu==" + isShowMenu);
        }

    };

    /**
     * Modules are fetched by their exact registered names, and every listener here only logs.
     * Stylus input is enabled, the eraser works by pixels with radius 5, the pen draws black at
     * thickness 1, and text selection gets a tolerance of 20.
     */
    private void initDefaultProperty() {
        uiFragment.getOfdViewCtrl().setStylusEnable(true);

        EraserModule eraserModule = (EraserModule) uiFragment.getUiExtensionsManager().getModuleByName("Eraser Module");
        eraserModule.setThicknessChangeListener(new AbstractToolHandler.ThicknessChangeListener() {
            @Override
            public void onThicknessChange(float thickness) {
                LogUtil.d(TAG, "EraserModule thickness==" + thickness);
            }
        });
        eraserModule.setClearLineModel(false);//true为整笔擦除，false为像素

        eraserModule.setRadius(5f);

        InkModule inkModule = (InkModule) uiFragment.getUiExtensionsManager().getModuleByName("Ink Module");
        inkModule.setColorChangeListener(new AbstractToolHandler.ColorChangeListener() {
            @Override
            public void onColorChange(int color) {
                LogUtil.d(TAG, "color==" + color);
            }
        });
        inkModule.setLineWithChangeListener(new AbstractToolHandler.ThicknessChangeListener() {
            @Override
            public void onThicknessChange(float thickness) {
                LogUtil.d(TAG, "thickness==" + thickness);
            }
        });
        inkModule.setOpacityChangeListener(new AbstractToolHandler.OpacityChangeListener() {
            @Override
            public void onOpacityChange(int opacity) {
                LogUtil.d(TAG, "opacity==" + opacity);
            }
        });
        inkModule.setColor(getResources().getColor(R.color.black));
        inkModule.setThickness(1f);

        TextSelectModule textSelectModule = (TextSelectModule) uiFragment.getUiExtensionsManager().getModuleByName("TextSelect Module");
        textSelectModule.setDocContentSelectEnable(true);
        textSelectModule.setTextSelectTolerance(20);

        InkPsiModule inkPsiModule = (InkPsiModule) uiFragment.getUiExtensionsManager().getModuleByName("Ink PSI Module");
        inkPsiModule.setColorChangeListener(new AbstractToolHandler.ColorChangeListener() {
            @Override
            public void onColorChange(int color) {
                LogUtil.d(TAG, "color==" + color);
            }
        });

        EraserPsiModule eraserPsiModule = (EraserPsiModule) uiFragment.getUiExtensionsManager().getModuleByName("Eraser PSI Module");
        eraserPsiModule.setLineWithChangeListener(new AbstractToolHandler.ThicknessChangeListener() {
            @Override
            public void onThicknessChange(float thickness) {
                LogUtil.d(TAG, "EraserModule thickness==" + thickness);
            }
        });

    }

    /**
     * Annotation events are only logged.
     */
    private DocumentManager.AnnotEventListener annotEventListener = new DocumentManager.AnnotEventListener() {
        @Override
        public void onAnnotAdded(PDFPage pdfPage, Annot annot) {
            LogUtil.d(TAG, "onAnnotAdded(PDFPage page, Annot annot) is called!");
        }

        @Override
        public void onAnnotDeleted(PDFPage pdfPage, Annot annot) {
            LogUtil.d(TAG, "onAnnotDeleted(PDFPage page, Annot annot) is called!");
        }

        @Override
        public void onAnnotModified(PDFPage pdfPage, Annot annot) {
            LogUtil.d(TAG, "onAnnotModified(PDFPage page, Annot annot) is called!");
        }

        @Override
        public void onAnnotChanged(Annot oldAnnot, Annot newAnnot, boolean isContinuous) {
            LogUtil.d(TAG, "onAnnotChanged(PDFPage page, Annot annot) is called!" + isContinuous);
        }
    };

    /**
     * runOnUiThread runs the block at once on the main thread and posts it otherwise, so presenter
     * callbacks can update views from any thread; this variant makes the continuous toggle visible
     * before refreshing the panel.
     */
    private void continuousCreateUiShow(final String current, final int colorPos, final int rid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createContinueIV.setVisibility(View.VISIBLE);
                showPropertyView(current, colorPos, rid);
            }
        });
    }

    /**
     * Same as continuousCreateUiShow, but the continuous toggle is hidden before the panel
     * refreshes.
     */
    private void continuousCreateUiHide(final String current, final int colorPos, final int rid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createContinueIV.setVisibility(View.GONE);
                showPropertyView(current, colorPos, rid);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape brings back the arrows and reapplies each bar's saved collapse state. Portrait
        // forces both bars visible and expanded, also undoing a single-tap hide, and removes the
        // arrows; the collapse flags are kept for the next switch to landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTopArrowLayout.setVisibility(View.VISIBLE);
            mBottomArrowLayout.setVisibility(View.VISIBLE);
            if (isTopCollapse) {
                mTopCollapseLayout.setVisibility(View.VISIBLE);
                mTopExpandLayout.setVisibility(View.GONE);
            } else {
                mTopCollapseLayout.setVisibility(View.GONE);
                mTopExpandLayout.setVisibility(View.VISIBLE);
            }
            if (isBottomCollapse) {
                mBottomCollapseLayout.setVisibility(View.VISIBLE);
                mBottomExpandLayout.setVisibility(View.GONE);
            } else {
                mBottomCollapseLayout.setVisibility(View.GONE);
                mBottomExpandLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mTopLayout.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
            mTopExpandLayout.setVisibility(View.VISIBLE);
            mTopCollapseLayout.setVisibility(View.GONE);
            mBottomExpandLayout.setVisibility(View.VISIBLE);
            mBottomCollapseLayout.setVisibility(View.GONE);
            mTopArrowLayout.setVisibility(View.GONE);
            mBottomArrowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new Params for mCurrentFilePath and pushes it to the current fragment if one
     * exists. The serial number is copied from the app config into Utils.sn only when non-empty,
     * otherwise whatever Utils.sn already held is used; the log records only whether it is set,
     * never its value.
     */
    private void setParams() {
        Config config = AppApplication.config;
        if (!TextUtils.isEmpty(Config.and_fuxin_sn)) {
            Config config2 = AppApplication.config;
            Utils.sn = Config.and_fuxin_sn;
        }
        // The path is written to the topic-data log only when isDevelop() returns true.
        if (com.zalmevel.app.util.utils.Utils.isDevelop()) {
            com.zalmevel.app.util.utils.Utils.writeDownloadTopicDataError("setParams-currentPath", mCurrentFilePath);
        }
        AppLog.i("setParams", TextUtils.isEmpty(Utils.sn) ? "sn empty" : "sn set");
        params = new Params();
        params.setDebug(false);//是否开启FoxitAPI调试模式
        params.setSn(Utils.sn);
        params.setIp(Utils.ip);
        params.setPort(Utils.port);
        params.setFilePath(mCurrentFilePath);
        // Night mode comes from the "isNight" extra, false when absent.
        params.setNightMode(getIntent().getBooleanExtra("isNight", false));
        params.setId("张三id");
        params.setPageNumberEnable(false);//是否启用页码显示控件
        params.setAnnotMenuOrientation(1);//选中批注时,文本编辑菜单位置
        params.setShowSaveLoadingDialog(false);    //保存文件时是否显示进度对话框
        //启用分块加载
        params.setPatchLoadEnable(true);
        params.setAnnotSelectTolerance(30);
        params.setDoubleClickZoomEnable(false);//是否启用双击放大缩小

        // Typewriter preview bitmaps are written as PNGs named by the current millisecond under
        // typewriterImgs in Utils.cacheFilePath and then recycled, so the bitmap must not be used
        // after this callback returns.
        params.setTypewriterCallback(new TypeWriterCallback() {
            @Override
            public void onTextChanged(String text, boolean textCountExceeding, Bitmap bitmap) {
                LogUtil.d("CommonActivity", "cacheFilePath");
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(bitmap, Utils.cacheFilePath + "/typewriterImgs/typewriter_img_" + System.currentTimeMillis() + ".png");
                    bitmap.recycle();
                }
            }
        });

        // Before the first initDocView uiFragment is null; initDocView applies params itself right
        // after creating each fragment.
        if (uiFragment != null) {
            uiFragment.setParams(params);
        }
    }

}
