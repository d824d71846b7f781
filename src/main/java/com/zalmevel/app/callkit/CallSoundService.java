/*
 * Foreground service that keeps a call notification posted while a ring-and-vibrate notice plays.
 * onCreate creates the notification channel and calls startForeground; every start command starts
 * the looping notice through LoopMediaPlayer, and onDestroy stops it. Callers reach the running
 * instance through getInstance to call stopService, and isServiceRunning asks ActivityManager
 * whether this class is among the running services.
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
 * 视频通话时响铃与震动的通知服务
 */
public class CallSoundService extends Service {
  public static final String CHANNEL_ID = Utils.getAppName() + "_video_chat_sound_service";
  /**
   * CallVoipService uses the same notification id, 13.
   */
  public static final int NOTIFICATION_ID = 13;
  public static final String TAG = "CallSoundService";
  static CallSoundService sInstance;
  private NotificationChannel mNotificationChannel;
  private NotificationCompat.Builder notificationBuilder;

  /**
   * The newest instance is kept statically. It is cleared when that instance is destroyed, so
   * getInstance does not return a stopped service.
   */
  public CallSoundService() {
    sInstance = this;
  }

  public static CallSoundService getInstance() {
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
        .setContentText(LanguageUtil.getTextFromId("332854", "您已打开音视频通话"))
        .setOnlyAlertOnce(true); // Notification 只提醒一次，避免在系统的通知栏重复提示用户
    // Called from onCreate so the service enters the foreground soon after
    // context.startForegroundService, as Android requires.
    startForeground(NOTIFICATION_ID, notificationBuilder.build()); // 开启前台服务
  }

  private String createNotificationChannel() {
    final String channelId = CHANNEL_ID;

    // The channel is built once per instance; vibration on the channel is off, and the notice is
    // started separately by startVibrateAndRing.
    if (mNotificationChannel == null) {
      // Create Channel
      mNotificationChannel = new NotificationChannel(channelId, "eteams video chat service", NotificationManager.IMPORTANCE_DEFAULT);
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
    // Each start command starts the notice again, even when the service is already running.
    startVibrateAndRing();
    // The system does not recreate the service after killing it.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    stopVibrateAndBeeping();
    // Clears the reference only if no newer instance has replaced it.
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
      // A null context falls back to the application instance.
      if (context == null) {
        manager = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
      } else {
        manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      }
      // Any exception, such as a failing ActivityManager lookup, makes the method return false.
      for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
        if (CallSoundService.class.getName().equals(service.service.getClassName())) {
          return true;
        }
      }
    } catch (Exception e) {
    }
    return false;
  }


}
