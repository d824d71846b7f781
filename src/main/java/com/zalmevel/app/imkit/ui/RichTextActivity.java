/*
 * Shows a full-screen rich text input screen that slides up from the bottom and holds a single
 * RichTextFragment2. startActivity stores the chat target, draft text and three flags in static
 * fields instead of intent extras. initData then copies these into the fragment's arguments,
 * unless the intent already carries a "fullTextBundle". finish resets most of the static fields
 * and plays the bottom animation. Because the state is static, it is shared by every instance: a
 * second launch overwrites values that an earlier launch has not read yet.
 */
package com.zalmevel.app.imkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalmevel.app.basekit.base.BaseActivity;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.fragment.RichTextFragment2;
import com.zalmevel.app.imlib.domain.ChatTarget;

public class RichTextActivity extends BaseActivity {

  /**
   * Shared static launch state, written by startActivity and read once in initData.
   */
  private static ChatTarget chatTarget;
  private static CharSequence txt;
  private static boolean isOpenQuickTxt; // 是否是展开快捷回复列表
  private static boolean isOpenImageEnter; // 全屏键盘是否打开 '图片' 按钮入口
  private static boolean isReplyShow;

  private FragmentManager mFragmentManager;
  private String mFragmentName;

  public static void startActivity(
    Activity activity,
    ChatTarget chatTarget,
    CharSequence text,
    boolean isOpenQuick,
    boolean isOpenImage,
    boolean replyShow) {
    Intent intent = new Intent(activity, RichTextActivity.class);
    // These fields are set before the intent is fired so they already hold the values when
    // initData runs.
    RichTextActivity.chatTarget = chatTarget;
    RichTextActivity.txt = text;
    RichTextActivity.isOpenImageEnter = isOpenImage;
    RichTextActivity.isOpenQuickTxt = isOpenQuick;
    RichTextActivity.isReplyShow = replyShow;
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.et_animation_bottom_in, R.anim.et_animation_bottom_out);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With ADJUST_NOTHING the window neither resizes nor pans when the soft keyboard opens, so the
    // layout has to deal with the keyboard height itself.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    setContentView(R.layout.keyboart_height_pop);
    mFragmentManager = getSupportFragmentManager();
    // A bundle passed under "fullTextBundle" wins, and the static fields are then ignored
    // entirely.
    Bundle fullTextBundle = getIntent().getBundleExtra("fullTextBundle");
    if (fullTextBundle == null) {
      fullTextBundle = new Bundle();
      fullTextBundle.putParcelable("chatTarget", chatTarget);
      fullTextBundle.putBoolean("isOpenQuickTxt", isOpenQuickTxt);
      fullTextBundle.putBoolean("isOpenImageEnter", isOpenImageEnter);
      fullTextBundle.putBoolean("isReplyShow", isReplyShow);
      // The fragment receives its arguments under these keys.
      fullTextBundle.putCharSequence("full_data", txt);
    }
    RichTextFragment2 fullTextFragment = new RichTextFragment2();
    fullTextFragment.setArguments(fullTextBundle);
    initFragment(fullTextFragment);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private void initFragment(Fragment fragment) {
    // The fragment's simple class name doubles as its tag in the fragment manager.
    mFragmentName = fragment.getClass().getSimpleName();
    // The fragment is added into R.id.content_view, so setContentView has to run before this.
    mFragmentManager
      .beginTransaction()
      .add(R.id.content_view, fragment, mFragmentName)
      .commit();
  }

  @Override
  public void finish() {
    super.finish();
    // isReplyShow is not reset here and keeps its value until the next startActivity sets it.
    chatTarget = null;
    txt = null;
    isOpenQuickTxt = false;
    isOpenImageEnter = false;
    // The exit plays the same animation pair that startActivity used on launch.
    overridePendingTransition(R.anim.et_animation_bottom_in, R.anim.et_animation_bottom_out);
  }

  /**
   * Turns off the base class's default animation, leaving the transitions set in startActivity and
   * finish.
   */
  @Override
  protected boolean needDefaultAnim() {
    return false;
  }

  @Override
  public boolean hasTopBar() {
    return false;
  }

  @Override
  protected boolean immersionBarEnabled() {
    return true;
  }
}
