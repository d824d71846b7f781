/*
 * Builds its small view in code, starts locating once the view exists, keeps the latest fix in
 * current and enables sending only after a fix arrives. send then picks how to deliver the place
 * by the type of the host. Location updates stop and the address view is dropped when the view is
 * destroyed, so a late callback changes nothing on screen.
 */
package com.zalmevel.app.googlelocation.api.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.googlelocation.api.activity.GoogleContainActivity;
import com.zalmevel.app.googlelocation.api.model.GoogleLatLng;
import com.zalmevel.app.googlelocation.api.model.GoogleLocationInfo;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.location.LocationResultListener;
import com.zalmevel.maplocation.GaoDeLocationUtil;

import org.json.JSONObject;

/**
 * Location picker for the Google map setting: locates the device (WGS-84, from the platform) and
 * returns the place under "EXTRA_RESULT", to the hosting GoogleContainActivity as its result or,
 * when opened as a page, through AppFragmentInterfaceManager.
 */
public class GoogleFragment extends Fragment {

    public static final String EXTRA_RESULT = "EXTRA_RESULT";

    private GaoDeLocationUtil locationUtil;
    /**
     * The latest fix; null until success runs, and send does nothing while it is null.
     */
    private GoogleLocationInfo current;
    private TextView addressView;
    private Button sendButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // A clickable root consumes touches, so they do not fall through to views beneath the
        // fragment.
        root.setClickable(true);
        root.setPadding(40, 40, 40, 40);
        addressView = new TextView(inflater.getContext());
        addressView.setText(LanguageUtil.getTextFromId("209040", "正在定位..."));
        root.addView(addressView);
        sendButton = new Button(inflater.getContext());
        sendButton.setText(LanguageUtil.getTextFromId("23086", "发送"));
        // Disabled until the first fix, so nothing can be sent before current is set.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(v -> send());
        root.addView(sendButton);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        locationUtil = new GaoDeLocationUtil(requireContext(), true);
        locationUtil.startLocation(new LocationResultListener() {
            @Override
            public void success(JSONObject result) {
                String address = result.optString("address");
                // Name and address both take the fix's address; a missing latitude or longitude
                // comes out of optDouble as NaN.
                current = new GoogleLocationInfo(new GoogleLatLng(result.optDouble("latitude"), result.optDouble("longitude")),
                        address, address);
                // The callback can arrive after onDestroyView has nulled addressView; the check
                // keeps it off a dead view.
                if (addressView != null) {
                    // With no address the coordinates are shown instead, e.g. latitude 31.2 and
                    // longitude 121.5 read "31.2, 121.5".
                    addressView.setText(address.isEmpty() ? current.getLatLng().latitude + ", " + current.getLatLng().longitude : address);
                    sendButton.setEnabled(true);
                }
            }

            @Override
            public void faile(JSONObject error) {
                if (addressView != null) {
                    // The error's errMsg when present, else the localized failure text.
                    addressView.setText(error.optString("errMsg", LanguageUtil.getTextFromId("209041", "获取定位信息失败")));
                }
            }
        });
    }

    private void send() {
        if (current == null) {
            return;
        }
        Activity activity = getActivity();
        // Hosted by GoogleContainActivity, the place goes back as that activity's result; any
        // other host receives it as a Bundle through AppFragmentInterfaceManager.
        if (activity instanceof GoogleContainActivity) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, current);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_RESULT, current);
            AppFragmentInterfaceManager.getInstance().setFragmentResultWithFinish(this, bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // locationUtil is set only once onViewCreated has run.
        if (locationUtil != null) {
            locationUtil.stopLocation();
        }
        // Nulled so a late location callback finds no view to update.
        addressView = null;
    }
}
