/*
 * Builds a member-picking screen in code: a "remove" label on top and, below it, a RecyclerView of
 * group members driven by an EditGroupAdapter. The member list and the caller's role type come
 * from the arguments that newInstance stores, and onCreateView reads them back. Tapping a child
 * view in a row asks the adapter to check that member. Tapping the label collects the checked
 * members from the adapter and passes them to deliver. deliver sends the result back either
 * through a static field on ContainerActivity, finishing that activity, or through
 * AppFragmentInterfaceManager.
 */
package com.zalmevel.app.imkit.fragment;

import android.app.Activity;
import android.graphics.Color;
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
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.imkit.ContainerActivity;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.adapter.EditGroupAdapter;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imkit.widget.LinearLayoutManager;
import com.zalmevel.app.imlib.domain.GroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks group members to remove. The result is the Bundle {"GROUP_LIST": ArrayList of the picked
 * members}, handed back through AppFragmentInterfaceManager, or, inside {@link ContainerActivity},
 * in ContainerActivity.mReturnBackList with RESULT_OK.
 */
public class EditGroupNumberFragment extends Fragment {

    public static final String EXTRA_MEMBER_LIST = "EXTRA_MEMBER_LIST";
    public static final String EXTRA_ROLE_TYPE = "EXTRA_ROLE_TYPE";
    public static final String RESULT_GROUP_LIST = "GROUP_LIST";

    private EditGroupAdapter adapter;
    /**
     * Set in onCreateView and shared by the adapter and the confirm listener, which passes this
     * same instance to getCheckedItems.
     */
    private ArrayList<GroupMember> members;

    public static EditGroupNumberFragment newInstance(ArrayList<GroupMember> members, int myRoleType) {
        EditGroupNumberFragment fragment = new EditGroupNumberFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_MEMBER_LIST, members);
        args.putInt(EXTRA_ROLE_TYPE, myRoleType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments are null when the fragment was built without newInstance; a missing list
        // becomes an empty one, so the adapter never receives null.
        members = args != null ? args.<GroupMember>getParcelableArrayList(EXTRA_MEMBER_LIST) : null;
        if (members == null) {
            members = new ArrayList<>();
        }
        // Falls back to 0 when there are no arguments, which is also what getInt returns for an
        // absent key.
        int roleType = args != null ? args.getInt(EXTRA_ROLE_TYPE) : 0;

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // A clickable root consumes touches on its empty areas, so they never reach views behind
        // the fragment.
        root.setClickable(true);

        TextView confirm = new TextView(requireContext());
        confirm.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        int pad = DensityUtils.dp2px(16);
        // With pad = dp2px(16), the label gets 16dp of horizontal and 8dp of vertical padding
        // inside its 48dp-high row.
        confirm.setPadding(pad, pad / 2, pad, pad / 2);
        confirm.setText(R.string.et_member_remove);
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(48)));

        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new EditGroupAdapter(members);
        adapter.setMyRole(roleType, 0);
        list.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                // getItem can return null for a position outside the data, so the null check
                // guards against stale clicks.
                GroupMember member = adapter.getItem(position);
                // Rows whose member reports isLoginUser are never passed to checkItem, so the
                // current user cannot be picked.
                if (member != null && !member.isLoginUser()) {
                    adapter.checkItem(member, position);
                }
            }
        });
        // A height of 0 with weight 1 makes the list fill all the space left below the fixed 48dp
        // label.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver(adapter.getCheckedItems(members, null));
            }
        });
        return root;
    }

    private void deliver(List<GroupMember> picked) {
        // Copied into a fresh ArrayList because putParcelableArrayList needs one, whatever List
        // type getCheckedItems returns.
        ArrayList<GroupMember> result = new ArrayList<>(picked);
        Activity activity = getActivity();
        if (activity instanceof ContainerActivity) {
            // The static field is set before finish so the activity's caller can read it on
            // RESULT_OK; the empty Intent itself carries no data.
            ContainerActivity.mReturnBackList = result;
            activity.setResult(Activity.RESULT_OK, new android.content.Intent());
            activity.finish();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(RESULT_GROUP_LIST, result);
        // Reached only outside ContainerActivity, because the early return above means only one
        // delivery path ever runs.
        AppFragmentInterfaceManager.getInstance().setFragmentResultWithFinish(this, bundle);
    }
}
