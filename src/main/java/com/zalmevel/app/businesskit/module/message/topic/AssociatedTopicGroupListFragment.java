/*
 * Lists the groups linked to one chat message and opens a group's chat when a row is tapped. When
 * the view is created, loadGroups takes the numeric ids from the "uiMessage" argument's
 * relTopicGroups and sends one kOPGetGroupInfo request for them. The reply's "datas" array is
 * parsed into RelInfoData rows and posted to the shared adapter on the main looper, which is the
 * only place the list gets filled.
 */
package com.zalmevel.app.businesskit.module.message.topic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.message.adapter.TopicGroupListAdapter;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.result.RelInfoData;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.RelTopicGroupModel;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.sdk.SdkOpCode;
import com.zalmevel.app.imlib.sdk.request.ImRequestClient;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic groups made from one message (the message's relTopicGroups), each shown by
 * TopicGroupListAdapter from the engine's group info (kOPGetGroupInfo); a row opens that group's chat.
 * Arguments: "chatTarget", "uiMessage", "isInSecretGroup".
 */
public class AssociatedTopicGroupListFragment extends Fragment {

    /**
     * Also used as the request tag for ImRequestClient and as the log tag.
     */
    private static final String TAG = "AssociatedTopicGroupListFragment";

    /**
     * Made once per fragment instance and attached to each new RecyclerView in onViewCreated.
     */
    private final TopicGroupListAdapter adapter = new TopicGroupListAdapter(new ArrayList<>());
    /**
     * Updates from the engine callback are posted here so they run on the main looper, whatever
     * thread the callback uses.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.et_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root takes in the taps, so they don't reach the views under this fragment.
        view.setClickable(true);
        RecyclerView list = view.findViewById(R.id.et_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener((a, row, position) -> {
            RelInfoData item = adapter.getItem(position);
            if (item != null && getActivity() != null) {
                // The chat is built from the row's group_id and mask, and taps are ignored when
                // the fragment has no activity.
                AppLandModeManager.getInstance().startConversation(getActivity(), ChatTarget.getGroupMsgTarget(item.group_id, item.mask));
            }
        });
        UIMessage message = getArguments() == null ? null : getArguments().getParcelable("uiMessage");
        loadGroups(message);
    }

    private void loadGroups(UIMessage message) {
        JsonArray ids = new JsonArray();
        if (message != null && message.relTopicGroups != null) {
            for (RelTopicGroupModel group : message.relTopicGroups) {
                // Ids that are empty or not all digits are skipped before Long.parseLong, so "123"
                // is sent as 123 and "g12" is dropped.
                if (group != null && !TextUtils.isEmpty(group.groupId) && TextUtils.isDigitsOnly(group.groupId)) {
                    ids.add(Long.parseLong(group.groupId));
                }
            }
        }
        // No request is made when no ids are left, so the list stays as it was.
        if (ids.size() == 0) {
            return;
        }
        JsonObject json = new JsonObject();
        json.add("group_ids", ids);
        boolean sent = ImRequestClient.getInstance().request(SdkOpCode.kOPGetGroupInfo, json.toString(), TAG,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONArray datas = response == null ? null : response.optJSONArray("datas");
                        // A null response or a missing "datas" array gives null, which the post
                        // below turns into an empty list.
                        List<RelInfoData> groups = datas == null ? null : GsonUtil.getObjects(datas.toString(), RelInfoData.class);
                        mainHandler.post(() -> adapter.setNewData(groups == null ? new ArrayList<>() : groups));
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        // Errors are only logged, and the rows stay unchanged.
                        AppLog.e(TAG, "topic groups: " + (errorMsg == null ? "" : errorMsg.getErrorMsg()));
                    }
                });
        // A false return from request means it was not sent, and this is only logged.
        if (!sent) {
            AppLog.e(TAG, "topic groups: not sent");
        }
    }
}
