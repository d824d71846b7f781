/*
 * Abstract address picker that builds a single-TextView layout in code. After the view is created
 * it starts a once-mode GaoDeLocationUtil and shows the resulting address or error. A successful
 * fix goes through the subclass's convert, is kept as the current AddressDetail and is reported to
 * the listener; tapping the text hands that detail to clickItem. The listener must be set before
 * onViewCreated to receive createReady. onDestroyView stops updates and drops the TextView so late
 * results do not touch it.
 */
package com.zalmevel.maplocation.selectlocation.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.location.LocationResultListener;
import com.zalmevel.maplocation.GaoDeLocationUtil;
import com.zalmevel.maplocation.map.model.LatLng;
import com.zalmevel.maplocation.selectlocation.ISelectAdrListener;
import com.zalmevel.maplocation.selectlocation.entity.AddressDetail;
import com.zalmevel.maplocation.selectlocation.entity.LocationResult;

import org.json.JSONObject;

/**
 * Address picker: locates the device and offers the current place as the pick. Subclasses convert
 * the GCJ-02 fix into their map's coordinate system.
 */
public abstract class MapBaseFragment extends Fragment {

    /**
     * May be null; every use checks it first.
     */
    protected ISelectAdrListener listener;
    private GaoDeLocationUtil locationUtil;
    private TextView addressView;
    /**
     * Null until the first successful fix, so a tap before then does nothing.
     */
    private AddressDetail current;

    public void setListener(ISelectAdrListener listener) {
        this.listener = listener;
    }

    /**
     * Converts a GCJ-02 coordinate into the coordinate system of this map.
     */
    protected abstract LatLng convert(double gcjLat, double gcjLng);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        addressView = new TextView(inflater.getContext());
        addressView.setPadding(40, 40, 40, 40);
        // Placeholder text 209040 stays until a result or an error arrives.
        addressView.setText(LanguageUtil.getTextFromId("209040", "正在定位..."));
        addressView.setOnClickListener(v -> {
            if (current != null && listener != null) {
                listener.clickItem(current);
            }
        });
        root.addView(addressView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.createReady();
        }
        // Once mode, so location stops after the first fix.
        locationUtil = new GaoDeLocationUtil(requireContext(), true);
        locationUtil.startLocation(new LocationResultListener() {
            @Override
            public void success(JSONObject result) {
                // toJson always writes both keys with the Location's raw values, and convert
                // receives them as its GCJ-02 input.
                LatLng latLng = convert(result.optDouble("latitude"), result.optDouble("longitude"));
                String address = result.optString("address");
                // the place's own name (the geocoder's feature name), else its address
                String name = result.optString("name");
                // Example: name "" and address "1 Main St" give an AddressDetail named "1 Main
                // St".
                current = new AddressDetail(name.isEmpty() ? address : name, address, latLng);
                // Null after onDestroyView; a result posted from the worker thread can still
                // arrive after that.
                if (addressView != null) {
                    // With an empty address, the converted coordinates are shown as "lat, lng".
                    addressView.setText(address.isEmpty() ? latLng.latitude + ", " + latLng.longitude : address);
                }
                if (listener != null) {
                    listener.locationResult(LocationResult.success(latLng, address, result.optString("city")));
                }
            }

            @Override
            public void faile(JSONObject error) {
                // If the error object has no errMsg key, the localized text 209041 is shown and
                // reported instead.
                String msg = error.optString("errMsg", LanguageUtil.getTextFromId("209041", "获取定位信息失败"));
                if (addressView != null) {
                    addressView.setText(msg);
                }
                if (listener != null) {
                    listener.locationResult(LocationResult.failure(msg));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationUtil != null) {
            locationUtil.stopLocation();
        }
        // Cleared so results arriving after the view is gone skip the UI update.
        addressView = null;
    }
}
