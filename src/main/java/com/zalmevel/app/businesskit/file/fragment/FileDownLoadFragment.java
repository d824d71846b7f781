/*
 * Shows one file's download screen, driven by the shared FileDownLoadConfig, which comes from the
 * singleton or, failing that, from CacheAPI. After the deleted-file and share-disabled checks, it
 * either reuses a copy already loaded in chat or starts a download. URLs accepted by
 * isResumeDownloadUrl go to the chunked DownloadHelper, which reports back through FIRST_BC_ACTION
 * broadcasts; all other URLs go through an EmOkHttp FileCallBack. Both paths end in
 * onProgressCallBack and onDownloadSuccessCallBack, which update the views, reveal the preview and
 * open-with buttons, install the share menu and open the file through IOpenFileService. The cached
 * flag KEY_DOWNLOAD_APK_IS_NEED_DELETE is false while progress arrives and true after a fresh
 * download completes, and requestDownLoad reads it to decide whether an existing chunked target is
 * discarded.
 */
package com.zalmevel.app.businesskit.file.fragment;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.zalmevel.app.basekit.base.BaseFragment;
import com.zalmevel.app.basekit.bean.RightMenu;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.module.message.model.NotificationItem;
import com.zalmevel.app.businesskit.takephoto.util.StringUtil;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.imkit.event.ImFileStatusEvent;
import com.zalmevel.app.imlib.utils.ResourcesUtils;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.FileCallBack;
import com.zalmevel.app.network.request.RequestCall;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.FileType;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IOpenFileService;
import com.zalmevel.app.util.autoservice.IThirdLoginWeChatService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.dialog.ProgressDialogManager;
import com.zalmevel.app.util.downloadmanager.DownloadHelper;
import com.zalmevel.app.util.downloadmanager.FileInfo;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;
import com.zalmevel.app.util.file.download.weight.DownloadRoundProgress;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.EmLogFileUtils;
import com.zalmevel.app.util.utils.Utils;

import java.io.File;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The views are looked up in initView and then toggled by the progress and success callbacks.
 * initView must therefore run before any download starts, or those callbacks would meet null
 * fields.
 */
public class FileDownLoadFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Replaced from CacheAPI when the singleton is empty, and mutated in place: a "blob:" prefix
     * is stripped from downLoadUrl, and fileName may be derived from the URL.
     */
    private FileDownLoadConfig loadConfig;
    private Activity activity;
    private View rl_prograss_bar, loading, rl_total_size;
    private TextView loading_text;
    private ProgressBar mCircleProgressBar, pb_progress_bar;
    /**
     * Kept only so onDestroyView can cancel the pending OkHttp download.
     */
    private RequestCall requestCall;
    RightMenu rightMenu;

    DownloadRoundProgress progress_bar;
    private TextView tv_totol_size, tv_totol_size2, bt_preview, open_other;
    private ImageView iv_file_icon;
    ProgressDialogManager progressDialogManager;
    private TextView tv_file_name;
    private TextView tvFileDeleted;
    /**
     * Together with mPauseUrl, this holds the exact file and URL given to DownloadHelper.addTask,
     * so that onDestroy can pause the same task.
     */
    private File mPauseFile;
    private DownloadHelper mDownloadHelper;
    /**
     * Used both when submitting tasks to DownloadHelper and in the receiver's IntentFilter, so the
     * helper's progress broadcasts reach mReceiver.
     */
    public final String FIRST_BC_ACTION = "FIRST_BC_ACTION";
    /**
     * Set in requestDownLoad when the chunked path is chosen. It gates receiver registration in
     * onViewCreated and the pause and unregister steps in onDestroy.
     */
    private boolean isDownloadChunk = false;
    private static final String DOWNLOAD_CHANNEL_ID = "file_download";
    /**
     * Created lazily on the first chunked broadcast and reused for every later update of the same
     * download.
     */
    private NotificationItem downloadNotification;
    /**
     * Copy destination used by onDownloadSuccessCallBack when the download itself went into the
     * loaded-files temp directory.
     */
    private String mTempDownloadPath; // 本地保存真实文件地址【绝对地址】
    private String mPauseUrl; // 需要暂停的下载地址
    /**
     * This URL and mTempDirPath are kept so that the receiver can fall back to onCommonDownload
     * with the same source and directory.
     */
    private String mTempDownLoadUrl; // 下载地址
    private String mTempDirPath;  // 下载目录
    /**
     * Makes inProgressPath replace the file label and icon at most once per fragment.
     */
    private boolean hasSetFileName = false;


    /**
     * Takes no arguments; everything the screen shows comes from FileDownLoadConfig.
     */
    public static FileDownLoadFragment newInstance(){
        return new FileDownLoadFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_layout;
    }


    /**
     * 检测缓存文件是否已经存在，存在则直接展示
     */
    private boolean isInTempFilePreview(){
        // Only applies to configs with isInLoadedFiles. It returns true when the chat cache
        // already holds the file, showing it at once so onViewCreated skips the download. Any
        // exception is printed and the method returns false, so a download still happens.
        if (loadConfig != null && loadConfig.isInLoadedFiles){
            try {
                // finalUrl is taken after the prefix is stripped, matching requestDownLoad. The
                // chat lookup must build the same URL that the download used.
                if (StringUtil.isNotEmpty(loadConfig.downLoadUrl) && (loadConfig.downLoadUrl.startsWith("blob:") || loadConfig.downLoadUrl.startsWith("BLOB:"))) {
                    loadConfig.downLoadUrl = loadConfig.downLoadUrl.replace("blob:","").replace("BLOB:","");
                }
                String finalUrl = loadConfig.downLoadUrl;
                // Any value not starting with "http" (which also admits "https") is treated as a
                // relative id and joined onto the download API base.
                if (!finalUrl.startsWith("http")){
                    finalUrl = NewAPIConst.getDownloadUrl(Utils.formatUrl(NewAPIConst.downloadAPI),finalUrl);
                }
                boolean hasLoadedInChat = FileDownLoadConfig.hasLoadedInChat(finalUrl,loadConfig.fileName,FileDownLoadConfig.loadedDirId);
                if (hasLoadedInChat){
                    if (rl_prograss_bar != null){
                        rl_prograss_bar.setVisibility(View.GONE);
                    }
                    if (loading != null){
                        loading.setVisibility(View.GONE);
                    }
                    if (rl_total_size != null){
                        // The size is shown only when the config gives a positive length;
                        // INVISIBLE keeps the layout space while hiding the empty label.
                        if (loadConfig.fileLength > 0) {
                            rl_total_size.setVisibility(View.VISIBLE);
                            tv_totol_size.setText(showTotalSize(loadConfig.fileLength));
                        }
                        else {
                            rl_total_size.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Passing true tells the success handler the file was not freshly downloaded,
                    // so no copy is made and the need-delete flag is left alone.
                    onDownloadSuccessCallBack(new File(loadConfig.getAbsulteFilePath()),true);
                    return true;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialises the FileDownloader library on every view creation, before any download code
        // below can use it.
        FileDownloader.setup(getActivity());
        activity = getActivity();
        loadConfig = FileDownLoadConfig.getInstance();
        // The singleton may be empty when the fragment is recreated, so the config stored in
        // CacheAPI is used instead. It can still be null, in which case the screen is left
        // empty.
        if (loadConfig == null || TextUtils.isEmpty(loadConfig.downLoadUrl)){
            loadConfig = CacheAPI.getSyn(FileDownLoadConfig.class);
        }
        if (loadConfig == null){
            return;
        }
        initView(view);
        mCircleProgressBar = view.findViewById(R.id.circle_progressBar);
        // When fileStatus is 1 the deleted-file warning is shown, and no reuse or download is
        // attempted.
        if (loadConfig != null && loadConfig.fileStatus == 1){
            showFileWarnUi(LanguageUtil.getTextFromId("260820","文件已删除"));
            return;
        }
        // Images are exempt here. Any other file is not fetched at all when and_file_share is "0";
        // only a toast appears.
        if (loadConfig != null && !this.isImage()){
            if (!TextUtils.isEmpty(AppApplication.config.and_file_share) && AppApplication.config.and_file_share.equals("0")){ // 已禁止文件外部分享时不下载
                AppToast.toastShort(LanguageUtil.getTextFromId("344171","当前已禁止文件外部分享"));
                return;
            }
        }
        // A cached chat copy short-circuits the network download and the receiver registration.
        if (isInTempFilePreview()){
            return;
        }
        requestDownLoad();
        // isDownloadChunk is only set inside requestDownLoad, so this check must follow that call.
        if (isDownloadChunk){
            registerReceiver();
        }
    }


    /**图片判断
     */
    public boolean isImage(){
        // Compares the lowercased fileName's extension, for example "Photo.JPG" gives true and
        // "a.svg" false. A null config or an empty name gives false.
        return  loadConfig != null  && !TextUtils.isEmpty(loadConfig.fileName) && (loadConfig.fileName.toLowerCase().endsWith(".png") || loadConfig.fileName.toLowerCase().endsWith(".jpeg")
                || loadConfig.fileName.toLowerCase().endsWith(".gif") || loadConfig.fileName.toLowerCase().endsWith(".jpg") || loadConfig.fileName.toLowerCase().endsWith(".webp") || loadConfig.fileName.toLowerCase().endsWith(".bmp") );
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The pause request reuses the same URL, file and action given to addTask, so
        // DownloadHelper can match the running task. Unregistering follows in the same branch
        // because registration also only happened for chunked downloads.
        if (isDownloadChunk){
            if (mDownloadHelper != null && mPauseFile != null &&  !TextUtils.isEmpty(mPauseUrl)) {
                mDownloadHelper.pauseTask(mPauseUrl,mPauseFile,FIRST_BC_ACTION).submit(getActivity());
            }
            unRegisterReceiver();
        }
    }

    /**
     * 注册广播接收者
     */
    private void registerReceiver() {
        // Failures, such as a missing activity, are printed instead of thrown, so the fragment
        // keeps running without chunk updates.
        try {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(FIRST_BC_ACTION);
            getActivity().registerReceiver(mReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销广播接收者
     */
    private void unRegisterReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(FIRST_BC_ACTION);
            // Unregistering a receiver that was never registered throws, and that case is caught
            // here.
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles each FileInfo broadcast from DownloadHelper. The tray notification is updated first,
     * then the data is routed to the fallback, progress or success handling.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();

            switch (action) {
                case FIRST_BC_ACTION:
                    try {
                        // The extra key must match the one DownloadHelper uses when it sends the
                        // FileInfo.
                        FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("example_download_extra");
                        if (fileInfo != null) {
                            showDownloadNotification(fileInfo);
                            // With status 47 and both saved values present, the chunked path is
                            // dropped and the plain OkHttp download restarts from the saved URL
                            // and directory; open_other is hidden meanwhile.
                            if (fileInfo.getDownloadStatus() == 47 && !TextUtils.isEmpty(mTempDownLoadUrl) && !TextUtils.isEmpty(mTempDirPath)){ // 恢复默认下载
                                AppLog.i("--updateChunk--","onCommonDownload");
                                open_other.setVisibility(View.GONE);
                                onCommonDownload(mTempDownLoadUrl, mTempDirPath);
                            }
                            else {
                                // Broadcasts with no positive size are ignored. For example,
                                // location 3 MB of size 10 MB shows 30%, while a location equal to
                                // the size is treated as completion using FileInfo's own file
                                // path.
                                if (fileInfo.getSize() > 0) {
                                    if (fileInfo.getDownloadLocation() < fileInfo.getSize()) { // 分片尚未下载完成
                                        onProgressCallBack(fileInfo.getDownloadLocation(), fileInfo.getSize());
                                    }
                                    else { // 分片下总的大小已经下载
                                        onDownloadSuccessCallBack(new File(fileInfo.getFilePath()), false);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while handling a broadcast also falls back to the plain
                        // download, using the saved URL and directory.
                        e.printStackTrace();
                        open_other.setVisibility(View.GONE);
                        onCommonDownload(mTempDownLoadUrl, mTempDirPath);
                        return;
                    }
                    break;
            }
        }
    };

    /** The chunked download's state in the tray (NotificationItem), one notification per download URL. */
    private void showDownloadNotification(FileInfo fileInfo) {
        // The channel is created only on API 26 and above, where channels are required. The
        // notification id is the hash of mPauseUrl, and String.valueOf turns a null URL into
        // "null" so hashing cannot throw.
        if (downloadNotification == null) {
            NotificationManager manager = (NotificationManager) AppApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(DOWNLOAD_CHANNEL_ID,
                        LanguageUtil.getTextFromId("61515", "文件下载"), NotificationManager.IMPORTANCE_LOW));
            }
            downloadNotification = new NotificationItem(String.valueOf(mPauseUrl).hashCode(), loadConfig.fileName, "", DOWNLOAD_CHANNEL_ID);
        }
        int status = fileInfo.getDownloadStatus();
        // Maps DownloadHelper's complete, fail, pause and wait codes onto FileDownloadStatus
        // values; every other code counts as in progress.
        downloadNotification.updateStatus(status == DownloadHelper.STATUS_COMPLETE ? FileDownloadStatus.completed
                : status == DownloadHelper.STATUS_FAIL ? FileDownloadStatus.error
                : status == DownloadHelper.STATUS_PAUSE ? FileDownloadStatus.paused
                : status == DownloadHelper.STATUS_WAIT ? FileDownloadStatus.pending : FileDownloadStatus.progress);
        // Position and size are narrowed from long to int before being handed to the notification.
        downloadNotification.update((int) fileInfo.getDownloadLocation(), (int) fileInfo.getSize());
    }

    private void initView(View view) {
        // On a light theme the title is forced to black so it stays readable on the bar.
        if (ThemeUtils.isLightTheme()){
            getTopBar().setTitleTextColorInt(Color.BLACK);
        }
        getTopBar().setTitle(LanguageUtil.getTextFromId("61515","文件下载"));
        tv_file_name = view.findViewById(R.id.tv_file_name);
        // With no name configured, the name is derived from the URL's last path segment, decoded
        // first and then cut at "?". For example ".../Report%20A.pdf?x=1" gives "Report A.pdf".
        // Decoding errors are printed and leave the name as it was.
        if (StringUtil.isEmpty(loadConfig.fileName)) {
            try {
                if (TextUtils.isEmpty(loadConfig.fileName) && !TextUtils.isEmpty(loadConfig.downLoadUrl)) {
                    int position = loadConfig.downLoadUrl.lastIndexOf("/");
                    loadConfig.fileName = loadConfig.downLoadUrl.substring(position + 1);
                    loadConfig.fileName = URLDecoder.decode(loadConfig.fileName, "utf-8");
                    if (loadConfig.fileName.contains("?"))
                        loadConfig.fileName = loadConfig.fileName.split("\\?")[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tv_file_name.setText(loadConfig.fileName);

        tvFileDeleted = view.findViewById(R.id.tv_file_deleted);
        tvFileDeleted.setText(LanguageUtil.getTextFromId("260820","文件已删除"));
        progress_bar = view.findViewById(R.id.progress_bar);
        bt_preview = view.findViewById(R.id.bt_preview);
        bt_preview.setText(LanguageUtil.getTextFromId("52240","预览"));
        bt_preview.setBackgroundColor(ThemeUtils.getColorPrimary(getActivity()));
        bt_preview.setOnClickListener(this);
        open_other = view.findViewById(R.id.open_other);
        open_other.setText(LanguageUtil.getTextFromId("61520","用其他应用打开"));
        open_other.setBackgroundColor(ThemeUtils.getColorPrimary(getActivity()));
        open_other.setOnClickListener(this);
        iv_file_icon = view.findViewById(R.id.iv_file_icon);
        // The icon is chosen from the file name's extension.
        iv_file_icon.setImageResource(ResourcesUtils.getFileIconByName(loadConfig.fileName));
        loading_text = view.findViewById(R.id.tv_progress_bar);
        pb_progress_bar = view.findViewById(R.id.pb_progress_bar);
        loading = view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);
        rl_prograss_bar = view.findViewById(R.id.rl_prograss_bar);
        rl_total_size = view.findViewById(R.id.rl_total_size);
        rl_prograss_bar.setVisibility(View.GONE);
        tv_totol_size = view.findViewById(R.id.tv_totol_size);
        tv_totol_size2= view.findViewById(R.id.tv_totol_size2);
        // When sharing is disabled no progress views are shown; otherwise the spinning ring
        // animation starts.
        if (!TextUtils.isEmpty(AppApplication.config.and_file_share) && AppApplication.config.and_file_share.equals("0")) {
            rl_prograss_bar.setVisibility(View.GONE);
            pb_progress_bar.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
        }
        else {
            runProgressBar();
        }
    }

    /**
     * Formats the size with two decimals in MB, or in KB when it is below 1 MB. For example,
     * 524288 bytes is 0.5 MB, so it returns "512.00" and sets the unit label to "KB", while
     * 3145728 returns "3.00". The unit label is only written in the KB case.
     */
    public String showTotalSize(long contentLength){
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        float size = ((float)contentLength / (float)(1024*1024));
        if (size < 1) {
            size = ((float)contentLength / (float)1024);
            tv_totol_size2.setText("KB");
        }
        return df.format(size);//返回的是String类型
    }

    /**
     * The chunked, resumable path is used only for URLs that Utils.isUpdateApkUrl accepts and that
     * also contain "downloadForCommon=0".
     */
    private boolean isResumeDownloadUrl() {
        return loadConfig != null && !TextUtils.isEmpty(loadConfig.downLoadUrl) && Utils.isUpdateApkUrl(loadConfig.downLoadUrl) && loadConfig.downLoadUrl.contains("downloadForCommon=0");
    }

    /**
     * 请求下载
     */
    private void requestDownLoad() {
        // A plain download always deletes an existing target first. A chunked download deletes it
        // only when the cached flag says the previous download finished; after an interrupted one
        // the flag is still false, so the partial file is kept.
        String targetFilePath = loadConfig.getAbsulteFilePath();
        File targetLocalFile = AppFileUtils.createFileOrNoDir(targetFilePath);
        boolean isCanLoced = AppCacheUtils.get(CacheType.DEFAULT, "KEY_DOWNLOAD_APK_IS_NEED_DELETE", false);
        if ((!isResumeDownloadUrl() && targetLocalFile.exists()) || (isResumeDownloadUrl() && isCanLoced)) { // 删除已存在的旧文件
            targetLocalFile.delete();
        }
        String targetDirPath =  loadConfig.getDirPath();
        // Loaded-file downloads go into a separate temp directory, after its stale file is
        // removed. The success handler then copies the result to the real path.
        if (loadConfig.isInLoadedFiles){
            File tempFile = AppFileUtils.createFileOrNoDir(loadConfig.getLoadedTempFilePath());
            if (tempFile.exists()){
                tempFile.delete();
            }
            targetDirPath = loadConfig.getLoadedTempDirPath();
        }
        // Preview stays hidden until a download succeeds.
        bt_preview.setVisibility(View.GONE);
        // downloadUrl is read after the "blob:" prefix is removed, so the request below uses
        // the plain string.
        if (StringUtil.isNotEmpty(loadConfig.downLoadUrl) && (loadConfig.downLoadUrl.startsWith("blob:") || loadConfig.downLoadUrl.startsWith("BLOB:"))) {
            loadConfig.downLoadUrl = loadConfig.downLoadUrl.replace("blob:","").replace("BLOB:","");
        }
        String downloadUrl = loadConfig.downLoadUrl;
        if (!downloadUrl.startsWith("http")){
            downloadUrl = NewAPIConst.getDownloadUrl(Utils.formatUrl(NewAPIConst.downloadAPI),downloadUrl);
        }



        // These are saved before branching so the receiver fallback and the success copy can use
        // them later.
        mTempDownLoadUrl = downloadUrl;
        mTempDirPath = targetDirPath;
        mTempDownloadPath = targetFilePath;

        // This branch sets up the fields onDestroy needs to pause the task, and then submits it.
        if (isResumeDownloadUrl()) {
            isDownloadChunk = true;  // 不走默认下载通道，走分片下载
            mDownloadHelper = DownloadHelper.getInstance();
            mPauseFile = new File(targetDirPath, loadConfig.fileName);
            mPauseUrl = downloadUrl;
            mDownloadHelper.addTask(downloadUrl, mPauseFile, FIRST_BC_ACTION).submit(getActivity());
        }
        else {
            onCommonDownload(downloadUrl, targetDirPath);
        }

        AppLog.i("-FileDownloadFragment-",""+isDownloadChunk);
    }

    /**
     * Creates and shows a dialog only if none exists; dismissLocationLoading clears the field so
     * the next call builds a fresh one.
     */
    private void showDownloadLoading() {
        if (progressDialogManager == null) {
            progressDialogManager = new ProgressDialogManager(getActivity());
            progressDialogManager.showProgressDialog("",0);
        }
    }

    private void dismissLocationLoading(){
        if (progressDialogManager != null) {
            progressDialogManager.dismissProgressDialog();
            progressDialogManager = null;
        }
    }

    /**
     * 默认下载
     */
    private void onCommonDownload(String downloadUrl, String targetDirPath) {
        try {
            // The call is kept in requestCall so onDestroyView can cancel it. Setup errors are
            // caught by the outer try.
            requestCall = EmOkHttp.get().url(downloadUrl).build();
            // The callback writes into targetDirPath under the configured fileName.
            requestCall.enqueue(new FileCallBack(targetDirPath, loadConfig.fileName) {
                @Override
                public void inProgress(long currentSplit, long splitCount, int id) {
                    super.inProgress(currentSplit, splitCount, id);
                    // A negative total means the length is unknown. In that case the indeterminate
                    // circle is shown and the size row is hidden.
                    if (splitCount < 0) {
                        loading.setVisibility(View.GONE);
                        mCircleProgressBar.setVisibility(View.VISIBLE);
                        rl_total_size.setVisibility(View.GONE);
                    }
                    else {
                        onProgressCallBack(currentSplit, splitCount);
                    }
                }

                @Override
                public void inProgressPath(String saveFilePath) {
                    // Only when the configured name has no "." does the reported save path replace
                    // the label and icon, and only once.
                    if (!TextUtils.isEmpty(saveFilePath) && !hasSetFileName && !loadConfig.fileName.contains(".")) {
                        hasSetFileName = true;
                        tv_file_name.setText(saveFilePath);
                        iv_file_icon.setImageResource(ResourcesUtils.getFileIconByName(saveFilePath));
                    }
                }

                @Override
                public void onError(NetException e) {
                    // The circle is hidden in every case, but messages and the error page appear
                    // only while the activity is alive.
                    mCircleProgressBar.setVisibility(View.GONE);
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        // Error id 99988 only shows a toast, using the exception message or a
                        // no-permission text, and returns without the error page or a log entry.
                        if (e.id == 99988) {
                            if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                                AppToast.toastLong(e.getMessage());
                            }
                            else {
                                AppToast.toastLong(LanguageUtil.getTextFromId("207367", "没有权限"));
                            }
                            return;
                        }
                        try {
                            String baseMsg = e.getMessage();
                            // Keeps only the text after "open failed:". For example, "x open
                            // failed: y" becomes " y". If that part is empty, or splitting fails,
                            // the full message stays.
                            try {
                                if (e.getMessage().contains("open failed:")){
                                    String curMsg = e.getMessage().split("open failed:")[1];
                                    if (!TextUtils.isEmpty(curMsg)) {
                                        baseMsg = curMsg;
                                    }
                                }
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                            final String finalMsg = baseMsg;
                            // The reason button shows the trimmed message, and reloading reruns
                            // requestDownLoad from the start, including its delete steps.
                            showNetWorkErrorPage(true, true, new OnNetWorkErrorCallBack() {
                                @Override
                                public void onClickWatchReason(TextView reasonTxtView) {
                                    reasonTxtView.setText(finalMsg);
                                }

                                @Override
                                public void onClickEnterAgain() {

                                }

                                @Override
                                public void onClickLoadAgain() {
                                    requestDownLoad();
                                }

                                @Override
                                public void onClickNetworkDiagnostics() {

                                }
                            });
                            try {
                                // The log entry records the trimmed message together with the
                                // download URL and the file name.
                                EmLogFileUtils.writeReqFilerLog(baseMsg, downloadUrl,loadConfig.fileName);
                            } catch (Exception es) {
                                es.printStackTrace();
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onResponse(File response, int id) {
                    // Success handling runs first. For loaded files with a fileId, a
                    // DOWNLOAD_SUCCESS ImFileStatusEvent is then posted on EventBus; failures
                    // while posting are only printed.
                    mCircleProgressBar.setVisibility(View.GONE);

                    onDownloadSuccessCallBack(response, false);

                    if (loadConfig != null && loadConfig.isInLoadedFiles) {
                        if (!TextUtils.isEmpty(loadConfig.fileId)) {
                            try {
                                EventBus.getDefault().post(ImFileStatusEvent.build(loadConfig.fileId, ImFileStatusEvent.ImFileDownloadStatus.DOWNLOAD_SUCCESS));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 文件存在情况判断
     * @param warnTxt
     */
    private void showFileWarnUi(String warnTxt) {
       // Shows the warning text and hides the progress views. The total size is still shown when
       // the config knows a positive length.
       if (tvFileDeleted != null) {
           tvFileDeleted.setVisibility(View.VISIBLE);
           tvFileDeleted.setText(warnTxt);
        }
        if (rl_prograss_bar != null){
            rl_prograss_bar.setVisibility(View.GONE);
        }
        if (loading != null){
            loading.setVisibility(View.GONE);
        }
        if (rl_total_size != null){
            if (loadConfig != null && loadConfig.fileLength > 0) {
                rl_total_size.setVisibility(View.VISIBLE);
                tv_totol_size.setText(showTotalSize(loadConfig.fileLength));
            }
            else {
                rl_total_size.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 下载进度
     * @param currentSplit
     * @param splitCount
     */
    private void onProgressCallBack(long currentSplit, long splitCount) {
        try {
            // Writing false marks a download as under way, so an interrupted chunked file is kept
            // by the next requestDownLoad.
            AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_DOWNLOAD_APK_IS_NEED_DELETE", false);
            if (splitCount < 0) {
                loading.setVisibility(View.GONE);
                tv_totol_size.setText("");
                rl_prograss_bar.setVisibility(View.GONE);
                rl_total_size.setVisibility(View.INVISIBLE);
            } else {

                loading.setVisibility(View.GONE);
                rl_prograss_bar.setVisibility(View.VISIBLE);
                tv_totol_size.setText(showTotalSize(splitCount));
                // For example, 256 of 1024 gives 25. A result of 0 is not written, so the label
                // and bar keep their previous state until progress reaches 1%.
                int progress = (int) (currentSplit * 100.0F / splitCount);
                if (progress > 0) {
                    loading_text.setText(progress + "%");
                    pb_progress_bar.setProgress(progress);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 下载成功
     * @param response
     */
    private void onDownloadSuccessCallBack(File response, boolean isInLoadedFiles) {
        // The copy to the real path only happens for a fresh download of a loaded file; the reuse
        // path passes true and skips it.
        if (loadConfig.isInLoadedFiles && !isInLoadedFiles){
            com.blankj.utilcode.util.FileUtils.copy(response.getAbsolutePath(),mTempDownloadPath);
        }
        // 仅视频、音频、图片显示预览按钮
        String mimeType = getMimeType();
        // Previewing is offered only for video, audio and image MIME types.
        if(mimeType.startsWith("video/")||mimeType.startsWith("audio/")||mimeType.startsWith("image/")){
            bt_preview.setVisibility(View.VISIBLE);
        }else{
            bt_preview.setVisibility(View.GONE);
        }

        // Open-with stays hidden for images only when sharing is disabled; in every other case it
        // is shown.
        if (loadConfig != null && isImage()){
            if (!TextUtils.isEmpty(AppApplication.config.and_file_share) && AppApplication.config.and_file_share.equals("0")){ // 禁止外部分享时隐藏其他应用打开
                open_other.setVisibility(View.GONE);
            }
            else {
                open_other.setVisibility(View.VISIBLE);
            }
        }
        else {
            open_other.setVisibility(View.VISIBLE);
        }
        rl_prograss_bar.setVisibility(View.GONE);
        // Views are already updated at this point. If the activity is gone, sharing setup and
        // auto-opening are skipped.
        if (!ActivityUtils.isActivityAlive(activity)){
            return;
        }
        showShareButton(response);

        // Opens the file at once after success, without waiting for a button tap.
        previewFileMethod(response.getAbsolutePath());
        // Only a fresh download sets the flag, so the next chunked request discards the completed
        // file instead of resuming into it.
        if (!isInLoadedFiles) {
            AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_DOWNLOAD_APK_IS_NEED_DELETE", true);
        }
    }

    /**
     * Reads the type from the temp copy for loaded files and from the final path otherwise,
     * matching where the opening code looks.
     */
    private String getMimeType() {
        String mimeType;
        if (loadConfig.isInLoadedFiles){
            mimeType = AppFileUtils.getMimeType(AppFileUtils.createFileOrNoDir(loadConfig.getLoadedTempFilePath()));
        }
        else {
            mimeType = AppFileUtils.getMimeType(AppFileUtils.createFileOrNoDir(loadConfig.getAbsulteFilePath()));
        }
        return mimeType;
    }

    /**
     * 文件预览地址
     * @param path
     */
    private void previewFileMethod(String path) {
        // Defaults to TEXT. Prefixes select VIDEO, AUDIO or IMAGE, and only an exact "ofd" type
        // selects OFD.
        String type = getMimeType();
        FileType fileType = FileType.TEXT;
        if(type.startsWith("video/")){
            fileType = FileType.VIDEO;
        }
        else if(type.startsWith("audio/")){
            fileType = FileType.AUDIO;
        }
        else if(type.startsWith("image/")){
            fileType = FileType.IMAGE;
        }
        else if (type.equals("ofd")) {
            fileType = FileType.OFD;
        }

        //打开文件
        EmobileServiceLoader.load(IOpenFileService.class).openFile(activity,path, fileType);
    }


    @Override
    public void onClick(View view) {
        // Uses the same MIME-to-FileType mapping as previewFileMethod, then opens the temp path or
        // the final path depending on isInLoadedFiles.
        if (view.getId() == R.id.bt_preview) {
            IOpenFileService openFileService = EmobileServiceLoader.load(IOpenFileService.class);
            if (openFileService != null){
                String mimeType = getMimeType();
                FileType fileType = FileType.TEXT;
                if(mimeType.startsWith("video/")){
                    fileType = FileType.VIDEO;
                }else if(mimeType.startsWith("audio/")){
                    fileType = FileType.AUDIO;
                }else if(mimeType.startsWith("image/")){
                    fileType = FileType.IMAGE;
                }
                else if (mimeType.equals("ofd")) {
                    fileType = FileType.OFD;
                }
                if (loadConfig.isInLoadedFiles){
                    openFileService.openFile(activity,loadConfig.getLoadedTempFilePath(),fileType);
                }
                else {
                    openFileService.openFile(activity,loadConfig.getAbsulteFilePath(),fileType);
                }
            }

        }
        else if (view.getId() == R.id.open_other){
            // Open-with passes the raw MIME type, so the receiving service can pick an external
            // app by type.
            IOpenFileService openFileService = EmobileServiceLoader.load(IOpenFileService.class);
            if (openFileService != null){
                String mimeType = getMimeType();
                if (loadConfig.isInLoadedFiles){
                    openFileService.openFileWithOut(activity,loadConfig.getLoadedTempFilePath(),mimeType);
                }
                else {
                    openFileService.openFileWithOut(activity,loadConfig.getAbsulteFilePath(),mimeType);
                }
            }
        }
    }


    /**
     * Each call starts a new animation thread.
     */
    public void runProgressBar() {
        new ProgressThread().start();

    }

    class ProgressThread extends Thread {
        @Override
        public void run() {
            // The loop runs 101 steps of about 50 ms, roughly five seconds, adding 1 each step and
            // wrapping to 0 when the value reaches 100; after that the thread ends.
            for (int i = 0; i <= 100; i++) {
                try {
                    // 每50毫秒执行一次
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 设置进度条位置
                progress_bar.setProgress(progress_bar.getProgress() + 1);
                // 判断进度条是否执行完毕
                if (progress_bar.getProgress() == 100) {
                    // 设置圆环进度条从0度开始执行
                    progress_bar.setProgress(0);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // For loaded files only the temp copy is deleted; the copy at the final path stays. If
            // loadConfig is null, the resulting exception lands in the catch, and the request is
            // not cancelled.
            if (loadConfig.isInLoadedFiles) {
                // 删除缓存文件
                String tempIndexFilePath = loadConfig.getLoadedTempFilePath();
                File tempIndexFile = new File(tempIndexFilePath);
                if (tempIndexFile.exists()) {
                    tempIndexFile.delete();
                }
            }
            if (requestCall != null) {
                requestCall.cancel();
                requestCall = null;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected boolean showFragTopBar(){
        // The top bar is needed for the title and the share menu.
        return true;
    }
    /**
     * The share icon is added only when Config.and_file_share is not "0". The click listener is
     * always installed, and the first right item opens the share dialog for the downloaded file.
     */
    private void showShareButton(File file) {
        rightMenu = new RightMenu();
        rightMenu.setRightViewVisible(true);
        rightMenu.setRight1ImageResId(ThemeUtils.getShareIcon());
        boolean isCanShare = !"0".equals(Config.and_file_share);
        if (isCanShare) { // 允许分享时显示分享按钮
            getTopBar().setRightMenu(rightMenu);
        }
        getTopBar().setToolBarClickListener(new TopBar.ToolBarClickListener() {

            @Override
            public void onClick(View view, TopBar.Type type) {

                if (type == TopBar.Type.RIGHT_TYPE_1) {
                    showShareDialog(file);
                }
            }
        });
    }
    /**
     * Does nothing if the file is null or the share service cannot be loaded; otherwise the path
     * and name are passed to the service.
     */
    private void shareFileToWeChat(File file) {
        if (file == null) {
            return;
        }
        String fileName = file.getName();
        String filePath = file.getPath();
        if (!TextUtils.isEmpty(filePath)) {
            IThirdLoginWeChatService loginService =  EmobileServiceLoader.load(IThirdLoginWeChatService.class);
            if(loginService!=null) {
                loginService.ShareFileToWeiXin(filePath, fileName, requireActivity());
            }
        }
    }

    /**
     * Index 0 shares through AppFileUtils.shareFile and index 1 through the WeChat share service;
     * the dialog has no confirm button, so tapping an item is the only action.
     */
    private void showShareDialog(File file) {
        if (file == null) {
            return;
        }
        ArrayList<String> shareTitle = new ArrayList<>();
        shareTitle.add(LanguageUtil.getTextFromId("120997","分享至系统"));
        shareTitle.add(LanguageUtil.getTextFromId("120998","分享至微信"));
        new EMobileDialog(requireActivity(), 8)
                .setListData(shareTitle).setListItemSize(16).setListItemGravity(Gravity.CENTER)
                .showConfirmButton(false)
                .setOnClickItemListener((i, s) -> {
                    if (i == 0) {//分享至系统
                        AppFileUtils.shareFile(file, getActivity());
                    } else if (i == 1) {//分享至微信
                        shareFileToWeChat(file);
                    }
                }).show();
    }

}
