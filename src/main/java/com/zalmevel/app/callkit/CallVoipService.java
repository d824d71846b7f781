/*
 * Foreground service that posts a call notification on its own channel in onCreate and enters the
 * foreground; a start command plays the looping notice only if its intent carries voip_xltype set
 * to true. onDestroy stops the notice, so ending the service through stopService also ends the
 * sound. IVideoCallBackServiceImp starts it when the device is not in ringer mode, and uses
 * isServiceRunning, which checks ActivityManager's running services for this class, together with
 * getInstance to decide how to stop the notice.
 */
package com.zalmevel.app.callkit;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.callkit.utils.LoopMediaPlayer;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.utils.Utils;

/**
 * 音视频响铃与震动的前台通知服务
 */
public class CallVoipService extends Service {
  public static final String CHANNEL_ID = Utils.getAppName() + "_voip_meeting_id";
  public static final String TAG = "CallVoipService";
  /**
   * Same id as the notification of CallSoundService.
   */
  public static final int NOTIFICATION_ID = 13;
  static CallVoipService sInstance;
  private NotificationChannel mNotificationChannel;
  private NotificationCompat.Builder notificationBuilder;

  /**
   * The last created instance is held statically and is cleared in onDestroy.
   */
  public CallVoipService() {
    sInstance = this;
  }

  public static CallVoipService getInstance() {
    return sInstance;
  }

  private void startVibrateAndRing() {
    LoopMediaPlayer.startNotice(com.blankj.utilcode.util.Utils.getApp());
  }

  private void stopVibrateAndBeeping() {
    LoopMediaPlayer.stopNotice();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    initForegroundNotification();
  }

  private void initForegroundNotification() {
    String channelId = createNotificationChannel(); // 创建 NotificationChannel
    notificationBuilder = new NotificationCompat.Builder(this, channelId)
        .setSmallIcon(R.mipmap.weapp_ic_launcher)
        .setCategory("call")
        .setContentText(LanguageUtil.getTextFromId("350168", "音视频震动通知"))
        .setOnlyAlertOnce(true); // Notification 只提醒一次，避免在系统的通知栏重复提示用户
    // Must happen soon after startForegroundService, which is why it runs in onCreate rather than
    // once per start command.
    startForeground(NOTIFICATION_ID, notificationBuilder.build()); // 开启前台服务
  }

  private String createNotificationChannel() {
    final String channelId = CHANNEL_ID;

    if (mNotificationChannel == null) {
      // Create Channel
      mNotificationChannel = new NotificationChannel(channelId, "音视频震动通知", NotificationManager.IMPORTANCE_DEFAULT);
      mNotificationChannel.enableVibration(false);
      NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      if (nm != null) {
        nm.createNotificationChannel(mNotificationChannel);
      }

    }
    return channelId;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent, or a missing or false extra, leaves the service in the foreground without
    // starting the notice.
    if (intent != null) {
      final boolean isRing = intent.getBooleanExtra("voip_xltype", false);
      if (isRing) {
        startVibrateAndRing();
      }
    }
    // The system does not restart the service after killing it.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    stopVibrateAndBeeping();
    // The check keeps a newer instance's reference from being cleared by an older one.
    if (sInstance == this) {
      sInstance = null;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void stopService() {
    stopSelf();
  }

  public static boolean isServiceRunning(Context context) {
    try {
      ActivityManager manager = null;
      // A null context uses the application instance; any exception below yields false.
      if (context == null) {
        manager = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
      } else {
        manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      }
      for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
        if (CallVoipService.class.getName().equals(service.service.getClassName())) {
          return true;
        }
      }
    } catch (Exception e) {
    }
    return false;
  }

}
