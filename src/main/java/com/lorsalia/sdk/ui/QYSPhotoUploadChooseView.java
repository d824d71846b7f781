/*
 * Lists a use's photos in a horizontal row, each a small thumbnail with a label for its upload
 * state. setData keeps the caller's list itself, so the caller changes the beans in it and calls
 * notifyDataChanged to redraw every row. A tap goes to the listener as a retry for a failed photo
 * and otherwise as an open by position.
 */
package com.lorsalia.sdk.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsalia.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of photos taken during a use, each with its upload progress; a tap opens the photo,
 * a failed upload offers a retry.
 */
public class QYSPhotoUploadChooseView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onRetryUpload(QYSPhotoUploadBean bean);
    }

    private List<QYSPhotoUploadBean> data = new ArrayList<>();
    private OnItemClickListener listener;
    private final PhotoAdapter adapter = new PhotoAdapter();

    public QYSPhotoUploadChooseView(@NonNull Context context) {
        this(context, null);
    }

    public QYSPhotoUploadChooseView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows this list; later changes to it appear on {@link #notifyDataChanged()}. */
    public void setData(List<QYSPhotoUploadBean> photos) {
        // Null becomes an empty list so getItemCount never meets null.
        data = photos == null ? new ArrayList<>() : photos;
        adapter.notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    private class PhotoAdapter extends Adapter<PhotoHolder> {

        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qys_item_upload_photo, parent, false);
            return new PhotoHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            QYSPhotoUploadBean bean = data.get(position);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Samples to 1/8 width and height, 1/64 of the pixels, since the row shows only
            // thumbnails.
            options.inSampleSize = 8;
            holder.image.setImageBitmap(bean.path == null ? null : BitmapFactory.decodeFile(bean.path, options));
            if (bean.status == QYSUploadStatus.UPLOADING) {
                holder.status.setVisibility(VISIBLE);
                // The bean's progress, 0 to 100, fills the label, so a bean updated to 40 shows 40
                // after the next notifyDataChanged.
                holder.status.setText(getContext().getString(R.string.qys_seal_photo_uploading, bean.progress));
            } else if (bean.status == QYSUploadStatus.FAILD) {
                holder.status.setVisibility(VISIBLE);
                holder.status.setText(R.string.qys_seal_photo_retry);
            } else {
                // Also covers SUCCESS and a null status; rows are reused, so the label must be
                // hidden here or a recycled row would keep an older photo's label.
                holder.status.setVisibility(GONE);
            }
            holder.itemView.setOnClickListener(v -> {
                // Reads the position at tap time rather than the bound one, since rows can move
                // when the list changes; NO_POSITION means the row is on its way out.
                int index = holder.getAdapterPosition();
                if (listener == null || index == NO_POSITION) {
                    return;
                }
                QYSPhotoUploadBean item = data.get(index);
                // The item and its status are read at tap time, so the choice follows the bean's
                // current state.
                if (item.status == QYSUploadStatus.FAILD) {
                    listener.onRetryUpload(item);
                } else {
                    listener.onItemClick(index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private static class PhotoHolder extends ViewHolder {
        final ImageView image;
        final TextView status;

        PhotoHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_upload_photo);
            status = itemView.findViewById(R.id.tv_upload_status);
        }
    }
}
