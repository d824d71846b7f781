/*
 * Keeps one process-wide cache of the user's sticker data (collected stickers plus custom sticker
 * groups) and wraps the server calls that add, delete and reorder collected stickers. Each server
 * call runs on a worker through AppRxTask, and its result is switched to the main thread for
 * toasts and callbacks. The cache is filled by getAllExpressionDatas, which uses the business-kit
 * service when one loads and otherwise issues a direct GET. A successful add refreshes the cache
 * and posts NotifyUserCollectEvent so sticker views reload. The synchronized getters then map a
 * tab position onto that cache, reserving position 0 for collected stickers when
 * hasUserCollectData allows it.
 */
package com.zalmevel.app.imkit.emoji;

import android.app.Activity;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ActivityUtils;
import com.zalmevel.app.imagepreview.glide.ImageLoader;
import com.zalmevel.app.imkit.event.NotifyUserCollectEvent;
import com.zalmevel.app.imkit.model.ExpressionDatas;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.response.BaseResponse;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.callback.AppCommonCallback;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.BaseObserver;
import com.zalmevel.app.util.rx.BaseSingleObservable;
import com.zalmevel.app.util.rx.RxLifecycleUtils;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.task.AppRxTask;
import com.zalmevel.app.util.toast.AppToast;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description :贴纸管理器
 */
public class StickerManager {
    /**
     * Last sticker data loaded from the server; it is null until the first refresh succeeds, which
     * is why every reader checks it and its data for null. Both refresh paths replace the whole
     * object rather than editing it.
     */
    private ExpressionDatas executeReturnBean;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built object.
     */
    private static volatile StickerManager instance;
    private Map<String, StickerCategory> stickerCategoryMap = new HashMap<>();

    private Disposable mDisposable;

    /**
     * Lazily creates the singleton; the second null check inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static StickerManager getInstance() {
        if (instance == null) {
            synchronized (StickerManager.class) {
                if (instance == null) {
                    instance = new StickerManager();
                }
            }
        }
        return instance;
    }

    // 每5分钟 请求一次表情数据
    private void initObservableTimer() {
        // Fires first after five minutes and then every five minutes on the io scheduler,
        // reloading the cache with a blocking request. If that request throws, RxJava passes the
        // exception to the second consumer, which ignores it, and the interval ends.
        mDisposable = Observable.interval(5, 5, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        baseRequestGetAllExpressionDatas();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    public void destoryStickerTimer() {
        try {
            // Nulling the handle after dispose makes a repeated call a no-op.
            if (null != mDisposable) {
                mDisposable.dispose();
                mDisposable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initExpression() {
        // Loads the cache without posting NotifyUserCollectEvent.
        getAllExpressionDatas(false, false);
    }


    /**
     * Deletes collected stickers on the server by id, sending {"emojiIds":[id,...]}, and shows a
     * success or failure toast. The local cache is not changed here; deleteSomeExpressionsCache
     * edits it separately.
     */
    public void deleteExpressionDatas(final List<ExpressionDatas.ExpressionItem> deleteExpressionItems,
                                      final ResultCallback<Boolean> callback) {

        AppRxTask.doWork(new AppCommonCallback<Boolean>() {
            @Override
            public Boolean doWork() throws Exception {
                String deleteMsgExpressionUrl = NewAPIConst.deleteMsgExpressionUrl;
                JSONArray emojiIds = new JSONArray();
                for (int i = 0; i < deleteExpressionItems.size(); i++) {
                    emojiIds.put(deleteExpressionItems.get(i).id);
                }
                JSONObject param = new JSONObject();
                param.put("emojiIds", emojiIds);
                BaseResponse baseResponse = EmOkHttp.postJson().url(deleteMsgExpressionUrl)
                                .content(param.toString())
                                .build()
                                .executeReturnBean(BaseResponse.class);
                // A response with status false becomes onSuccess(false), so the callback receives
                // false; only an exception, such as a failed request, reaches onFail and
                // ErrorMsg.UNKNOWN.
                if (baseResponse.isStatus()) {
                    return true;
                } else {
                    return false;
                }
            }
        }).compose(RxThreadUtils.observableToMain()).subscribe(new BaseObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                AppToast.toastShort(LanguageUtil.getTextFromId(aBoolean ? "96460" : "96459",
                        aBoolean ? "删除成功" : "删除失败"));
                if (null != callback) {
                    callback.onSuccess(aBoolean);
                }
            }

            @Override
            public void onFail(Throwable e) {
                AppToast.toastShort(LanguageUtil.getTextFromId("96459", "删除失败"));
                if (null != callback) {
                    callback.onError(ErrorMsg.UNKNOWN);
                }
            }
        });

    }

    /**
     * 拖动排序结束的监听
     *
     * @param orderDragItems 排序后的数据
     */
    public void setOrderExpressionDatas(final List<ExpressionDatas.ExpressionItem> orderDragItems,
                                        final ResultCallback<Boolean> callback) {
        // Saves the dragged order on the server as a list of {emojiId, fileId} pairs, then reloads
        // the cache on the same worker thread before reporting back.
        AppRxTask.doWork(new AppCommonCallback<Boolean>() {
            @Override
            public Boolean doWork() throws Exception {
                String setOrderMsgExpressionUrl = NewAPIConst.setOrderMsgExpressionUrl;
                JSONArray emojiList = new JSONArray();

                List<ExpressionDatas.ExpressionItem> cloneList = new ArrayList<>();
                cloneList.addAll(orderDragItems);

                // The copy is sent reversed: a drag result of A, B, C goes out as C, B, A. Copying
                // first leaves the caller's list in its own order.
                if (orderDragItems.size() > 1) {
                    Collections.reverse(cloneList);
                }
                for (int i = 0; i < cloneList.size(); i++) {
                    JSONObject emojiItem = new JSONObject();
                    ExpressionDatas.ExpressionItem item = cloneList.get(i);
                    emojiItem.put("emojiId", item.id);
                    emojiItem.put("fileId", item.fileId);
                    emojiList.put(emojiItem);
                }
                JSONObject param = new JSONObject();
                param.put("emojiList", emojiList);
                BaseResponse baseResponse = EmOkHttp.postJson()
                        .url(setOrderMsgExpressionUrl)
                        .content(param.toString())
                        .build()
                        .executeReturnBean(BaseResponse.class);
                if (baseResponse.isStatus()) {
                    // The blocking reload runs inside doWork, so if it throws, onFail runs and the
                    // callback gets ErrorMsg.UNKNOWN even though the server has already accepted
                    // the new order.
                    StickerManager.this.baseRequestGetAllExpressionDatas();
                    final BaseResponse finalBaseResponse = baseResponse;
                    final Activity topActivity = ActivityUtils.getTopActivity();
                    // The server's data is shown as a toast only when it is a String and some
                    // activity is on top; it is posted to the UI thread because this code is still
                    // on the worker.
                    if (null != topActivity && finalBaseResponse.getData() instanceof String) {
                        topActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppToast.toastShort(((String) finalBaseResponse.getData()));
                            }
                        });
                    }
                    return true;
                } else {
                    return false;
                }
            }
        }).compose(RxThreadUtils.observableToMain()).subscribe(new BaseObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (null != callback) {
                    callback.onSuccess(aBoolean);
                }
            }

            @Override
            public void onFail(Throwable e) {
                if (null != callback) {
                    callback.onError(ErrorMsg.UNKNOWN);
                }
            }
        });
    }

    /**
     * Collects a sticker image: uploads a local copy to obtain a file id, then passes the item to
     * addExpressionDatas. A null item or a missing service makes the method do nothing.
     */
    public void addStaticExpressionImgData(final Activity mActivity, final ExpressionDatas.ExpressionItem item,
                                           final HashMap<String, String> nonCompressParams) {

        if (null == item) {
            return;
        }

        IGetBusinessKitService businessKitService =
                EmobileServiceLoader.load(IGetBusinessKitService.class);
        if (null == businessKitService) {
            return;
        }

        String localPath = null;
        // Uses the item's own file when it has one; otherwise looks for the Glide disk cache entry
        // of the photo URL built from the current fileId and nonCompressParams.
        if(null == item.file) {
            File glideFile = ImageLoader.getGlideCacheFile(mActivity,
                    NewAPIConst.getImStaticResourceUrl(NewAPIConst.getPhotoUrl(item.fileId,
                            nonCompressParams)));
            if (null != glideFile && glideFile.exists()) {
                localPath = glideFile.getAbsolutePath();
            }
        } else{
            localPath = item.file.getAbsolutePath();
        }

        // With nothing local to upload, the item is added with the fileId it already has.
        if(TextUtils.isEmpty(localPath)){
            List<ExpressionDatas.ExpressionItem> postExpressionData = new ArrayList<>();
            postExpressionData.add(item);
            StickerManager.getInstance().addExpressionDatas(postExpressionData, false);
            return;
        }

        FileDownLoadConfig.DownLoadPermissionType downLoadPermissionType =
                FileDownLoadConfig.DownLoadPermissionType.PERMISSION_DOWNLOAD;
        downLoadPermissionType.setStaticRes(true);
        // Without a message file name, no resource name is set here.
        if (!TextUtils.isEmpty(item.msgFileName)) {
            downLoadPermissionType.setStaticResourceName(item.msgFileName);
        }

        Single<List<String>> fileIdsList =
                businessKitService.uploadFileMethod(Collections.singletonList(localPath),
                        downLoadPermissionType);
        // A null Single means no upload was started, so the item is not added.
        if (fileIdsList == null) {
            return;
        }
        // The subscription is tied to the activity's lifecycle, which requires mActivity to
        // implement LifecycleOwner; otherwise this cast throws ClassCastException.
        fileIdsList.compose(RxThreadUtils.singleToMain())
                .as(RxLifecycleUtils
                        .autoBindLifecycle((LifecycleOwner) mActivity))
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> fileIds) throws Exception {
                        List<ExpressionDatas.ExpressionItem> postExpressionData = new ArrayList<>();
                        // Only the first returned id is used; an empty or null list keeps the old
                        // fileId.
                        if (null != fileIds && !fileIds.isEmpty()) {
                            item.fileId = fileIds.get(0);
                        }
                        postExpressionData.add(item);
                        StickerManager.getInstance().addExpressionDatas(postExpressionData, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On upload failure the item is still added, with its old fileId.
                        List<ExpressionDatas.ExpressionItem> postExpressionData = new ArrayList<>();
                        postExpressionData.add(item);
                        StickerManager.getInstance().addExpressionDatas(postExpressionData, false);
                    }
                });
    }

    /**
     * 从聊天表情界面及管理表情界面添加表情
     *
     * @param postItems         添加的表情数据
     * @param inManagerView     是否在表情管理界面
     */
    public void addExpressionDatas(final List<ExpressionDatas.ExpressionItem> postItems,
                                   final boolean inManagerView) {

        // Null or empty input sends nothing and shows no toast. Otherwise the file ids go out as
        // {"emojiFileIds":[...]}.
        if (null != postItems && !postItems.isEmpty()) {
            AppRxTask.doWork(new AppCommonCallback<Boolean>() {
                @Override
                public Boolean doWork() throws Exception {
                    String addMsgExpressionUrl = NewAPIConst.addMsgExpressionUrl;
                    JSONArray emojiFileIds = new JSONArray();
                    for (int i = 0; i < postItems.size(); i++) {
                        emojiFileIds.put(postItems.get(i).fileId);
                    }
                    JSONObject param = new JSONObject();
                    param.put("emojiFileIds", emojiFileIds);
                    BaseResponse baseResponse = EmOkHttp.postJson().url(addMsgExpressionUrl)
                            .content(param.toString())
                            .build()
                            .executeReturnBean(BaseResponse.class);
                    if (baseResponse.isStatus()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }).compose(RxThreadUtils.observableToMain()).subscribe(new BaseObserver<Boolean>() {
                @Override
                public void onSuccess(Boolean o) {
                    // Only a successful add reloads the cache and then notifies sticker views,
                    // passing inManagerView so the event carries which screen started the add.
                    if (o) {
                        StickerManager.this.resetCollectExpression(inManagerView);
                    }
                    AppToast.toastShort(LanguageUtil.getTextFromId(o ? "67226" : "97343", o ? "添加成功" : "添加失败"));
                }

                @Override
                public void onFail(Throwable e) {
                    AppToast.toastShort(LanguageUtil.getTextFromId("97343", "添加失败"));
                }
            });
        }

    }

    /**
     * Reloads the cache and asks for NotifyUserCollectEvent once the reload succeeds.
     */
    private void resetCollectExpression(final boolean inManagerView) {
        getAllExpressionDatas(true, inManagerView);
    }

    /**
     * @param inManagerView 是否在表情管理界面
     */
    private void getAllExpressionDatas(final boolean notifyExpressionViews,
                                       final boolean inManagerView) {
        // With the business-kit service, its JSON result is parsed into the cache; without it, the
        // direct GET runs on a worker. In both paths the event is posted on success only when
        // notifyExpressionViews is true, while failures are ignored, leaving the old cache and
        // posting nothing.
        IGetBusinessKitService businessKitService =
                EmobileServiceLoader.load(IGetBusinessKitService.class);
        if (null != businessKitService) {
            businessKitService.getAllExpressionDatas(notifyExpressionViews).subscribe(new BaseSingleObservable<JSONObject>() {
                @Override
                public void onSuccessful(JSONObject jsonObject) {
                    // A null result keeps the previous cache, yet the event below is still posted.
                    if (null != jsonObject) {
                        executeReturnBean = GsonUtil.getObject(jsonObject.toString(),
                                ExpressionDatas.class);
                    }
                    if (notifyExpressionViews) {
                        EventBus.getDefault().post(
                                new NotifyUserCollectEvent(inManagerView));
                    }
                }

                @Override
                public void onFail(Throwable e) {

                }
            });
        } else {
            AppRxTask.doWork(new AppCommonCallback<Boolean>() {
                @Override
                public Boolean doWork() throws Exception {
                    baseRequestGetAllExpressionDatas();
                    return true;
                }
            }).compose(RxThreadUtils.observableToMain()).subscribe(new BaseObserver<Boolean>() {
                @Override
                public void onSuccess(Boolean o) {
                    if (notifyExpressionViews) {
                        EventBus.getDefault().post(new NotifyUserCollectEvent(inManagerView));
                    }
                }

                @Override
                public void onFail(Throwable e) {

                }
            });

        }

    }

    private void baseRequestGetAllExpressionDatas() throws Exception {
        // Blocking GET for type 0 with translated=1 whose parsed bean replaces the cache; every
        // caller here runs it on a worker or the io scheduler.
        String getMsgExpressionUrl = NewAPIConst.getMsgExpressionUrl + "?type=0";
        executeReturnBean = EmOkHttp.get().url(getMsgExpressionUrl)
                        .addParams("translated", "1")
                        .build()
                        .executeReturnBean(ExpressionDatas.class);
    }

    /**
     * Returns the cached object itself, not a copy; it is null before the first successful load.
     */
    public ExpressionDatas getExecuteReturnBean() {
        return executeReturnBean;
    }

    /**
     * Maps a tab position to a sticker list. When hasUserCollectData is true, position 0 is the
     * collected list and later positions shift down by one, so position 2 reads
     * customEmojiGroup[1]; when false, position 2 reads customEmojiGroup[2]. A position past the
     * last group throws IndexOutOfBoundsException, null comes back when there is no data or no
     * groups, and the collected list itself may be null.
     */
    public synchronized List<ExpressionDatas.ExpressionItem> getStickerCategories(int position) {
        if (null != executeReturnBean && null != executeReturnBean.data) {
            if (hasUserCollectData() && position == 0) {
                return executeReturnBean.data.userEmojiList;
            } else if (executeReturnBean.data.customEmojiGroup != null) {
                int postion = position;
                if (hasUserCollectData() && position != 0) {
                    postion = position - 1;
                }
                return executeReturnBean.data.customEmojiGroup.get(postion).customEmojiList;
            }
        }
        return null;
    }


    /**
     * Counts tabs to match getStickerCategories: each custom group plus one for collected stickers
     * when allowed, so three groups with collection allowed give 4, positions 0 to 3. The extra
     * tab is counted even when userEmojiList is null.
     */
    public synchronized int getExpressionCount() {
        int c = 0;
        if (null != executeReturnBean && null != executeReturnBean.data) {
            if (executeReturnBean.data.customEmojiGroup != null) {
                c += executeReturnBean.data.customEmojiGroup.size();
            }
            if (hasUserCollectData()) {
                c += 1;
            }
        }
        return c;
    }


    /**
     * Number of collected stickers, or 0 when any level of the cache is missing.
     */
    public synchronized int getUserCollectExpressionCount() {
        return null != executeReturnBean && null != executeReturnBean.data &&
                executeReturnBean.data.userEmojiList != null ?
                executeReturnBean.data.userEmojiList.size() : 0;
    }

    /**
     * Returns the cached list itself, so changes the caller makes to it change the cache.
     */
    public synchronized List<ExpressionDatas.ExpressionItem> getUserCollectExpressions() {
        if (null != executeReturnBean && null != executeReturnBean.data &&
                executeReturnBean.data.userEmojiList != null) {
            return executeReturnBean.data.userEmojiList;
        } else {
            return null;
        }
    }

    /**
     * Drops items from the cached collected list only; List.removeAll matches them by equals.
     */
    public synchronized void deleteSomeExpressionsCache(List<ExpressionDatas.ExpressionItem> items) {
        if (null != executeReturnBean && null != executeReturnBean.data &&
                executeReturnBean.data.userEmojiList != null) {
            executeReturnBean.data.userEmojiList.removeAll(items);
        }
    }

    /**
     * Mirrors a reorder locally by moving the given items, in the given order, to the front with
     * selection cleared. With a cache of A, B, C, D and items C, A, the result is C, A, B, D.
     */
    public synchronized void setOrderSomeExpressionCache(List<ExpressionDatas.ExpressionItem> items) {
        if (null != executeReturnBean && null != executeReturnBean.data &&
                executeReturnBean.data.userEmojiList != null) {
            executeReturnBean.data.userEmojiList.removeAll(items);
            for (ExpressionDatas.ExpressionItem item : items) {
                item.isSelected = false;
            }
            executeReturnBean.data.userEmojiList.addAll(0, items);
        }
    }

    /**
     * Looks up by content key; an unknown key gives null.
     */
    public synchronized StickerCategory getCategory(String content) {
        return stickerCategoryMap.get(content);
    }

    /**
     * Decides whether the collected-stickers tab exists: the service's isChatInfoAllowEmoji
     * answer, or true when no service loads. It is not synchronized and loads the service on each
     * call.
     */
    public boolean hasUserCollectData() {
        IGetBusinessKitService businessKitService = EmobileServiceLoader.load(IGetBusinessKitService.class);
        if(businessKitService != null){
            return businessKitService.isChatInfoAllowEmoji();
        }
        return true;
    }
}
