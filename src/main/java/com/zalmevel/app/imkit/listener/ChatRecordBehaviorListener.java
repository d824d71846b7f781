/*
 * Declares callbacks for the chat-record screen: message and avatar taps, watch and to-do entries,
 * single and combined forwarding, rich, GIF and notice image taps, file download and preview,
 * speech playback and topic actions. Several methods share names and signatures with
 * ConversationBehaviorListener, but the two interfaces are separate types.
 */
package com.zalmevel.app.imkit.listener;

import android.app.Activity;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.imagepreview.bean.ImageInfo;
import com.zalmevel.app.imlib.constant.ForwardExtraData;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.MsgImg;

import java.util.List;

public interface ChatRecordBehaviorListener {
   void onMessageClick(@NonNull View view, @NonNull UIMessage message);
   void onAvatarClick(@Nullable View view, @NonNull UIMessage uiMessage);
   void addMsgWatch(ChatTarget chatTarget, List<UIMessage> messages, int currentNum);
   void addToDo(ChatTarget chatTarget, List<UIMessage> currentMessageList);

   void onForwardMessage(List<UIMessage> messages);

   void onCombineForwardMessage(List<UIMessage> messages);

   /**
    * Receives the host activity, an optional image list, the tapped position and a height value.
    */
   void onRichImageViewClick(@NonNull Activity activity,
         @NonNull UIMessage msg,
         @Nullable List<ImageInfo> images,
         int position,
         int height);

   /**
    * Annotated to be called on the main thread, so implementations may touch views directly.
    */
   @MainThread
   void onGifImageClick(@NonNull View view,
         @Nullable MsgImg image,
         @NonNull UIMessage msg);

   void onFileDownloadClick(@NonNull View view, @NonNull UIMessage message);

   /**
    * Returns nothing, unlike the boolean onFilePreviewClick in ConversationBehaviorListener.
    */
   void onFilePreviewClick(@Nullable View holderView, @NonNull UIMessage message);

   void voiceTTs(UIMessage message);

   void onMessageTranformTopic(UIMessage message);

   void onTopicIconClick(View view, UIMessage message);

   void onNoticeImageClick(View view, UIMessage message);

   /**
    * Takes both a source and a destination ChatTarget, unlike the conversation variant that takes
    * only one.
    */
   void onMultiMessageCombineToTopic(List<UIMessage> message, ChatTarget chatTarget, ChatTarget toChatTarget, ForwardExtraData forwardExtraData);
}
