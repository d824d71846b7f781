/*
 * Handles a web page's notice that a contact selection has finished. It acknowledges the page at
 * once, collects the selected uids and decides whether the selection involves outside users. It
 * then hands the request to the business kit service's jsSelectCallbackNextMethod. When outside
 * users are involved and the service reports external safety as on, the hand-off waits for
 * OutUserAuthManager's rule check and happens only if that check reports true; in the other cases
 * it happens directly. isOutUser compares the picked list with the ids OutUserAuthManager already
 * holds, and it clears that stored selection when it finds no outside users.
 */
package com.zalmevel.app.web.command.hr;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.imkit.auth.OutUserAuthManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsapiSelectCallback implements WebProCommand {
    @Override
    public void execute(FragmentActivity activity, View view, JSONObject param, CallBackFunction callBackFunction) {
        // The page is answered with success before any processing, so later failures in this
        // method do not reach it through this call; the same callBackFunction is still passed on
        // to the next step.
        callBackFunction.onCallBack(AppJsonUtils.getSuccessObject().toString());

        try {
            JSONArray selectedIds = param.optJSONArray("selectedIds");
            JSONArray selectedEIds = param.optJSONArray("selectedEIds");
            ArrayList<String> selectIds = new ArrayList<>();
            for (int i = 0; selectedIds != null && i < selectedIds.length(); i++) {
                selectIds.add(selectedIds.get(i).toString());
            }
            ArrayList<String> selectUsers = new ArrayList<>();
            for (int i = 0; selectedEIds != null && i < selectedEIds.length(); i++) {
                // Each selectedEIds entry is an object and only its "uid" is kept. Adding at index
                // i is the same as appending, because i equals the list size on each pass.
                selectUsers.add(i, selectedEIds.optJSONObject(i).optString("uid"));
            }
            IGetBusinessKitService interfaceService = EmobileServiceLoader.load(IGetBusinessKitService.class);
            if (isOutUser(selectUsers)) {
                IGetBusinessKitService outInstance = EmobileServiceLoader.load(IGetBusinessKitService.class);
                if (outInstance != null && outInstance.isExternalSafetyOpen()) {
                    // The param, the callback and the trailing true are forwarded to the rule
                    // request; the next step runs only when its callback yields true.
                    OutUserAuthManager.getInstance().reqOutUserRules(activity, new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean aBoolean) {
                            if (aBoolean) {
                              interfaceService.jsSelectCallbackNextMethod(activity, param, callBackFunction);
                            }
                        }
                    }, callBackFunction, param, true);
                } else {
                    interfaceService.jsSelectCallbackNextMethod(activity, param, callBackFunction);
                }

            } else {
               interfaceService.jsSelectCallbackNextMethod(activity, param, callBackFunction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true in two cases: nothing is stored yet and at least one user is picked (stored
     * empty, picked ["a"]), or more users are picked than are stored (stored 2, picked 3). In
     * every other case, such as stored 3 and picked 2, or nothing picked, it resets the stored ids
     * and returns false.
     */
    private boolean isOutUser(ArrayList<String> selectUsers) {
        boolean isOut = false;
        //判定是否开启外部用户选择，未开启，直接校验是否有外部用户
        if ((OutUserAuthManager.getInstance().selectedEIds == null || OutUserAuthManager.getInstance().selectedEIds.isEmpty()) && (selectUsers != null && !selectUsers.isEmpty())) {
            isOut = true;
        } else if (OutUserAuthManager.getInstance().selectedEIds != null && selectUsers != null && selectUsers.size() > OutUserAuthManager.getInstance().selectedEIds.size()) {
            isOut = true;
        } else {
            OutUserAuthManager.getInstance().resetSelectIds();
            isOut = false;
        }
        return isOut;
    }

    @Override
    public String name() {
        return "selectCallback";
    }
}
