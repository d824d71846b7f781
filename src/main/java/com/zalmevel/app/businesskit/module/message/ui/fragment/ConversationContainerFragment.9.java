package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.file.bean.FileInfo;
import com.zalmevel.app.businesskit.module.ding.DingManager;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.search.view.FileAddConditionDialog;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesskit.util.InstHelper;
import com.zalmevel.app.businesskit.util.MessageOperationUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.model.GetMsgInfoVo;
import com.zalmevel.app.imkit.model.MessageOperationMenuResult;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.result.SecretConfigResult;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UiDeviceInfo;
import com.zalmevel.app.imlib.domain.UiUserStatus;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.MessageOperationMenu;
import com.zalmevel.app.imlib.model.Msg;
import com.zalmevel.app.imlib.model.MsgDataValue;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.bean.InstructOpenExt;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.ParcelUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.MultiValueMap;
import org.json.JSONObject;

public class ConversationContainerFragment extends PBaseFragment implements ConversationBehaviorListener,
    OnGalleryClick, ViewPager.OnPageChangeListener, GetCallMemberProvider, PopupMenuAdapter, ConnectionStatusListener {

  public ConversationFragment conversationFragment = null;

  private View selectTitleView;
  private TextView tv_select_num;
  private GroupInfo mGroupInfo = new GroupInfo();

  private ConversationType conversationType;
  private ChatTarget chatTarget;  // 聊天会话目标
  private GetMsgInfoVo mGetMsgInfoVo;

  /**
   * 处理自定义菜单匹配
   */
  private void matchMessageOperationList(List<MessageOperationMenu> resultList, UIMessage uiMessage,
      int contextMenu) {
    // Stops when either list or message is null, or the message was not sent successfully;
    // resultList is then left unchanged.
    if (resultList == null || uiMessage == null || uiMessage != null && !uiMessage.status.isSuccess()) {
      return;
    }
    // With no cached server menu config, or a failed one, only the local default filtering applies
    // and the server merge below is skipped.
    MessageOperationMenuResult res = CacheAPI.getSyn(MessageOperationMenuResult.class);
    if (res == null || !res.isSuccess()) {
      MessageOperationUtils.filterLocalDefaultMenus(resultList, uiMessage, contextMenu);
      return;
    }
    // A successful config whose menu list is empty or null clears every local menu, so the message
    // shows no operation menu at all.
    if (res.getMessageOperationMenuList() == null || res.getMessageOperationMenuList().isEmpty()) {
      resultList.clear();
      return;
    }
    List<MessageOperationMenu> listMenu = res.getMessageOperationMenuList();
    List<MessageOperationMenu> menus = new ArrayList<>();
    // When the input bar is hidden, the server list is filtered for that case; an empty filtered
    // result falls back to the full server list.
    List<MessageOperationMenu> menuList = MessageOperationUtils.filterMenusInChatWithUnInput(listMenu,
        conversationFragment != null && conversationFragment.isChatInputHide(), contextMenu);
    if (!menuList.isEmpty()) {
      menus = menuList;
    } else {
      menus.addAll(listMenu);
    }
    // 对后台获取的参数进行一次组合
    MultiValueMap map = MessageOperationUtils.iterMenusMutliAndLongList(menus, uiMessage, chatTarget, mGroupInfo,
        contextMenu);
    // Local menus whose func key has no server entry are dropped, unless canRemoveLocalData keeps
    // them. A kept menu that has no server entry makes map.get return null, which throws here; the
    // catch absorbs it and the menu stays as it is.
    Iterator<MessageOperationMenu> iterator = resultList.iterator();
    boolean checkAssistantInput = false; // 本地菜单中是否包含 -20 菜单
    while (iterator.hasNext()) {
      MessageOperationMenu menu = iterator.next();
      if (menu != null && !map.containsKey(menu.getFunc()) && canRemoveLocalData(menu, uiMessage)) {
        iterator.remove();
      } else {
        try {
          MessageOperationMenu menuRemote = ((List<MessageOperationMenu>) map.get(menu.getFunc())).get(0);
          //置顶需要特殊处理，如果本地key和后台下发一致的话，需要根据标识进行显示
          if (menuRemote != null && (-18 != menuRemote.getFunc() || !isMsgTop(uiMessage.id))) {
            // 如果后台给出国际化文案
            String nameI18n = menuRemote.getNameI18n();
            // "0" and "-1" are treated as "no translation" values and never replace the local
            // text.
            if (!TextUtils.isEmpty(nameI18n) && !"0".equals(nameI18n) && !"-1".equals(nameI18n)) {
              menu.setNameI18n(nameI18n);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Records whether the local list still holds -20 after filtering; when it does not, -20 is
      // also dropped from the server map so updataMenuDetial does not bring it back.
      if (menu != null && menu.getFunc() == -20) {
        checkAssistantInput = true;
      }
    }
    if (!checkAssistantInput) { //移除  该功能
      map.remove(Integer.valueOf(-20));
    }
    MessageOperationUtils.updataMenuDetial(resultList, map);
    // Runs after updataMenuDetial so the pin or unpin label is the final text for -18.
    handleSpecialOperationMenu(resultList, uiMessage);  //处理特殊功能 置顶功能文案动态
    MessageOperationUtils.handleCustomOperationMenu(
        resultList, menus, uiMessage, chatTarget, null,
        new MessageOperationUtils.clickCustomOperationMenuBack() {
          @Override
          public void onCustomOpenTypeMenu(UIMessage uiMessage, MessageOperationMenu menu) {
            // Instruct-type custom menus quote a copy of the message and then run the instruct.
            // The nested reply is cleared on the copy only, so the message on screen keeps its
            // quote.
            if (ChatInfoUtils.isInstructOpen() && !TextUtils.isEmpty(menu.getInstructId())) {
              // 如果打开方式是指令
              UIMessage uiMessageCopy2 = (UIMessage) ParcelUtil.copy(uiMessage);
              uiMessageCopy2.replyMessage = null; //引用消息不上传
              conversationFragment.insertRefMessage(uiMessageCopy2, true); ///添加引用
              conversationFragment.operationInstructs(menu.getInstructId());
            } else {
              AppToast.toastShort(LanguageUtil.getTextFromId("253511", "该菜单对应指令已失效，可通知管理员检查"));
            }
          }

          @Override
          public void onCustomOpenMenuReturnObj(UIMessage uiMessage, MessageOperationMenu menu, String result) {
            if (ChatInfoUtils.isInstructOpen() && !TextUtils.isEmpty(menu.getInstructId())) {
              // Open mode "8" means the instruct result becomes an appended card on the message.
              // State 1 is used when card data arrived, and state 2 when args is empty, the result
              // is empty, or parsing failed. Every one of these paths refreshes the append views.
              if ("8".equals(menu.getOpenMode())) {
                // 指令返回结果为添加消息附加卡片
                if (!TextUtils.isEmpty(result)) {
                  JSONObject jsonObject;
                  try {
                    jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                      String updateStatusArgs = data.optString("args");
                      if (!TextUtils.isEmpty(updateStatusArgs)) {
                        Msg msg = GsonUtil.getObject(updateStatusArgs, Msg.class);
                        if (msg != null && msg.getDt() != null) {
                          Map<String, ArrayList<MsgDataValue>> msgDt = uiMessage.append_msgDt;
                          // The append map is created lazily and keyed by menu code, so each
                          // custom menu owns one card slot and a repeat result replaces the
                          // earlier one.
                          if (msgDt == null) {
                            msgDt = new HashMap<>();
                          }
                          msgDt.put(menu.getMenuCode(), msg.getDt());
                          uiMessage.append_msgDt = msgDt;
                          uiMessage.resetMessageAppend_state(menu.getMenuCode(), 1);
                          // 如果需要修改消息内容
                          if ("1".equals(menu.getModMsg())) {
                            IMUtils.EditMsgAppendContent(uiMessage, msg.getDt(), chatTarget);
                          }
                          // 更新消息附加卡片数据
                          conversationFragment.setMessageAddAppendViews(uiMessage);
                        }
                      } else { //args为空时  修改标识位
                        uiMessage.resetMessageAppend_state(menu.getMenuCode(), 2);
                        conversationFragment.setMessageAddAppendViews(uiMessage);
                      }
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                    uiMessage.resetMessageAppend_state(menu.getMenuCode(), 2);
                    conversationFragment.setMessageAddAppendViews(uiMessage);
                  }
                } else {
                  // 修改消息附加卡片状态2
                  uiMessage.resetMessageAppend_state(menu.getMenuCode(), 2);
                  conversationFragment.setMessageAddAppendViews(uiMessage);
                }
              }
            } else {
              AppToast.toastShort(LanguageUtil.getTextFromId("253511", "该菜单对应指令已失效，可通知管理员检查"));
            }
          }
        });
    // From here on, the merged server list (menus) is what the user sees: it is processed, sorted
    // by group type and then copied into resultList, replacing the filtered local items.
    MessageOperationUtils.dealWithResultList(menus, uiMessage, chatTarget, mGroupInfo);
    // Context menu types 1 and 2 skip emoji-reply handling; every other type gets it.
    if (contextMenu != 1 && contextMenu != 2) {
      MessageOperationUtils.handleEmojiReplyOperation(menus);
    }
    MessageOperationUtils.sortMessageOperationMenu(menus, mGroupInfo == null ? null : mGroupInfo.gt_id);
    resultList.clear();
    resultList.addAll(menus);
  }


  /**
   * 处理特殊操作菜单文案动态切换
   */
  private void handleSpecialOperationMenu(List<MessageOperationMenu> menu, UIMessage uiMessage) {
    if (menu != null && !menu.isEmpty() && uiMessage != null) {
      for (MessageOperationMenu localMenu : menu) {
        if (localMenu == null) {
          continue;
        }
        if (localMenu.getFunc() == -18) {
          // 置顶功能点 有取消置顶和置顶两种功能
          if (isMsgTop(uiMessage.id)) {
            localMenu.setName(LanguageUtil.getTextFromId("57267", "取消置顶"));
          } else {
            localMenu.setName(LanguageUtil.getTextFromId("57268", "置顶"));
          }
        }
      }
    }
  }

  /**
   * 特殊菜单是否可以移除本地显示菜单
   */
  private boolean canRemoveLocalData(MessageOperationMenu menu, UIMessage uiMessage) {
    // Null input counts as removable. Only the -8 menu is kept for a failed send or a message
    // without an id, so it stays available even when the server does not list it.
    if (menu == null || uiMessage == null) {
      return true;
    }
    if (menu.getFunc() == -8) {
      // 发送失败或没有消息id时不移除
      if (uiMessage.status.isFailed() || TextUtils.isEmpty(uiMessage.id)) {
        return false;
      } else {
        return true;
      }
    }
    return true;
  }

  /**
   * 是否显示发必达相关的按钮
   */
  private boolean isMessageLongClickShowDing() {
    // Ding actions need the create permission, and are hidden in helper conversations, assistant
    // groups, and chats with an outside company or with oneself.
    return CommonRequestHelper.getHelper().hasCreateDingPermission() && conversationType != ConversationType.HELPER &&
        !isAssistantGroup() && !isOutPeopleOrMySelf();
  }

  /**
   * 撤回发必达的弹窗提示
   */
  private void showDingRevokeDialog(UIMessage message) {

    // Cancel only revokes the message. Confirm revokes it and also deletes the ding when the
    // message carries a ding id.
    new EMobileDialog(getActivity())
        .setTitleText(LanguageUtil.getTextFromId(getActivity(), "92907", "删除必达"))
        .setContentText(LanguageUtil.getTextFromId(getActivity(), "98887", "撤回此必达消息的同时，是否删除必达？"))
        .setConfirmText(LanguageUtil.getTextFromId(getActivity(), "92907", "删除必达"))
        .setCancelText(LanguageUtil.getTextFromId(getActivity(), "98723", "仅撤回消息"))
        .showCancelButton(true).showConfirmButton(true)
        .setTitleContentGravity(Gravity.LEFT)
        .setButtonGravity(Gravity.RIGHT)
        .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
          @Override
          public void onClick(EMobileDialog dialog, boolean isCancelClick) {
            dialog.dismiss();
            if (isCancelClick) {
              conversationFragment.revokeMessage(message);
            }
          }
        }).setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
          @Override
          public void onClick(EMobileDialog dialog) {
            dialog.dismiss();
            conversationFragment.revokeMessage(message);
            String dingId = message.message.getMsgO().getTk().getId();
            if (!TextUtils.isEmpty(dingId)) {
              DingManager.getInstance().deleteDingMessage(dingId);
            }
          }
        }).show();

  }

  /**
   * 查询必达详情  根据deleteType决定 删除消息还是显示撤回dialog
   */
  private void requestDingDetail(UIMessage message) {
    // deleteType "1" revokes directly. Any other deleteType asks the user first. A non-200 code or
    // a network error falls back to a plain revoke, and a 200 reply without data does nothing.
    EmOkHttp.get().url(NewAPIConst.loadDingDetailAPI)
        .addParams("id", message.message.getMsgO().getTk().getId())
        .build().enqueue(
            new JSONCallback() {
              @Override
              public void onResponse(JSONObject result, int id) {
                try {
                  if (result.optInt("code") == 200) {
                    JSONObject deleteObj = result.optJSONObject("data");
                    if (deleteObj != null) {
                      String deleteType = deleteObj.optString("deleteType");
                      if ("1".equals(deleteType)) {
                        // 只撤回消息
                        conversationFragment.revokeMessage(message);
                      } else {
                        showDingRevokeDialog(message);
                      }
                    }
                  } else {
                    conversationFragment.revokeMessage(message);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }

              @Override
              public void onError(NetException exception) {
                if (exception != null) {
                  conversationFragment.revokeMessage(message);
                }
              }
            });
  }

  /**
   * 判断是否是发送者本人发送消息
   */
  private boolean isSenderMessage(UIMessage uiMessage) {
    if (uiMessage != null) {
      UserInfo sender = uiMessage.sender;
      // 获取当前用户信息
      String loginUid = LoginClient.getLoginUid();
      // An anonymous message never counts as the user's own, even when the uid matches.
      if (sender != null && !TextUtils.isEmpty(sender.getUid()) && !TextUtils.isEmpty(loginUid)
          && loginUid.equals(sender.getUid()) && !uiMessage.anonymous) {
        return true;
      }
    }
    return false;
  }

  private boolean isOutPeopleOrMySelf() {
    // True when both company ids and the peer uid are present, and the peer is in another company
    // or is the logged-in user. Multi-message assistants are excluded.
    return mGetMsgInfoVo != null && !TextUtils.isEmpty(mGetMsgInfoVo.getCid()) &&
        !TextUtils.isEmpty(LoginClient.getLoginCid()) && !TextUtils.isEmpty(mGetMsgInfoVo.getUid()) &&
        (!LoginClient.getLoginCid().equals(mGetMsgInfoVo.getCid()) || LoginClient.getLoginUid()
            .equals(mGetMsgInfoVo.getUid())) && !ChatTarget.isMultiMsgAsst(mGetMsgInfoVo.getCid(), mGetMsgInfoVo.getUid());
  }


  /**
   * 指令区域当前方式需要进行特殊处理
   */
  @Override
  public void onInstructItemCustomClick(MessageOperationMenu menu) {
    if (menu != null) {
      // 跟消息菜栏的自定义菜单  点击之后的跳转搞成一个方法
      MessageOperationUtils.onCustomOperationMenuClickMethod(menu, null, null, chatTarget, null);
    }
  }

  @Override
  public void onInstructItemCustomClickBySendMsg(ChatTarget target, MsgObject msgObject) {
    if (target != null && msgObject != null) {
      // 跟消息菜栏的自定义菜单  点击之后的跳转搞成一个方法
      MessageOperationUtils.addCustomInsturctMenuUrlMethod(target, msgObject);
    }
  }

  @Override
  public boolean renderGifLimitSend(File file) {
    long gifLimitSize = ChatInfoUtils.getGifLimitSize();
    // The limit is in MB; for example, a limit of 5 gives 5 * 1024 * 1024 = 5,242,880 bytes. Only
    // files strictly larger than this are sent as a file.
    boolean isNeedTran = file.length() > gifLimitSize * 1024 * 1024;
    if (isNeedTran) {
      AppToast.toastLong(LanguageUtil.getTextFromId("291986", "GIF图尺寸超出限制，自动转换成文件发送"));
      try {
        List<String> pathList = new ArrayList<>();
        pathList.add(file.getAbsolutePath());
        checkSecretDialog(pathList, new FileAddConditionDialog.OnChooseFinishedListener() {
          @Override
          public void onFinished(List<FileInfo> fileInfoList, SecretConfigResult.SecretConfigData secretConfigData) {
            for (String path : pathList) {
              if (path != null) {
                File addFile = new File(path);
                if (conversationFragment != null) {
                  String fileNameMsg = addFile.getName();
                  // A name ending in ".0" is sent as "image.gif" so the file message keeps a
                  // usable GIF name.
                  if (!TextUtils.isEmpty(fileNameMsg) && fileNameMsg.endsWith(".0")) {// 特殊情况下改成图片
                    fileNameMsg = "image.gif";
                  }
                  conversationFragment
                      .sendMessage(MsgObject.getFileObject(addFile, fileNameMsg,
                          conversationFragment.isBurnStyle(), secretConfigData));
                }
              }
            }
          }
        });
        // Returning true tells the caller the GIF is handled here as a file, so it should not be
        // sent as an image; false keeps normal image sending.
        return true;
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }
    return false;
  }

  @Override
  public void startSearchMessageMainForResult(ChatTarget chatTarget, Callback<UIMessage> callback) {
    AppLandModeManager.getInstance().startSearchMessageMainForResult(mActivity, chatTarget, callback);
  }

  @Override
  public void openInstructUrl(String insUrl, String onlyWebViewUrl, boolean forceSend,
      InstructOpenExt insExt) {
    InstHelper.openWebViewByInst(insUrl, forceSend, insExt);

  }

  @Override
  public List<MessageOperationMenu> getContextMenu(View v, UIMessage uiMessage, int contextMenu) {
    return createContextMenu(v, uiMessage, contextMenu);
  }


  @Override
  public void doBeforeMsgBottomClick(View upViewGroup, UIMessage uiMessage,
      MessageOperationMenu menu) {
    // Any bottom-menu click first resets the emoji-reply flag and caches the message id in the
    // saved GetMsgInfoVo.
    AppCacheUtils.putBoolean("KEY_IS_SHOW_EMOJI_REPLY", false);
    if (mGetMsgInfoVo != null) {
      mGetMsgInfoVo.setMsgId(uiMessage.id);
      CacheAPI.save(mGetMsgInfoVo);
    }
    // -9 rebuilds the long-press menu with context type 0.
    if (menu.getFunc() == -9) {
      // 重新生成一次长按菜单
      createContextMenu(upViewGroup, uiMessage, 0);
    }
  }

  @Override
  public void showSelectModelTitleBar(int type, int num) {
    try {
      // Type 1 builds the select bar once and reuses it on later calls. Type 2 only updates the
      // count. Any other type removes the bar, but only when it is attached.
      if (type == 1) {
        if (selectTitleView == null) {
          selectTitleView = LayoutInflater.from(mActivity).inflate(R.layout.select_title_bar, null);
          View selectCancel = selectTitleView.findViewById(R.ViewIds.view_select_cancel);
          TextView tv_select_cancel = selectTitleView.findViewById(R.ViewIds.tv_select_cancel);
          tv_select_num = selectTitleView.findViewById(R.ViewIds.tv_select_num);
          // The select bar copies the top bar colours; a colour that parseColor cannot read
          // throws, and the catch below skips the rest of the setup.
          selectTitleView.setBackgroundColor(Color.parseColor(getTopBar().getBackgroundColor()));
          tv_select_cancel.setTextColor(Color.parseColor(getTopBar().getTitleColor()));
          tv_select_num.setTextColor(Color.parseColor(getTopBar().getTitleColor()));
          tv_select_cancel.setText(LanguageUtil.getTextFromId("40290", "取消"));
          tv_select_num.setText(
              LanguageUtil.getTextFromId("334822", "已选择{0}条消息").replace("{0}", num + ""));
          // An empty listener keeps taps on the bar from reaching the views underneath.
          selectTitleView.setOnClickListener(v -> {

          });
          selectCancel.setOnClickListener(v -> {
            if (conversationFragment != null) {
              conversationFragment.exitSelectMode();
            }
          });
        }
        getTopBar().addView(selectTitleView);
      } else if (type == 2) {
        if (tv_select_num != null) {
          tv_select_num.setText(
              LanguageUtil.getTextFromId("334822", "已选择{0}条消息").replace("{0}", num + ""));
        }
      } else if (selectTitleView != null && getTopBar().indexOfChild(selectTitleView) != -1) {
        getTopBar().removeView(selectTitleView);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 判断是否是发送或者接受发必达消息
   */
  private boolean isDingMessage(UIMessage uiMessage) {
    return uiMessage != null && uiMessage.message != null && uiMessage.message.getMsgO() != null
        && uiMessage.message.getMsgO().getTk() != null && !TextUtils.isEmpty(uiMessage.message.getMsgO().getTk().getId());
  }

  /**
   * 获取Im在线状态
   */
  private void refreshImStatus() {
    // The helper and the file assistant get a fixed status of (1, 5) without asking the server.
    if (chatTarget.isEteamsHelper() || chatTarget.isEteamsFileAssistant()) {
      setChatUserStatus(1, 5);
    } else {
      // The request is added to compositeCallbackWrapper, which holds it as long as this fragment
      // does.
      compositeCallbackWrapper.add(
          WeaverIMClient.getInstance()
              .getUserStatus(new User(chatTarget.getCid(), chatTarget.getUid()),
                  new ResultCallback<UiUserStatus>() {
                    @Override
                    public void onSuccess(UiUserStatus data) {

                      // No device info, or an error, is shown as status (0, 0).
                      if (data == null || data.getDeviceInfoList() == null
                          || data.getDeviceInfoList().isEmpty()) {
                        setChatUserStatus(0, 0);
                      } else {
                        List<UiDeviceInfo> list = data.getDeviceInfoList();
                        // The list is sorted in place using UiDeviceInfo's natural order, and the
                        // first device after sorting decides the status shown.
                        Collections.sort(list);
                        UiDeviceInfo uiDeviceInfo = list.get(0);
                        int loginStatus = uiDeviceInfo.getLoginStatus();
                        setChatUserStatus(loginStatus, uiDeviceInfo.getDeviceType());
                      }
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                      setChatUserStatus(0, 0);
                    }
                  }));
    }
  }
}
