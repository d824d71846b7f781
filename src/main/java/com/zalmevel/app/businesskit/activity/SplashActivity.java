/*
 * Shows the launch screen: it reads the cached welcome settings, applies their text, colours and
 * background image, then runs a once-per-second countdown that opens the next screen when it ends
 * or when the user taps the skip label. The countdown subscription is kept in a field, so the tick
 * handler, the skip tap and onDestroy can each cancel it through cancelCount. getWelcome is a
 * separate static pipeline. It fetches fresh welcome settings, downloads the background image to a
 * local file and writes the result to the same cache that loadData reads.
 */
package com.zalmevel.app.businesskit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalmevel.app.basekit.util.ScreenViewHelper;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.event.RefreshPage;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.glide.AppGlide;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.RxNetCallback;
import com.zalmevel.app.network.response.BaseResponse;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.bean.WelcomeInfo;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.BaseObserver;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 欢迎页
 */
public class SplashActivity extends PBaseActivity {

  /**
   * Controls both whether the countdown label carries the skip prefix and whether tapping it
   * skips; loadData sets it false only when welcomeSkip equals 2.
   */
  private boolean mDisplaySkip   = true;

  /**
   * Countdown length in milliseconds; loadData overwrites it from the welcome time in seconds and
   * falls back to 2000 when that is zero.
   */
  private long    mCountDownLeft = 2000;

  private ImageView mImageView;
  private TextView  tev_welcome_speech_txt;
  private View  relBg;

  private TextView mTvCountDown;


  /**
   * Handle of the running interval subscription, set in onSubscribe; it is null until then, so
   * cancelCount checks it before disposing.
   */
  private Disposable disposable;

  /**
   * Stops a second tap on the label from opening the next screen twice; it is set on the first
   * accepted tap and reset in onDestroy.
   */
  private volatile boolean clickSkip = false;

  /**
   * Moves from the given screen to MainActivity and finishes the caller. If the caller is already
   * MainActivity, it only posts a RefreshPage event so that screen reloads instead of stacking a
   * new copy.
   */
  public static void launch(Activity activity) {
    if (activity instanceof MainActivity) {
      EventBus.getDefault().post(new RefreshPage());
      return;
    }

    Intent intent = new Intent(activity, MainActivity.class);
    // With split mode on, these flags clear the existing task so MainActivity becomes the only
    // activity in it.
    if(Constants.isOpenSplit) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    activity.startActivity(intent);
    activity.finish();
  }

  @Override
  protected boolean isFullScreen() {
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    relBg = findViewById(R.id.rel_bg);
    mImageView = findViewById(R.id.imageView);
    // Phones stretch the image to fill the view; other devices keep its aspect ratio, centered.
    if (ScreenViewHelper.isPhoneMode(this)) {
      mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    } else {
      mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
    tev_welcome_speech_txt = findViewById(R.id.tev_welcome_speech_txt);

    mTvCountDown = findViewById(R.id.tvCountDown);
    mTvCountDown.setOnClickListener(this::skipCountDown);
    loadData();
  }

  private void loadData() {
    // A missing cache entry is replaced by a default WelcomeInfo, so the rest of the method works
    // on a non-null object.
    WelcomeInfo welcomeInfo = CacheAPI.getSyn(WelcomeInfo.class);
    if (welcomeInfo == null) {
      welcomeInfo = new WelcomeInfo();
    }
    mDisplaySkip = welcomeInfo.getWelcomeSkip() == 2 ? false : true;
    // Converts seconds to milliseconds. A time of 0 gives 0, which falls back to 2000 below, so a
    // zero setting yields a two-second countdown.
    mCountDownLeft = welcomeInfo.getWelcomeTime() * 1000L;
    AppLog.d("SplashActivity", "mCountDownLeft = " + mCountDownLeft + " mDisplaySkip = " + mDisplaySkip);
    if (mCountDownLeft == 0) {
      mCountDownLeft = 2000;
    }

    //更改文字
    try {
      // The colour is applied only together with custom text. Color.parseColor throws on a
      // malformed string, and the catch keeps a bad value from stopping the splash.
      if (!TextUtils.isEmpty(welcomeInfo.getWelcomeSpeechTxt())) {
        tev_welcome_speech_txt.setText(welcomeInfo.getWelcomeSpeechTxt());
        //更改文字颜色
        String welcomeSpeechColor = welcomeInfo.getWelcomeSpeechColor();
        if (!TextUtils.isEmpty(welcomeSpeechColor)) {
          tev_welcome_speech_txt.setTextColor(Color.parseColor(welcomeSpeechColor));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      //更改背景颜色
      if (!TextUtils.isEmpty(welcomeInfo.getWelcomeBgColor())) {
        // An empty background colour falls back to white; a malformed one is caught and leaves the
        // layout's background as it was.
        relBg.setBackgroundColor(Color.parseColor(welcomeInfo.getWelcomeBgColor()));
      } else {
        relBg.setBackgroundColor(Color.parseColor("#ffffff"));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    //更新背景图
    String url = welcomeInfo.getWelcomeBgImg();
    AppLog.d("AppGlide.loadImage", "url = " + url);
    // Both listener callbacks return false, so Glide's own handling of success and failure still
    // goes ahead.
    AppGlide.loadImage(mContext, false, url, mImageView, R.drawable.apploading, null,
        new RequestListener() {
          @Override
          public boolean onLoadFailed(GlideException e, Object model, Target target,
              boolean isFirstResource) {
            return false;
          }

          @Override
          public boolean onResourceReady(Object resource, Object model, Target target,
              DataSource dataSource, boolean isFirstResource) {
            return false;
          }
        });
    // The countdown starts right after the image request is issued, without waiting for the image
    // to load.
    rxInterval();
  }


  private void rxInterval() {
    AppLog.d("SplashActivity", "rxInterval() ");
    // Whole seconds only: 3000 ms gives 3, and any remainder below one second is dropped.
    final long maxTimes = mCountDownLeft / 1000;

    setCountDownText(maxTimes);

    // interval emits 0, 1, 2 and so on, starting one second after subscription. With maxTimes 3
    // the label reads 3s, then 2s, 1s and 0s, and the tick with value 3 opens the next screen
    // about four seconds in.
    Observable.interval(1, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .as(autoBindLifecycle())
        .subscribe(new BaseObserver<Long>() {
          @Override public void onSubscribe(Disposable disposable) {
            SplashActivity.this.disposable = disposable;
          }

          @Override
          public void onSuccess(Long time) {
            AppLog.d("SplashActivity", "o = " + time);
            // cancelCount after navigating ends the interval, so later ticks cannot open the next
            // screen again.
            if (time >= maxTimes || SplashActivity.this.disposable.isDisposed()) {
              startMainActivity(mActivty, false);
              cancelCount();
              return;
            }
            // Shows the seconds still left after this tick: value 0 with maxTimes 3 shows 2.
            setCountDownText(maxTimes - time - 1);
          }

          @Override public void onFail(Throwable e) {

          }
        });
  }

  private void setCountDownText(long time) {
    long leftTime = time;
    // A skip label stored in preferences takes priority; otherwise the text is looked up through
    // LanguageUtil with a built-in fallback.
    String skip_text = SharedPreferencesUtil.getString(UtilContext.getApp(), "String_skip");
    if (TextUtils.isEmpty(skip_text)) {
      skip_text = LanguageUtil.getTextFromId("207507", "跳出");
    }
    // With skipping disabled only the seconds are shown, for example "2s" without the skip label
    // in front.
    mTvCountDown.setText((mDisplaySkip ? skip_text + " " : "") + leftTime + "s");
  }


  /**
   * Tap handler for the countdown label; it does nothing when skipping is disabled or a tap was
   * already accepted.
   */
  private void skipCountDown(View view) {
    if (mDisplaySkip && !clickSkip) {
      clickSkip = true;
      cancelCount();
      AppLog.d("SplashActivity", " 点击跳过 startMainActivity()");
      startMainActivity(this, false);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    clickSkip = false;
    cancelCount();//关闭计数器
  }

  /**
   * Can be called several times: a null or already disposed subscription is left alone, and any
   * exception from disposing is only printed.
   */
  private void cancelCount() {
    try {
      if (disposable != null && !disposable.isDisposed()) {
        disposable.dispose();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fetches the welcome settings from the server; when the response message equals NET_DATA_NULL,
   * it returns the cached copy instead of the response data. On an io thread it then resolves the
   * background image. The value "reset" is swapped for a fixed default image address, and a
   * non-empty address is downloaded synchronously through getPhotoUrl. The field is then
   * overwritten with the local file path, or with an empty string if no file came back. The
   * updated info is saved to the cache and delivered on the main thread.
   */
  public static Single<WelcomeInfo> getWelcome() {
    return EmOkHttp.get()
        .url(NewAPIConst.welcomeInfoAPI)
        .build()
        .toBaseSingle(new BaseResponse<WelcomeInfo>() {
        }, new Function<BaseResponse<WelcomeInfo>, WelcomeInfo>() {
          @Override public WelcomeInfo apply(BaseResponse<WelcomeInfo> original)
              throws Exception {
            if (RxNetCallback.NET_DATA_NULL.equals(original.getMsg())) {
              return CacheAPI.getSyn(WelcomeInfo.class);
            } else {
              return original.getData();
            }
          }
        })
        .observeOn(Schedulers.io())
        .map(new Function<WelcomeInfo, WelcomeInfo>() {
          @Override public WelcomeInfo apply(WelcomeInfo original)
              throws Exception {
            Activity curActivity = AppActivityManager.getInstance().getCurrentActivity();
            AppLog.d("SplashActivity", "startMainActivity()");
            String bgImgUrl = original.getWelcomeBgImg();
            if ("reset".equals(bgImgUrl)) {
              bgImgUrl = "https://www.app.example/static/img/logindesign/apploading.png";//默认图片
            }
            AppLog.d("SplashActivity", "welcomeInfo = " + GsonUtil.toJson(original));
            File bgImage = TextUtils.isEmpty(bgImgUrl) ? null : AppGlide.downloadOnlySyn(curActivity, NewAPIConst.getPhotoUrl(bgImgUrl, null));
            if (bgImage == null) {
              original.setWelcomeBgImg("");
            } else {
              original.setWelcomeBgImg(bgImage.getAbsolutePath());
            }
            CacheAPI.save(original);
            return original;
          }
        }).compose(RxThreadUtils.singleToMain());
  }

  /**
   * Opens GuideActivity from the given screen, then calls AppActivityManager's no-argument
   * finishActivity.
   */
  private static void startMainActivity(Activity curActivity,boolean one) {
    AppLog.d("SplashActivity", "startMainActivity()");
    boolean isMadatoryEdit = AppCacheUtils.get("KEY_ENTER_WELCOME", false);
    GuideActivity.launch(curActivity);
    AppActivityManager.getInstance().finishActivity();
  }
}
