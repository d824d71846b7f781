/*
 * Singleton that moves the signed-in user from the current tenant ("team") to a sibling tenant,
 * and builds the sibling-tenant entries shown in the conversation list. setConversationItems turns
 * sibling tenants into ConversationItem rows and posts the unread total of the non-current teams
 * through EventBus. A switch runs as a chain of asynchronous calls: switchTeam confirms with a
 * dialog, getAgreementsByAccount may send the user to sign agreements, doPersonalAuth runs the
 * passport check, doChangeTenant requests the switch and handles device-binding states, and
 * switchNext, realSwitchNext, logoutIM, logoutImAction and resetAppClientData tear down the old
 * session and start the new one. Later steps read fields saved by earlier ones (activity,
 * chatTargetUid, mSiblingTenants, the mTemp* values and the device-binding fields), so switchTeam
 * must run before any step that reads them.
 */
package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.account.cache.AccountHistorySqlHelper;
import com.zalmevel.app.businesskit.activity.EmptyActivity;
import com.zalmevel.app.businesskit.command.base.JsLoginHelper;
import com.zalmevel.app.businesskit.common.InitDataManager;
import com.zalmevel.app.businesskit.event.TopBadgeCountEvent;
import com.zalmevel.app.businesskit.model.AgreementsVo;
import com.zalmevel.app.businesskit.module.message.model.SiblingTenant;
import com.zalmevel.app.businesskit.module.scan.model.LongIdGenerator;
import com.zalmevel.app.businesskit.takephoto.util.StringUtil;
import com.zalmevel.app.businesskit.task.helper.ForceRemindUtil;
import com.zalmevel.app.businesskit.task.request.TaskOperationRequest;
import com.zalmevel.app.businesslib.database.BusinessDatabase;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.module.tenant.client.TenantClient;
import com.zalmevel.app.businesslib.result.LoginResult;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.utils.ResourcesUtils;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.callback.StringCallback;
import com.zalmevel.app.network.utils.CookieUtils;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IVideoMeetingService;
import com.zalmevel.app.util.bean.IdentifyEmployee;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.callback.AppCommonCallback;
import com.zalmevel.app.util.callback.BaseDataCallback;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.dialog.ProgressDialogManager;
import com.zalmevel.app.util.exception.AppExceptionManager;
import com.zalmevel.app.util.exception.domain.CustomException;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.BaseSingleObservable;
import com.zalmevel.app.util.rx.RxLifecycleUtils;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.task.AppRxTask;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.KeyUtils;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.WebViewActivity;
import com.zalmevel.app.web.utils.WebviewUtil;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchTeamHelper {

  private static final String TAG = "SwitchTeamHelper";

  /**
   * Same list object last passed to setConversationItems, after dealConversationItems rewrote it
   * in place; refreshAllUnreadCount reads it to compute the badge total.
   */
  private List<ConversationItem> conversationItems;

  /**
   * Uid of the target chosen in switchTeam; every doPersonalAuth call made without an explicit
   * uid, including the retry after device binding, uses it.
   */
  private String chatTargetUid;

  /**
   * Set to true when doChangeTenant starts and reset to false on the error, unbind, disabled and
   * not-bound paths, and when requestDatas finishes in resetAppClientData.
   */
  private boolean isSwitchingTeam = false;

  /**
   * Allows only one retry with the fallback switch path after a 404 in doChangeTenant.onError;
   * doPersonalAuth clears it before each new doChangeTenant so every check can retry once.
   */
  private boolean isChangeSwitchApi = false;

  /**
   * Last badge total posted by refreshAllUnreadCount; it is compared against the next total to
   * skip unchanged, non-zero posts.
   */
  private int otherAllUnreadCount;

  /**
   * Host for dialogs and web pages during a switch; switchTeam sets it, and doChangeTenant fills
   * it only while it is still null, so an older activity stays in use once set.
   */
  private Activity activity;

  /**
   * Filled from the switch response in doChangeTenant and put into the device bind/unbind links
   * and the adviceBindAuthApi request body.
   */
  public String tempLoginToken;

  public String realMobile;

  public String realEmail;

  /**
   * Sibling tenants passed to the last switchTeam call; getTenantKeyByEmployeeId searches them
   * when building agreement requests.
   */
  private List<SiblingTenant> mSiblingTenants;

  /**
   * When true, a type 1 remind dialog opens the device-bind web page; when false, its confirm
   * button calls the authorization API directly.
   */
  public boolean needAuth;

  /**
   * "sms" selects realMobile as account; any other non-empty value selects realEmail.
   */
  public String verifyType;

  public boolean firstBind;

  public boolean newAdviceBind;

  public boolean bind;

  public String realAreaCode;

  /**
   * Keeps its previous value when the response has an empty verifyType, because doChangeTenant
   * only reassigns it when verifyType is non-empty.
   */
  public String account = "";

  /**
   * Arguments of the most recent doChangeTenant call, saved so that a successful device
   * authorization in showRemindDialog can replay the same switch request.
   */
  private String mTempUid;
  private String mTempChangeToken;
  private String mTempTargetDomain;
  private String mTempChangeInfo;

  /**
   * Holder-class idiom: the instance is created when getInstance first touches this class, and JVM
   * class initialization makes that creation thread-safe.
   */
  private static class SingletonHolder {

    private static final SwitchTeamHelper sInstance = new SwitchTeamHelper();
  }

  private SwitchTeamHelper() {
    // Starts as an empty string so the String.replace calls that build bind links never receive
    // null for the area code.
    realAreaCode = "";
  }

  public static SwitchTeamHelper getInstance() {
    return SingletonHolder.sInstance;
  }

  /**
   * dealConversationItems rewrites items in place (its return value is not used here), then the
   * list is kept and the badge recomputed. siblingTenants must be non-null whenever items is
   * non-null, because both branches iterate it.
   */
  public void setConversationItems(List<ConversationItem> items,
      List<SiblingTenant> siblingTenants) {

    dealConversationItems(items, siblingTenants);
    conversationItems = items;
    refreshAllUnreadCount();
  }

  public boolean isSwitchingTeam() {
    return isSwitchingTeam;
  }

  public void setSwitchingTeam(boolean isSwitchingTeam) {
    this.isSwitchingTeam = isSwitchingTeam;
  }

  /**
   * Sums unreadCount over non-null items not marked as the current team; with no list stored yet,
   * nothing is posted.
   */
  public void refreshAllUnreadCount() {
    if (conversationItems == null) {
      return;
    }
    int otherTeamAllUnReadCount = 0;
    for (ConversationItem item : conversationItems) {
      if (item != null) {
        if (!item.isCurrentTeam) {
          otherTeamAllUnReadCount += item.unreadCount;
        }
      }
    }
    // Posts when the total changed or is zero. Example: previous 5 and new 5 posts nothing;
    // previous 0 and new 0 still posts, so a cleared badge is sent again on each refresh.
    if (otherTeamAllUnReadCount == 0 || otherTeamAllUnReadCount != otherAllUnreadCount) {
      otherAllUnreadCount = otherTeamAllUnReadCount;
      EventBus.getDefault().post(new TopBadgeCountEvent(otherAllUnreadCount));
    }
  }

  /**
   * Non-empty items: builds one row per sibling tenant, reusing the existing conversation that
   * matches cid+employeeId so that fields not set here are kept. Empty items: adds rows for the
   * non-current tenants, sorts them and puts the current tenant first. Null items are returned
   * unchanged.
   */
  private List<ConversationItem> dealConversationItems(List<ConversationItem> items,
      List<SiblingTenant> siblingTenants) {
    List<ConversationItem> realItems = new ArrayList<>();
    if (items != null) {
      if (!items.isEmpty()) {
        Map<String, ConversationItem> itemMap = new HashMap<>();
        for (int i = 0; i < items.size(); i++) {
          ConversationItem item = items.get(i);
          if (item != null && item.chatTarget != null&& !TextUtils.isEmpty(item.chatTarget.getCid()) && !TextUtils.isEmpty(item.chatTarget.getUid())) {
            // The key joins cid and uid with no separator, and the lookups below build it the same
            // way; when two items share a key, the later one replaces the earlier one.
            itemMap.put(item.chatTarget.getCid() + item.chatTarget.getUid(), item);
          }
        }

        for (SiblingTenant siblingTenant : siblingTenants) {
          ConversationItem item;
          // Reuses the existing conversation for this tenant's employee when one exists; otherwise
          // a blank item is created.
          if (!TextUtils.isEmpty(siblingTenant.getCid()) && !TextUtils.isEmpty(siblingTenant.getEmployeeId()) && itemMap.get(siblingTenant.getCid()+siblingTenant.getEmployeeId()) != null) {
            item =  itemMap.get(siblingTenant.getCid()+siblingTenant.getEmployeeId());
          } else {
            item = new ConversationItem();
          }
          if (item == null){
            item = new ConversationItem();
          }
          // A fresh generated id on every call, so row ids are not stable across refreshes.
          item.id = String.valueOf(new LongIdGenerator().generate());
          item.isAuthStatus = siblingTenant.getIsAuthStatus();
          item.title = siblingTenant.getTenantName();
          item.isCurrentTeam = siblingTenant.isCurrent();
          List<IdentifyEmployee> identifyEmployeeList = siblingTenant.getIdentityEmployee();
          // For each identity employee of the tenant that has its own conversation, stores that
          // conversation as JSON on the IdentifyEmployee object, which changes the caller's
          // SiblingTenant data.
          if(identifyEmployeeList != null && identifyEmployeeList.size() > 0){
            for (int i = 0 ;i<siblingTenant.getIdentityEmployee().size();i++){
              IdentifyEmployee identifyEmployee = siblingTenant.getIdentityEmployee().get(i);
              ConversationItem item1 = itemMap.get(siblingTenant.getCid()+identifyEmployee.getId());
              if(item1 != null){
                identifyEmployee.setConversationItemStr(GsonUtil.toJson(item1));
              }
            }
          }
          item.identityEmployeeList = siblingTenant.getIdentityEmployee();
          item.chatTarget = ChatTarget.getOtherTeamTarget(siblingTenant.getCid(),
              siblingTenant.getEmployeeId());
          item.sessionType = 8;
          // Only the current tenant gets the current_tenant image; all other rows get
          // other_tenant.
          if (siblingTenant.isCurrent()) {
            item.image = ResourcesUtils.resourceIdToUri(R.drawable.current_tenant);
            item.isCurrentTeam = true;
          } else {
            item.image = ResourcesUtils.resourceIdToUri(R.drawable.other_tenant);
          }
          realItems.add(item);

        }
        // Cleared and refilled rather than replaced, so callers holding the list see the new rows,
        // in the same order as siblingTenants and unsorted.
        items.clear();
        items.addAll(realItems);
        return realItems;
      } else {
        // Only non-current tenants are added here; null tenants are skipped, and the current
        // tenant is added separately below.
        for (SiblingTenant siblingTenant : siblingTenants) {
          if (siblingTenant != null && !siblingTenant.isCurrent()) {
            ConversationItem item = new ConversationItem();
            item.id = String.valueOf(new LongIdGenerator().generate());
            item.image = ResourcesUtils.resourceIdToUri(R.drawable.other_tenant);
            item.title = siblingTenant.getTenantName();
            item.identityEmployeeList = siblingTenant.getIdentityEmployee();
            item.isCurrentTeam = siblingTenant.isCurrent();
            item.chatTarget = ChatTarget.getOtherTeamTarget(siblingTenant.getCid(),
                siblingTenant.getEmployeeId());
            item.sessionType = 8;
            items.add(item);
          }
        }

        ConversationItem currentTenant = null;
        for (SiblingTenant siblingTenant : siblingTenants) {

          if (siblingTenant.isCurrent()) {
            currentTenant = new ConversationItem();

            // In this branch the current tenant's id is the current millisecond time, not a
            // generated id.
            currentTenant.id = "" + System.currentTimeMillis();
            currentTenant.image = ResourcesUtils.resourceIdToUri(R.drawable.current_tenant);
            currentTenant.title = siblingTenant.getTenantName();
            currentTenant.identityEmployeeList = siblingTenant.getIdentityEmployee();
            currentTenant.isCurrentTeam = true;
            // The tenant name and SiblingTenant are persisted only in the empty-list branch; the
            // loop stops at the first tenant marked current.
            TenantClient.saveTenantName(currentTenant.title);
            saveCurrentTenant(siblingTenant);
            break;
          }
        }
        if (currentTenant != null) {
          // Sorting happens before the insert at index 0, so the current tenant stays first
          // whatever the sort order is; with no current tenant the list is left unsorted.
          Collections.sort(items);
          items.add(0, currentTenant);
          AppLog.d(TAG, "current name: " + TenantClient.getTenantName());
          AppLog.d(TAG, "current tenant: " + getCurrentTenant().getTenantName() + " " + getCurrentTenant().getTenantKey());
        }
        return items;
      }
    }
    return items;
  }

  public void setOtherAllUnreadCount(int count) {
    otherAllUnreadCount = count;
  }

  public int getOtherAllUnreadCount() {
    return otherAllUnreadCount;
  }

  /**
   * 切换团队按钮点击事件
   */
  public void onSwitchTeamConfirmClick(ConversationItem item){
    //切换团队，把Constants.isAppGrayOpen值清空
    Constants.isAppGrayOpen = false;
    doPersonalAuth(chatTargetUid, activity, "");

  }

  /**
   * Linear scan that returns the tenant key of the first sibling whose employeeId equals the
   * argument, or "" when the list is null or empty or nothing matches.
   */
  public String getTenantKeyByEmployeeId(String employeeId) {

    if (mSiblingTenants != null
        && mSiblingTenants.size() > 0) {
      for (int i = 0; i < mSiblingTenants.size(); i++) {
        SiblingTenant tenant = mSiblingTenants.get(i);
        if (tenant != null && !TextUtils.isEmpty(tenant.getEmployeeId())
            && tenant.getEmployeeId().equals(employeeId)) {
          return tenant.getTenantKey();
        }
      }
    }
    return "";
  }

  /**
   * Starts the passport check for chatTargetUid with an empty changeToken.
   */
  private void dealWithSwitchTeamAction (){
    //切换团队，把Constants.isAppGrayOpen值清空
    Constants.isAppGrayOpen = false;
    doPersonalAuth(chatTargetUid, activity, "");
  }

  /**
   * Fetches the agreements for the target employee. If any agreement needs signing, the sign page
   * opens and the switch does not continue from here; otherwise, on a parse failure or on a
   * network error, the switch continues through dealWithSwitchTeamAction. A null response does
   * nothing.
   */
  public void getAgreementsByAccount(ConversationItem mCurrentItem) {
    EmOkHttp.get().url(NewAPIConst.getAgreementsByAccountAPI).addParams("tenantKey",
            getTenantKeyByEmployeeId(mCurrentItem.chatTarget.getUid()))
        .addParams("employeeId", mCurrentItem.chatTarget.getUid())
        .build()
        .enqueue(new JSONCallback() {
          @Override
          public void onResponse(JSONObject result, int id) {
            if (result != null) {
              try {
                JSONObject jsonObject = result.optJSONObject("data");
                JSONArray agreements;
                ArrayList<AgreementsVo> arrayList = new ArrayList<AgreementsVo>();
                boolean needSign = false;
                if (jsonObject != null) {
                  agreements = jsonObject.optJSONArray("agreements");
                  if (agreements != null && agreements.length() > 0) {
                    for (int i = 0; i < agreements.length(); i++) {
                      AgreementsVo agreementsVo = GsonUtils.fromJson(
                          agreements.optJSONObject(i).toString(),
                          AgreementsVo.class);
                      if (agreementsVo != null && agreementsVo.isNeedSign()) {
                        needSign = true;
                      }
                      arrayList.add(agreementsVo);
                    }
                  }
                }
                // needSign becomes true if at least one parsed agreement reports isNeedSign.
                if (needSign) {
                  if (mCurrentItem != null && mCurrentItem.chatTarget != null) {
                    // Builds signAgreementUrl + "?targetTenantKey=" + key + "&targetEmployeeId=" +
                    // uid, then converts it with getPhotoUrl before launching the web view.
                    String signAgreementUrl =
                        NewAPIConst.signAgreementUrl + "?targetTenantKey=" + getTenantKeyByEmployeeId(
                            mCurrentItem.chatTarget.getUid());
                    signAgreementUrl += "&targetEmployeeId=" + mCurrentItem.chatTarget.getUid();
                    String url = NewAPIConst.getPhotoUrl(signAgreementUrl, null);
                    WebViewActivity.launch(activity, url);
                  }
                } else {
                  dealWithSwitchTeamAction();
                }
              } catch (Exception e) {
                e.printStackTrace();
                dealWithSwitchTeamAction();
              }
            }
          }

          @Override
          public void onError(NetException e) {
            if (e != null) {
              dealWithSwitchTeamAction();
            }
          }
        });
  }

  /**
   * Saves the context, target uid and sibling list for the later asynchronous steps, then asks for
   * confirmation; nothing changes if the user cancels.
   */
  public void switchTeam(Activity context, ConversationItem item,
      List<SiblingTenant> siblingTenants) {
    mSiblingTenants = siblingTenants;
    activity = context;
    chatTargetUid = item.chatTarget.getUid();

    EMobileDialog eMobileDialog = new EMobileDialog(context);
    // When the screenshot config is "1", FLAG_SECURE blocks screenshots and screen recording of
    // the dialog window.
    if ("1".equals(Config.and_screenshot)){
      eMobileDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    // Turns "% s" into "%s" so that String.format below inserts the team title even if the
    // localized text has a space inside the format specifier.
    String content = LanguageUtil.getTextFromId("73316", "系统将切换到 %s 团队").replace("% s", "%s");

    eMobileDialog.setTitleText(LanguageUtil.getTextFromId("67998", "切换团队"))
        .setContentText(String.format(content, item.title))
        .setConfirmText(LanguageUtil.getTextFromId("40060", "确定"))
        .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
          @Override
          public void onClick(EMobileDialog eMobileDialog) {
            eMobileDialog.dismiss();
            // With sibling tenants the agreement check runs first; without any, the passport check
            // starts directly.
            if (siblingTenants != null && siblingTenants.size() > 0) {
              getAgreementsByAccount(item);
            } else {
              dealWithSwitchTeamAction();
            }
          }
        })
        .setCancelText(LanguageUtil.getTextFromId("40290", "取消"))
        .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
          @Override
          public void onClick(EMobileDialog eMobileDialog, boolean isCancelButtonClick) {
            eMobileDialog.dismiss();
          }
        }).show();
  }

  /**
   * Posts the device and target data to the passport check API; the checkType and lastCheck values
   * in the response decide the next step.
   */
  public void doPersonalAuth(String targetUid, Activity context, String changeToken) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("changeToken", changeToken);
      jsonObject.put("imei", KeyUtils.getSavedDeviceId());
      jsonObject.put("secondImei", AppCacheUtils.get(CacheType.DEFAULT,
          "KEY_UNIQUE_CONTENT_KEY", ""));
      jsonObject.put("qysRedirectUrl", "qysauth://personalauthsuccess");
      jsonObject.put("devType", Utils.getDevType());
      jsonObject.put("targetEmployeeId", targetUid);
      jsonObject.put("eteamsid", LoginClient.getLoginKey());
      EmOkHttp.postJson()
          .url(NewAPIConst.formatPassportHost(NewAPIConst.passportNormalCheckApi))
          .content(jsonObject.toString())
          .build()
          .enqueue(new StringCallback() {
            @Override
            public void onResponse(String result, int id) {
              JSONObject responseJson;
              try {
                responseJson = new JSONObject(result);

                boolean status = responseJson.optBoolean("status");
                int code = responseJson.optInt("code");
                String data = responseJson.optString("data");

                // Continues only when status is true, code is 200 and data is non-empty;
                // getJSONObject throws JSONException if data is not an object, which is logged
                // below.
                if(status&&code== 200&&!TextUtils.isEmpty(data)){
                  JSONObject respData = responseJson.getJSONObject("data");
                  int checkType = respData.optInt("checkType");
                  int lastCheck = respData.optInt("lastCheck");
                  String errorMsg = respData.optString("errorMsg");
                  String changeToken = respData.optString("changeToken");
                  String targetDomain = respData.optString("targetDomain");
                  String changeInfo = respData.optString("changeInfo");
                  // lastCheck -1 stops with the server's errorMsg; this test comes first, so it
                  // wins over every checkType.
                  if (lastCheck == -1) {
                    AppToast.toastShort(errorMsg);
                    return;
                  }
                  // Because lastCheck == 1 is tested here, checkType 3 with lastCheck 1 still
                  // switches. The check state is reset so the switch request may retry once after
                  // a 404.
                  if (checkType == 0 || lastCheck == 1) {
                    isChangeSwitchApi = false;
                    doChangeTenant(context, targetUid, changeToken, targetDomain, changeInfo);
                  } else if (checkType == 1 || checkType == 2){
                    // 这两种类型此处不做处理
                  } else if (checkType == 3){
                    // With checkType 3 and lastCheck 0, the check is posted again with the
                    // changeToken just returned, and this repeats until the server returns another
                    // combination.
                    if (lastCheck == 0){
                      doPersonalAuth(targetUid, context, changeToken);
                    }
                    return;
                  }else if (checkType == 4 && lastCheck == 0){
                    String qyxUrl = respData.optString("qysCheckAuthUrl");
                    Bundle b = new Bundle();
                    b.putString("url", qyxUrl);
                    b.putString("changeToken", changeToken);
                    b.putString("targetEmployeeId", targetUid);
                    WebViewActivity.launch(context,b);
                  }
                }else {
                  // Error text falls back from data.errorMsg to data.msg to a localized default
                  // message.
                  JSONObject dataJobBack = responseJson.optJSONObject("data");
                  String msg = dataJobBack != null ? dataJobBack.optString("errorMsg") : "";
                  if (TextUtils.isEmpty(msg) && dataJobBack != null) {
                    msg = dataJobBack.optString("msg");
                  }
                  AppToast.toastShort(TextUtils.isEmpty(msg) ? LanguageUtil.getTextFromId("138920", "接口请求异常") : msg);
                }
              } catch (JSONException e) {
                AppLog.i(TAG, "解析失败");
                return;
              }
            }

            @Override
            public void onError(NetException e) {
              AppLog.i(TAG, "exception = " + e);
            }
          });

    }catch (Exception e){
      e.printStackTrace();
    }

  }

  /**
   * Confirm dialog for device-binding problems. Type 0 (device disabled) only closes the dialog;
   * type 1 either opens the bind page (needAuth) or calls the authorization API and replays
   * doChangeTenant on code 200. An empty msg shows nothing.
   */
  private void showRemindDialog(Activity context, String msg, int type, String targetDomain,
      String changeToken, JSONObject result, ProgressDialogManager progressDialogManager) {
    AppLog.i("ChangeTest", "showRemindDialog:" + type);
    if (TextUtils.isEmpty(msg)) {
      return;
    }

    EMobileDialog dialog = new EMobileDialog(context);

    if ("1".equals(Config.and_screenshot)){
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    dialog.setTitleText(LanguageUtil.getTextFromId("56799", "温馨提示"))
        .setContentText(msg)
        .showConfirmButton(true)
        .showCancelButton(true)
        .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
          @Override
          public void onClick(EMobileDialog sDialog) {
            sDialog.dismissWithAnimation();
            AppLog.i("ChangeTest", "onConFirm");
            if (type == 1) {
              if (needAuth) {
                // These warnings are shown when account is empty, and the bind page is still
                // opened after them.
                if (TextUtils.isEmpty(account)) {
                  if ("sms".equals(verifyType)) {
                    AppToast.toastShort(
                        LanguageUtil.getTextFromId("349935", "当前用户未设置登录手机号或人员基本信息未维护手机，无法进行绑定验证"));
                  } else {
                    AppToast.toastShort(
                        LanguageUtil.getTextFromId("349936", "当前用户未设置登录邮箱或人员基本信息未维护邮箱，无法进行绑定验证"));
                  }
                }
                // Placeholder template; each ${...} is replaced from the fields doChangeTenant
                // filled, and authPage is fixed to "false".
                String linkString =
                    "/mobile/uk/${page}?tempLoginToken=${token}"
                        + "&verifyType=${verifyType}"
                        + "&needAuth=${needAuth}"
                        + "&account=${account}"
                        + "&areaCode=${areaCode}"
                        + "&authPage=${authPage}"
                        + "&changeTenantEmpId=${changeTenantEmpId}";
                linkString = linkString.replace("${page}", "devicebind")
                    .replace("${token}", tempLoginToken)
                    .replace("${verifyType}", verifyType)
                    .replace("${needAuth}", "" + needAuth)
                    .replace("${account}", account)
                    .replace("${areaCode}", realAreaCode)
                    .replace("${authPage}", "false");
                // When mTempUid is empty, the ${changeTenantEmpId} text stays in the link as
                // written.
                if (!TextUtils.isEmpty(mTempUid)) {
                  linkString = linkString.replace("${changeTenantEmpId}", mTempUid);
                }
                linkString = NewAPIConst.getLinkUrl(linkString);
                OfflineAppHelper.openWebView(context, linkString);
              } else {
                try {
                  AppLog.i("ChangeTest", "开始授权");
                  JSONObject jsonObject = new JSONObject();
                  // Sends the tempLoginToken from the last switch response; a 200 reply reruns the
                  // switch with the saved mTemp* arguments.
                  jsonObject.put("loginToken", tempLoginToken);
                  //授权
                  EmOkHttp.postJson()
                      .url(NewAPIConst.getLinkUrl(NewAPIConst.adviceBindAuthApi))
                      .content(jsonObject.toString())
                      .build()
                      .enqueue(new JSONCallback() {
                        @Override
                        public void onResponse(JSONObject result, int id) {
                          if (result != null) {
                            int code = result.optInt("code");
                            String data = result.optString("data");
                            String msg = result.optString("msg");
                            AppLog.i("ChangeTest", "adviceBindAuthApi:" + result.toString());

                            if (code == 200) {
                              AppLog.i("ChangeTest", "授权成功：doChangeTenant");
                              doChangeTenant(context, mTempUid, mTempChangeToken, mTempTargetDomain, mTempChangeInfo);
                            } else if (!TextUtils.isEmpty(msg)) {
                              AppToast.toastShort(msg);
                            } else {
                              AppToast.toastShort("授权失败");
                            }
                          }
                        }

                        @Override
                        public void onError(NetException e) {
                          AppToast.toastShort("授权失败");
                        }
                      });
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          }
        }).setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
      @Override
      public void onClick(EMobileDialog sweetAlertDialog, boolean confirmIsCancel) {
        sweetAlertDialog.dismissWithAnimation();
      }
    })
        .setEMCanceledOnTouchOutside(false)
        .setEMCancelable(false)
        .show();
  }

  /**
   * Saves its arguments for replay, shows progress, marks the switch as running and posts the
   * switch request. A response with adviceResultInfo is checked for device binding in this order:
   * disabled, needs unbind, not bound. Any of these ends the flow, and everything else continues
   * to switchNext.
   */
  public void doChangeTenant(Activity context, String uid, String changeToken, String targetDomain, String changeInfo) {
    mTempUid = uid;
    mTempChangeToken = changeToken;
    mTempTargetDomain = targetDomain;
    mTempChangeInfo = changeInfo;

    if (activity == null){
      activity = context;
    }
    ProgressDialogManager progressDialogManager = new ProgressDialogManager(context);
    progressDialogManager.showProgressDialog(null);
    setSwitchingTeam(true);
    String switchTeamApi = NewAPIConst.switchTeamApi;
    if (!TextUtils.isEmpty(NewAPIConst.passportSwitchTeamApi)
        && !Utils.isRelativeAddress(NewAPIConst.passportSwitchTeamApi)) {
      switchTeamApi = NewAPIConst.passportSwitchTeamApi;
    } else if (!TextUtils.isEmpty(Constants.PASSPORT_HOST)
        && Utils.isRelativeAddress(switchTeamApi)) {
      switchTeamApi = Constants.PASSPORT_HOST + switchTeamApi;
    }
    if (!TextUtils.isEmpty(targetDomain)) {
      switchTeamApi = targetDomain + NewAPIConst.switchTeamApi;
    }
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("changeToken", changeToken);
      jsonObject.put("employeeId", uid);
      jsonObject.put("adviceType", "E10_Android");
      jsonObject.put("devType", Utils.getDevType());
      jsonObject.put("imei", KeyUtils.getSavedDeviceId());
      jsonObject.put("secondImei", AppCacheUtils.get(CacheType.DEFAULT,
          "KEY_UNIQUE_CONTENT_KEY", ""));
      // changeInfo is sent only when non-empty.
      if(!TextUtils.isEmpty(changeInfo)){
        jsonObject.put("changeInfo", changeInfo);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    EmOkHttp.postJson().url(switchTeamApi).content(jsonObject.toString()).
        build().enqueue(new JSONCallback() {
      @Override
      public void onResponse(JSONObject result, int id) {
        AppLog.e(TAG, "onResponse" + (result != null ? " code=" + result.optString("code") : " result is null"));
        if (result != null) {
          AppLog.i("ChangeTest", "doChangeTenant：code=" + result.optString("code"));
          try{
            JSONObject adviceResultInfo = result.optJSONObject("adviceResultInfo");
            if (adviceResultInfo != null) {
              tempLoginToken = result.optString("tempLoginToken");
              realMobile = result.optString("realMobile");
              realEmail = result.optString("realEmail");
              verifyType = adviceResultInfo.optString("verifyType");
              firstBind = adviceResultInfo.optBoolean("firstBind");
              newAdviceBind = adviceResultInfo.optBoolean("newAdviceBind");
              bind = adviceResultInfo.optBoolean("bind");
              realAreaCode = adviceResultInfo.optString("realAreaCode");
              // account is reassigned only for a non-empty verifyType; otherwise the value from an
              // earlier switch stays.
              if (!TextUtils.isEmpty(verifyType)){
                if ("sms".equals(verifyType)){
                  account = realMobile;
                }else{
                  account = realEmail;
                }
              }
              // needAuth is recomputed on each switch from firstBind and newAdviceBind.
              needAuth = firstBind || newAdviceBind;

              // A disabled device shows a type 0 notice and ends the switch.
              boolean isDisabled = adviceResultInfo.optBoolean("isDisabled");
              if (isDisabled) {
                progressDialogManager.dismissProgressDialog();
                AppLog.i("ChangeTest", "showRemindDialog：1111");
                setSwitchingTeam(false);
                showRemindDialog(context,
                    LanguageUtil.getTextFromId("349934", "当前设备已被禁止授权，请使用其他设备登录！"),
                    0, targetDomain, changeToken, result, progressDialogManager);
                return;
              }
              boolean needUnbind = adviceResultInfo.optBoolean("needUnbind");
              // Unbinding is required: the deviceUnbind page opens, built with the same template
              // as the bind link, and the switch ends.
              if (needUnbind) {
                if (progressDialogManager != null) {
                  progressDialogManager.dismissProgressDialog();
                }
                String linkString = "/mobile/uk/${page}?tempLoginToken=${token}"
                    + "&verifyType=${verifyType}"
                    + "&needAuth=${needAuth}"
                    + "&account=${account}"
                    + "&areaCode=${areaCode}"
                    + "&authPage=${authPage}"
                    + "&changeTenantEmpId=${changeTenantEmpId}";
                linkString = linkString.replace("${page}", "deviceUnbind")
                    .replace("${token}", tempLoginToken)
                    .replace("${verifyType}", verifyType)
                    .replace("${needAuth}", "" + needAuth)
                    .replace("${account}", account)
                    .replace("${areaCode}", realAreaCode)
                    .replace("${authPage}", "false");
                if (!TextUtils.isEmpty(mTempUid)) {
                  linkString = linkString.replace("${changeTenantEmpId}", mTempUid);
                }
                linkString = NewAPIConst.getLinkUrl(linkString);
                OfflineAppHelper.openWebView(context, linkString);
                setSwitchingTeam(false);
                return;
              }

              // An unbound device shows a type 1 prompt whose confirm button either opens the bind
              // page or authorizes and then replays this call.
              if (!bind) {
                progressDialogManager.dismissProgressDialog();
                AppLog.i("ChangeTest", "showRemindDialog：2222");
                setSwitchingTeam(false);
                showRemindDialog(context,
                    LanguageUtil.getTextFromId("350045", "您的账号未授权当前设备，请授权!"),
                    1, targetDomain, changeToken, result, progressDialogManager);
                return;
              }
            }
          }catch (Exception e){
            e.printStackTrace();
          }
          // With a target domain, the global HOST and the saved login history move to it.
          // switchNext runs after the offline-app fetch whether that succeeds or fails. The host
          // cache is written right after the fetch starts, not after its callback.
          if (!TextUtils.isEmpty(targetDomain)) {
            NewAPIConst.HOST = targetDomain;
            saveCurrentLoginInfo(targetDomain);
            InitDataManager.getInstance().getOfflineApp(new BaseDataCallback() {
              @Override
              public void onCached() {

              }

              @Override
              public void onSuccess() {
                switchNext(result,
                    progressDialogManager,
                    targetDomain,
                    changeToken);
              }

              @Override
              public void onFail(String s) {
                switchNext(result,
                    progressDialogManager,
                    targetDomain,
                    changeToken);
              }
            });
            AppCacheUtils.putString(CacheType.DEFAULT, "host", targetDomain);
          } else {
            switchNext(result,
                progressDialogManager,
                targetDomain,
                changeToken);
          }
        }
      }

      @Override
      public void onError(NetException e) {
        // 接口返回 404 时改用另一个切换团队接口重试一次
        if (e != null && e.getMessage().contains("404") && !isChangeSwitchApi ){
          isChangeSwitchApi = true;
          NewAPIConst.switchTeamApi = "/papi/passport/login/appChangeTenant";
          progressDialogManager.dismissProgressDialog();
          doChangeTenant(context, uid, changeToken, targetDomain, changeInfo);
          return;
        }
        AppLog.i(TAG, "onError " + e.getMessage());
        setSwitchingTeam(false);
        AppExceptionManager.getInstance().showToast(e);
        progressDialogManager.dismissProgressDialog();
      }
    });
  }

  private void switchNext(JSONObject result,
      ProgressDialogManager progressDialogManager,
      String targetDomain,
      String changeToken) {
    // Closes the current WebSocket first; the 200 ms delay runs on a Handler bound to the calling
    // thread's Looper.
    WebSocketClient.getInstance().closeWebSocket();

    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        realSwitchNext(result, progressDialogManager, targetDomain, changeToken);
      }
    }, 200);
  }

  /**
   * Clears web and task cookies and cancels in-flight requests before the new session starts. Code
   * "200" with a non-empty loginkey saves the key, copies employeeid into uid, invalidates the
   * database and logs out of IM. With an empty loginkey nothing further happens.
   */
  private void realSwitchNext(JSONObject result,
      ProgressDialogManager progressDialogManager,
      String targetDomain,
      String changeToken) {
    WebviewUtil.clearWebViewCookie(activity);
    CookieUtils.clearTaskCookie();
    EmOkHttp.getInstance().cancelAllRequest();
    String code = result.optString("code");
    String msg = result.optString("msg");
    if (Objects.equals(code, "200")) {
      JSONObject data = result.optJSONObject("data");
      LoginResult loginResult = GsonUtil.getObject(data.toString(), LoginResult.class);
      if (StringUtil.isNotEmpty(loginResult.loginkey)) {
        Utils.saveLoginKeyValue(loginResult.loginkey);
        loginResult.uid = loginResult.employeeid;
        BusinessDatabase.invalidate();
        logoutIM(activity, loginResult, progressDialogManager, targetDomain);
      }
    } else {
      progressDialogManager.dismissProgressDialog();
      setSwitchingTeam(false);
      CustomException customException = new CustomException();
      customException.setErrorCode(code);
      customException.setErrorMsg(msg);
      // When bindAdviceFlag is set, the message is shown and the user is offered device binding;
      // other failures go to the shared exception handler.
      boolean bindAdvice = result.optBoolean("bindAdviceFlag", false);
      if (bindAdvice) {
        AppToast.toastShort(msg);
        bindAdvice(msg, changeToken);
      } else {
        AppExceptionManager.getInstance().handleCustom(customException);
      }
    }
  }

  /**
   * 保存目标团队的账号登录记录
   */
  private void saveCurrentLoginInfo(String targetDomain) {
    // History is written only when the target domain, the temporary account and password, and a
    // current activity are all present; the temporary values are then cleared so they are stored
    // once.
    Activity activity = AppActivityManager.getInstance().getCurrentActivity();
    if (!TextUtils.isEmpty(targetDomain) && !TextUtils.isEmpty(Constants.mTempAc)
        && !TextUtils.isEmpty(Constants.mTempPd) && activity != null) {
      AccountHistorySqlHelper
          .getHelper()
          .insertAccountHistory(activity,
              targetDomain,
              Constants.mTempAc,
              Constants.mTempPd);
      //清空登录临时账号密码
      Constants.mTempPd = null;
      Constants.mTempAc = null;
    }
  }

  /**
   * Confirm runs the bind request off the main thread through AppRxTask, and the result arrives on
   * the main thread. Code 200 with status true restarts the passport check with the same
   * changeToken.
   */
  private void bindAdvice(String remindMsg, String changeToken) {
    EMobileDialog dialog = new EMobileDialog(activity);

    dialog.setContentText(remindMsg)
        .setConfirmText(LanguageUtil.getTextFromId("40060", "确定"))
        .setCancelText(LanguageUtil.getTextFromId("40290", "取消"))
        .setEMCanceledOnTouchOutside(true)
        .setEMCancelable(true)
        .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
      @Override
      public void onClick(EMobileDialog sDialog) {
        AppRxTask.doWorkSingle(new AppCommonCallback<JSONObject>() {
          @Override
          public JSONObject doWork() throws Exception {
            String bindAdvice = NewAPIConst.bindDeviceApi;
            JSONObject post = new JSONObject();
            post.put("imei", KeyUtils.getSavedDeviceId());
            post.put("version", "Android " + DeviceUtils.getSDKVersionName());
            post.put("secondImei", AppCacheUtils.get(CacheType.DEFAULT,
                "KEY_UNIQUE_CONTENT_KEY", ""));
            post.put("adviceInfo", DeviceUtils.getModel());
            post.put("employeeId", chatTargetUid);
            AppLog.i(TAG, "bindAdvice " + post.toString());

            return EmOkHttp.postJson().url(bindAdvice).content(post.toString()).build()
                .executeReturnJson();
          }
        }).compose(RxThreadUtils.singleToMain())
            .subscribe(new BaseSingleObservable<JSONObject>() {
          @Override
          public void onSuccessful(JSONObject value) {
            AppLog.i(TAG, "onResponse" + (value != null ? value.toString() : " result is null"));

            // The toast shows the server msg, or the success text when msg is absent, before code
            // and status are checked.
            AppToast.toastShort(value.optString("msg",
                LanguageUtil.getTextFromId("207554", "授权绑定成功")));
            //继续切换团队流程
            if (value.optInt("code") == 200 && value.optBoolean("status", false)) {
              doPersonalAuth(chatTargetUid, activity,changeToken);
            }
          }

          @Override
          public void onFail(Throwable throwable) {
            AppExceptionManager.getInstance().showToast((Exception) throwable);
          }
        });
        sDialog.dismiss();

      }
    })
        .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
      @Override
      public void onClick(EMobileDialog sweetAlertDialog, boolean confirmIsCancel) {
        sweetAlertDialog.dismiss();
      }
    }).show();
  }

  /**
   * Passes an empty domain, so a failed IM logout signs the user out through dealException instead
   * of continuing.
   */
  public void logoutIM(Activity activity, LoginResult loginResult,
      ProgressDialogManager progressDialogManager) {
    logoutIM(activity, loginResult, progressDialogManager, "");
  }

  /**
   * The subscription is tied to the activity's lifecycle, so the activity must implement
   * LifecycleOwner or the cast throws ClassCastException. On an error the progress dialog closes
   * first; a non-empty targetDomain still continues to logoutImAction.
   */
  public void logoutIM(Activity activity, LoginResult loginResult, ProgressDialogManager progressDialogManager, String targetDomain) {
    WeaverIMClient.getInstance()
        .logoutIm()
        .compose(RxThreadUtils.completableToMain())
        .as(RxLifecycleUtils.autoBindLifecycle((LifecycleOwner) activity))
        .subscribe(new Action() {
          @Override
          public void run() throws Exception {
            logoutImAction(activity, loginResult, progressDialogManager);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            progressDialogManager.dismissProgressDialog();
            if (!TextUtils.isEmpty(targetDomain)) {
              logoutImAction(activity, loginResult, progressDialogManager);
            } else {
              dealException(activity, null);
            }
          }
        });
  }

  /**
   * Leaves any video meeting and any running call meeting, then marks the app as logged out,
   * reloads client data for the new login and stops the attendance and task reminders. Any
   * exception in that block signs the user out.
   */
  private void logoutImAction(Activity activity, LoginResult loginResult,
      ProgressDialogManager progressDialogManager) {
    try {
      IVideoMeetingService videoMeetingService = EmobileServiceLoader.load(
          IVideoMeetingService.class);
      if (videoMeetingService != null) {
        videoMeetingService.logOutMeeting();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if(CallService.isServiceRunning(activity)){
      CallService.getInstance().leaveAndSendMsgInMeeting();
    }

    try {
      AppLog.e(TAG, "WeaverIMClient.getInstance() run() ");
      //保存登录状态
      LoginClient.saveHasLogin(false);
      resetAppClientData(activity, loginResult, progressDialogManager);
      //停止提醒任务
      ForceRemindUtil.stopAttendanceForceRemind();
      TaskOperationRequest.stopTimedTaskRemind();
      EmptyActivity.reset();
    } catch (Exception error) {
      dealException(activity, error);
    }
  }


  /**
   * Clears cached data, installs the new LoginResult and HTTP token, re-initializes IM parameters
   * and reloads data. On success all activities except the current one finish, the app is marked
   * logged in and the splash screen starts; on failure the user is signed out.
   */
  public void resetAppClientData(Activity activity, LoginResult loginResult,
      ProgressDialogManager progressDialogManager) {
    AppLog.e(TAG, "initImClient ");

    LoginOutUtil.clearCache(AppActivityManager.getInstance().getCurrentActivity());

    LoginClient.getInstance().saveLoginResult(loginResult);
    EmOkHttp.initOkhttpToken(loginResult.loginkey);
    JsLoginHelper.initLoginImParams(loginResult.cid, loginResult.uid, true);
    CommonRequestHelper.getHelper().getMsgInfo();
    JsLoginHelper.requestDatas(new CommonCallback<Boolean, Throwable>() {
      @Override
      public void onSuccess(Boolean result) {
        AppLog.e(TAG, "JsLoginHelper.requestDatas onSuccess");
        AppActivityManager.getInstance().finishAllActivityKeepCurrent();
        LoginClient.saveHasLogin(true);
        setSwitchingTeam(false);
        progressDialogManager.dismissProgressDialog();
        JsLoginHelper.startSplashActivity();
      }

      @Override
      public void onFail(Throwable fail) {
        AppLog.e(TAG, "JsLoginHelper.requestDatas onFail");
        setSwitchingTeam(false);
        progressDialogManager.dismissProgressDialog();
        dealException(activity, (Exception) fail);
      }
    });
  }


  /**
   * Shows the error as a toast, then runs loginOut4OpenLogin for the activity; fail may be null
   * when the IM logout itself failed.
   */
  private void dealException(Activity activity, Exception fail) {
    AppExceptionManager.getInstance().showToast(fail);
    LoginOutUtil.loginOut4OpenLogin(activity);
  }

  /**
   * Stores the tenant through CacheAPI under its class; getCurrentTenant reads the same entry
   * synchronously, so only the latest saved tenant is kept.
   */
  public static void saveCurrentTenant(SiblingTenant tenant) {
    CacheAPI.save(tenant);
  }

  public static SiblingTenant getCurrentTenant() {
    return CacheAPI.getSyn(SiblingTenant.class);
  }
}
