/*
 * Binds each member or placeholder tile of a group's member grid. Every tap goes to one callback,
 * and a remove entry is offered through the Android context menu. Callers set the callback and
 * their own role before the rows bind, because the role decides for each row whether a menu is
 * attached. When the menu is built, the row's position is stored, so the code that handles the
 * chosen item reads getContextMenuIndex to find the member.
 */
package com.zalmevel.app.imkit.adapter;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.utils.GroupMemberRoleHelper;

import java.util.List;

/**
 * Grid of group members (avatar and name), with the "add" and "remove" tiles (placeholder members
 * add_98 / remove_99). The group owner or an admin can long-press another member to remove them;
 * the pressed position is kept for the context menu (item Menu.FIRST).
 */
public class GroupMemberListAdapter extends BaseAdapter<GroupMember, BaseViewHolder> {

    public static final String ADD_ID = "add_98";
    public static final String REMOVE_ID = "remove_99";

    public interface OnClickImp {
        void onClick(GroupMember groupMember);
    }

    private OnClickImp onClickImp;
    /**
     * Stays 0 until setMyRoleType is called, so rows bound earlier use that value for the
     * permission check.
     */
    private int myRoleType;
    private int contextMenuIndex;

    public GroupMemberListAdapter(List<GroupMember> data) {
        super(R.layout.et_grid_item_group_member, data);
    }

    public void setOnClickImp(OnClickImp onClickImp) {
        this.onClickImp = onClickImp;
    }

    public void setMyRoleType(int myRoleType) {
        this.myRoleType = myRoleType;
    }

    /** Position of the member whose context menu is open. */
    public int getContextMenuIndex() {
        return contextMenuIndex;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final GroupMember item) {
        ImageView avatar = helper.getView(R.id.et_avatar);
        // A tile is a placeholder only when both its uid and its cid equal the id.
        boolean isAdd = ADD_ID.equals(item.getUid()) && ADD_ID.equals(item.getCid());
        boolean isRemove = REMOVE_ID.equals(item.getUid()) && REMOVE_ID.equals(item.getCid());
        if (isAdd) {
            avatar.setImageResource(R.drawable.et_ic_member_add);
            helper.setText(R.id.et_tv_name, mContext.getString(R.string.et_member_add));
        } else if (isRemove) {
            avatar.setImageResource(R.drawable.et_ic_member_remove);
            helper.setText(R.id.et_tv_name, mContext.getString(R.string.et_member_remove));
        } else {
            getAvatarTask(mContext).render(item, avatar, false);
            helper.setText(R.id.et_tv_name, item.getName());
        }
        // Placeholder tiles reach the same callback, so the callback must check ADD_ID and
        // REMOVE_ID itself.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickImp != null) {
                    onClickImp.onClick(item);
                }
            }
        });
        // For example, the owner's own tile fails isLoginUser, and the owner's tile fails
        // isGroupHost for an admin viewer, so neither can be removed.
        boolean canRemove = !isAdd && !isRemove && !item.isLoginUser()
                && GroupMemberRoleHelper.isGroupHostOrAdmin(myRoleType)
                && !GroupMemberRoleHelper.isGroupHost(item.getRoleType());
        if (canRemove) {
            helper.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // Stored when the menu opens, because the menu-item callback gets no adapter
                    // position.
                    contextMenuIndex = helper.getAdapterPosition();
                    menu.add(Menu.NONE, Menu.FIRST, 0, mContext.getString(R.string.et_member_remove_from_group));
                }
            });
        } else {
            // Recycled views may still carry the listener from an earlier removable member.
            // Setting that listener also turns long-click on, so long-click is turned off
            // separately here.
            helper.itemView.setOnCreateContextMenuListener(null);
            helper.itemView.setLongClickable(false);
        }
    }
}
