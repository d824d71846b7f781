/*
 * Shows a group's custom type mark. It looks up the type by the "gtId" argument, shows its name in
 * the type's colour, and shows the entity type name from the "ext" argument, hiding the entity
 * line when that name is empty.
 */
package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.imlib.callback.result.ExtInfo;
import com.zalmevel.app.imlib.domain.CustomGroupType;
import com.zalmevel.app.imlib.utils.CustomGroupTypeManager;
import com.zalmevel.app.imlib.utils.IMUtils;

/**
 * The page of a group's custom type mark (the chat title's type tag): the type's name in its tag
 * colour (CustomGroupTypeManager) and the business entity of the group's extra data.
 * Arguments: "groupId", "gtId", "ext".
 */
public class GroupMarkDetailFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_mark_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments become an empty bundle, so the lookups below receive null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        CustomGroupType type = CustomGroupTypeManager.getInstance().getCustomGroupType(args.getString("gtId"));
        TextView name = view.findViewById(R.id.group_mark_name);
        // When the type is unknown, the name view keeps its text and colour from the layout.
        if (type != null) {
            name.setText(type.getShow());
            name.setTextColor(CustomGroupTypeManager.getInstance().getTypeColor(type.getColor()));
        }
        ExtInfo ext = args.getParcelable("ext");
        TextView entity = view.findViewById(R.id.group_mark_entity);
        entity.setText(IMUtils.getEntityTypeNameForShow(ext));
        // The entity line is hidden whenever the shown text is empty, including when ext is null
        // and the helper returns an empty result.
        entity.setVisibility(TextUtils.isEmpty(entity.getText()) ? View.GONE : View.VISIBLE);
    }
}
