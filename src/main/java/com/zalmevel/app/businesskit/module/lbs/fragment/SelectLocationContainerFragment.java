/*
 * Shows a location picker over the current page. A FrameLayout with a generated id hosts a child
 * map fragment, chosen from the map type cached under "KEY_MAP_TYPE". When the user taps an
 * address in the map fragment, its coordinate, name and address become a LocationInfo. That
 * LocationInfo is stored under SelectLocationResultContract.EXTRA_RESULT in a Bundle. The Bundle
 * is handed to AppFragmentInterfaceManager, which sets it as the result and closes this fragment.
 */
package com.zalmevel.app.businesskit.module.lbs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.businesskit.module.lbs.SelectLocationResultContract;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.maplocation.MapType;
import com.zalmevel.maplocation.selectlocation.entity.LocationResult;
import com.zalmevel.maplocation.map.model.LocationInfo;
import com.zalmevel.maplocation.selectlocation.ISelectAdrListener;
import com.zalmevel.maplocation.selectlocation.entity.AddressDetail;
import com.zalmevel.maplocation.selectlocation.fragment.FragmentBaiDuSelectAdr;
import com.zalmevel.maplocation.selectlocation.fragment.FragmentGaoDeSelectAdr;
import com.zalmevel.maplocation.selectlocation.fragment.FragmentTencentSelectAdr;
import com.zalmevel.maplocation.selectlocation.fragment.MapBaseFragment;

/**
 * The location picker shown over the current page (split mode): the map of the cached map type;
 * the picked place goes back as {@code EXTRA_RESULT} and the page closes.
 */
public class SelectLocationContainerFragment extends Fragment {

    /**
     * The id is generated once for each fragment instance, and the container view and the child
     * transaction both use it.
     */
    private final int containerId = View.generateViewId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        root.setId(containerId);
        // The container is clickable so that touches on it do not fall through to the page
        // underneath.
        root.setClickable(true);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation, the child fragment manager restores the map fragment itself, so adding
        // a new one here would put a second map on top.
        if (savedInstanceState != null) {
            return;
        }
        // With no cached value, amap is used. The stored string must be the name of a MapType
        // constant, because valueOf accepts nothing else.
        MapType type = MapType.valueOf(AppCacheUtils.get("KEY_MAP_TYPE", MapType.amap.name()));
        MapBaseFragment map;
        if (type == MapType.bdmap) {
            map = new FragmentBaiDuSelectAdr();
        } else if (type == MapType.txmap) {
            map = new FragmentTencentSelectAdr();
        } else {
            // bdmap selects FragmentBaiDuSelectAdr and txmap selects FragmentTencentSelectAdr.
            // Every other type, including the amap default, selects FragmentGaoDeSelectAdr.
            map = new FragmentGaoDeSelectAdr();
        }
        map.setListener(new ISelectAdrListener() {
            @Override
            public void createReady() {
            }

            @Override
            public void locationResult(LocationResult result) {
            }

            @Override
            public void clickItem(AddressDetail addressDetail) {
                // A null address is ignored, and the picker stays open.
                if (addressDetail == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // These are the same three values that SelectLocationResultContract uses to build
                // a LocationInfo from the activity's intent extras.
                bundle.putParcelable(SelectLocationResultContract.EXTRA_RESULT,
                        new LocationInfo(addressDetail.getLatLng(), addressDetail.getName(), addressDetail.getAddress()));
                AppFragmentInterfaceManager.getInstance().setFragmentResultWithFinish(SelectLocationContainerFragment.this, bundle);
            }
        });
        // The transaction is committed asynchronously, so the map is attached once the fragment
        // manager runs it, not at this line.
        getChildFragmentManager().beginTransaction().add(containerId, map).commit();
    }
}
