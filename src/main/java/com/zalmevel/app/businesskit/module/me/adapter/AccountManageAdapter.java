/*
 * Builds the account switch list from a list of AccountVo. getItemViewType picks the row layout
 * per position through isPlaceholder. onBindViewHolder compares each account with LoginClient's
 * signed-in uid and cid to decide the "current" mark, the unread badge, the delete button and
 * whether a tap counts. Taps and deletions are passed to the OnItemClickListener set by
 * setOnItemClick. setDeleteMode only stores the flag, so the caller must refresh the rows for it
 * to show.
 */
package com.zalmevel.app.businesskit.module.me.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.me.model.AccountVo;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved accounts: one row per account (name, server, unread count) and, as the last entry, an
 * empty AccountVo that is the "add account" row. A click on that row is reported with null. In
 * delete mode every account but the signed-in one shows a delete button.
 */
public class AccountManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ACCOUNT = 0;
    private static final int TYPE_ADD = 1;

    private final Context mContext;
    /**
     * Never null; the list given is kept as the same object, not copied, so getData returns this
     * same list.
     */
    private List<AccountVo> mData;
    /**
     * While true, taps on rows and on the add row are ignored, and delete buttons show.
     */
    private boolean mDeleteMode;
    private OnItemClickListener mListener;

    /**
     * onItemClick receives null for the add row; onDeleteItem receives the account whose button
     * was pressed.
     */
    public interface OnItemClickListener {
        void onItemClick(AccountVo accountVo);

        void onDeleteItem(AccountVo accountVo);
    }

    public AccountManageAdapter(List<AccountVo> data, Context context) {
        // A null list becomes an empty one, so getItemCount and get never meet null.
        mData = data == null ? new ArrayList<>() : data;
        mContext = context;
    }

    public void setOnItemClick(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setDeleteMode(boolean deleteMode) {
        // Does not call notifyDataSetChanged; rows already bound keep their old buttons and click
        // behaviour until the caller refreshes them.
        mDeleteMode = deleteMode;
    }

    public List<AccountVo> getData() {
        return mData;
    }

    public void setNewData(List<AccountVo> data) {
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    private static boolean isPlaceholder(AccountVo vo) {
        // A null entry or an empty uid marks the add row.
        return vo == null || TextUtils.isEmpty(vo.getUid());
    }

    private static boolean isCurrentAccount(AccountVo vo) {
        // Only called for non-placeholder entries, so getUid is non-null here. Both uid and cid
        // must match; TextUtils.equals treats two null cids as equal.
        return vo.getUid().equals(LoginClient.getLoginUid())
                && TextUtils.equals(vo.getCid(), LoginClient.getLoginCid());
    }

    @Override
    public int getItemViewType(int position) {
        return isPlaceholder(mData.get(position)) ? TYPE_ADD : TYPE_ACCOUNT;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_ADD) {
            return new AddHolder(inflater.inflate(R.layout.item_account_manage_add, parent, false));
        }
        return new AccountHolder(inflater.inflate(R.layout.item_account_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AccountVo vo = mData.get(position);
        // The add row reports null and does nothing in delete mode.
        if (holder instanceof AddHolder) {
            holder.itemView.setOnClickListener(v -> {
                if (mListener != null && !mDeleteMode) {
                    mListener.onItemClick(null);
                }
            });
            return;
        }
        AccountHolder h = (AccountHolder) holder;
        // The name falls back to the uid when there is no login name, and the host falls back from
        // realHost to host.
        h.name.setText(TextUtils.isEmpty(vo.getAccount()) ? vo.getUid() : vo.getAccount());
        h.host.setText(TextUtils.isEmpty(vo.getRealHost()) ? vo.getHost() : vo.getRealHost());
        boolean current = isCurrentAccount(vo);
        h.current.setVisibility(current ? View.VISIBLE : View.GONE);
        // The signed-in account never shows a badge; counts above 99 are capped, so 150 shows
        // "99+" and 7 shows "7".
        if (vo.getUnReadCount() > 0 && !current) {
            h.unread.setVisibility(View.VISIBLE);
            h.unread.setText(vo.getUnReadCount() > 99 ? "99+" : String.valueOf(vo.getUnReadCount()));
        } else {
            h.unread.setVisibility(View.GONE);
        }
        // The signed-in account never gets a delete button.
        h.delete.setVisibility(mDeleteMode && !current ? View.VISIBLE : View.GONE);
        h.delete.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDeleteItem(vo);
            }
        });
        h.itemView.setOnClickListener(v -> {
            // A tap on the signed-in account, or any tap in delete mode, is ignored.
            if (mListener != null && !mDeleteMode && !current) {
                mListener.onItemClick(vo);
            }
        });
    }

    static class AccountHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView host;
        final TextView unread;
        final TextView current;
        final ImageView delete;

        AccountHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_account_name);
            host = itemView.findViewById(R.id.tv_account_host);
            unread = itemView.findViewById(R.id.tv_account_unread);
            current = itemView.findViewById(R.id.tv_account_current);
            delete = itemView.findViewById(R.id.iv_account_delete);
        }
    }

    static class AddHolder extends RecyclerView.ViewHolder {
        AddHolder(View itemView) {
            super(itemView);
        }
    }
}
