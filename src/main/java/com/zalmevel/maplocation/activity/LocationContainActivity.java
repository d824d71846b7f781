/*
 * Full-screen activity that hosts one address-picking map fragment and returns the place the user
 * taps to the caller as its result. initData reads the cached map provider, turns it into one of
 * three location-type strings and adds the matching fragment to the fl_fragment container, reusing
 * a fragment the FragmentManager already holds under the same tag. The fragment reports back
 * through an ISelectAdrListener: a failed location result is shown as a long toast, and a tapped
 * address finishes the activity with RESULT_OK. When the virtual-location switch is on and a mock
 * location is detected, a dialog that cannot be cancelled only lets the user close the screen.
 */
package com.zalmevel.maplocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.ImmersionBarUtils;
import com.zalmevel.app.basekit.base.BaseActivity;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.maplocation.MapType;
import com.zalmevel.maplocation.R;
import com.zalmevel.maplocation.location.LocationUtils;
import com.zalmevel.maplocation.selectlocation.ISelectAdrListener;
import com.zalmevel.maplocation.selectlocation.entity.AddressDetail;
import com.zalmevel.maplocation.selectlocation.entity.LocationResult;
import com.zalmevel.maplocation.selectlocation.fragment.FragmentBaiDuSelectAdr;
import com.zalmevel.maplocation.selectlocation.fragment.FragmentGaoDeSelectAdr;
import com.zalmevel.maplocation.selectlocation.fragment.FragmentTencentSelectAdr;
import com.zalmevel.maplocation.selectlocation.fragment.MapBaseFragment;

public class LocationContainActivity extends BaseActivity {

    /**
     * Selectors passed from initFragment to switchFragment, each naming one map fragment class.
     */
    public final static String TYPE_LOCATION_GAODE = "TYPE_LOCATION_GAODE";
    public final static String TYPE_LOCATION_BAIDU = "TYPE_LOCATION_BAIDU";
    public final static String TYPE_LOCATION_TENCENT = "TYPE_LOCATION_TENCENT";

    private FragmentManager mFragmentManager;
    private String mFragmentName;
    private EMobileDialog mockAlertDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.map_contain_layout;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // Must be set before initFragment, which uses it to look up and add the fragment.
        mFragmentManager = getSupportFragmentManager();
        themeTopBar();

        initFragment();

    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColorInt(themeUtils.getStatusBarColor())
                .navigationBarColor(ImmersionBarUtils.getNavigationBarColor())
                .statusBarDarkFont(themeUtils.isLightTheme())
                .init();
        // The dialog appears only when the config switch is 1 and LocationUtils reports a mock
        // location. It has no cancel button and is not cancelable, so confirming it, which also
        // finishes the activity, is the only way out.
        if ("1".equals(Config.and_virtual)) {
            if (LocationUtils.isMockLocation(getBaseContext())) {
                EMobileDialog alertDialog = new EMobileDialog(this);
                if ("1".equals(Config.and_screenshot)) {
                    // Block screenshots of the dialog
                    alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                alertDialog.setTitleText(LanguageUtil.getTextFromId("56799", "温馨提示"))
                        .setContentText(LanguageUtil.getTextFromId("102359", "禁止使用虚拟定位方式来获取位置信息"))
                        .showConfirmButton(true)
                        .showCancelButton(false)
                        .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(EMobileDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                finish();
                            }
                        })
                        .setEMCanceledOnTouchOutside(false)
                        .setEMCancelable(false)
                        .show();
            }
        }
    }

    private MapBaseFragment mFMain;

    private void initFragment() {
        // Defaults to amap when nothing is cached. MapType.valueOf throws IllegalArgumentException
        // if the stored string matches no constant, and any other MapType keeps the Gaode default.
        MapType mapType = MapType.valueOf(AppCacheUtils.get("KEY_MAP_TYPE", MapType.amap.name()));
        String locationType = TYPE_LOCATION_GAODE;
        if (mapType == MapType.amap) {
            locationType = TYPE_LOCATION_GAODE;
        } else if (mapType == MapType.bdmap) {
            locationType = TYPE_LOCATION_BAIDU;
        } else if (mapType == MapType.txmap) {
            locationType = TYPE_LOCATION_TENCENT;
        }
        switchFragment(locationType);
    }

    /**
     * The fresh fragment serves first to get its class's simple name, the tag that addFragment
     * uses. If the FragmentManager already holds a MapBaseFragment with that tag, for example one
     * recreated after a configuration change, that instance takes its place so that no second copy
     * is added.
     */
    private void switchFragment(String locationType) {
        if (TYPE_LOCATION_TENCENT.equals(locationType)) {
            mFMain = new FragmentTencentSelectAdr();
        } else if (TYPE_LOCATION_BAIDU.equals(locationType)) {
            mFMain = new FragmentBaiDuSelectAdr();
        } else if (TYPE_LOCATION_GAODE.equals(locationType)) {
            mFMain = new FragmentGaoDeSelectAdr();
        }
        Fragment restored = mFragmentManager.findFragmentByTag(mFMain.getClass().getSimpleName());
        if (restored instanceof MapBaseFragment) {
            mFMain = (MapBaseFragment) restored;
        }
        // The listener is set on whichever instance ends up in mFMain, including a restored one.
        mFMain.setListener(new ISelectAdrListener() {
            @Override
            public void createReady() {

            }

            @Override
            public void locationResult(LocationResult result) {
                // Successful results are not handled here; only failures appear, as a long toast
                // of the error message.
                if (!result.isSuccess()) {
                    AppToast.toastLong(LocationContainActivity.this, result.getErrMsg());
                }
            }

            @Override
            public void clickItem(AddressDetail addressDetail) {
                // The picked place goes back to the caller.
                setResult(RESULT_OK, new Intent().putExtra("name", addressDetail.getName())
                        .putExtra("address", addressDetail.getAddress())
                        .putExtra("latitude", addressDetail.getLatLng().latitude)
                        .putExtra("longitude", addressDetail.getLatLng().longitude));
                finish();
            }
        });
        // A reused fragment is already in the container, so only its tag is recorded; a new one is
        // added.
        if (mFMain == restored) {
            mFragmentName = restored.getTag();
        } else {
            addFragment(mFMain);
        }
    }


    private void addFragment(Fragment framgnt) {
        // The simple class name is also the tag that switchFragment looks up on restore, so the
        // two must stay the same.
        mFragmentName = framgnt.getClass().getSimpleName();
        mFragmentManager.beginTransaction()
                .add(R.id.fl_fragment, framgnt, mFragmentName)
                .commit();
    }
}
