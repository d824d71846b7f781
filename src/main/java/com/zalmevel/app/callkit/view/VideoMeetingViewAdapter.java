/*
 * Shows one tile per meeting member in a RecyclerView: a live video surface with a name caption,
 * or an avatar with a name, chosen by the member's status. The adapter keeps the caller's list and
 * changes it in place through addItem, notifyOneItem and removeOneItem. Row positions travel as
 * view tags from onBindViewHolder to onClick, which hands them to the OnItemClickListener. Video
 * tiles attach to the RtcEngine given at construction, and long presses by the host open
 * CallService operation menus.
 */
package com.zalmevel.app.callkit.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.R;
import com.zalmevel.app.callkit.model.MemberInfo;
import com.zalmevel.app.callkit.utils.AgoraApi;
import com.zalmevel.app.callkit.utils.MeetingHelper;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.VideoCallUtil;

import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.VideoCanvas;

import java.util.List;

public class VideoMeetingViewAdapter extends RecyclerView.Adapter<VideoMeetingViewAdapter.ViewHolder>
		implements
		View.OnClickListener
{
	/**
	 * The caller's list, kept by reference: rows index into it directly and the methods below
	 * change it in place, so the caller sees those changes.
	 */
	private List<MemberInfo>	data;
	/**
	 * Stays null until setItemClickListener is called; onClick then does nothing.
	 */
	private OnItemClickListener	mItemClickListener;
	private Context				context;
	RtcEngine					mRtcEngine;
	
	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.mItemClickListener = itemClickListener;
	}
	
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
	
	public VideoMeetingViewAdapter(Context context, List<MemberInfo> data,
			RtcEngine rtcEngine) {
		this.context = context;
		this.data = data;
		try {
			mRtcEngine = rtcEngine;
		}catch (Exception e) {
			AppLog.e("sw", Log.getStackTraceString(e));
		}
		
	}
	
	/**
	 * The base adapter returns 0 for every row, so all rows share one layout and
	 * onCreateViewHolder ignores viewType.
	 */
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	
	@Override
	public VideoMeetingViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.item_video_meeting_view, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		// The adapter itself handles every row's click and reads the position from the tag that
		// onBindViewHolder stores.
		view.setOnClickListener(this);
		return viewHolder;
	}
	
	@Override
	public void onClick(View view) {
		if (mItemClickListener != null) {
			// The tag is an Integer set at bind time; the range changes after inserts and removals
			// rebind later rows so their tags follow the new positions.
			mItemClickListener.onItemClick(view, (int) view.getTag());
		}
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int i) {
		MemberInfo user = data.get(i);
		String userName = MeetingHelper.getUserName(user);
		// The current user's row shows a localized label from LanguageUtil instead of the
		// looked-up name.
		if(MeetingHelper.isCurrentUser(user,MeetingHelper.Me)) {
			userName = LanguageUtil.getTextFromId("1861","我");
		}
		// Status 7 gets a video tile: a new SurfaceView, then a caption added after it so the
		// caption draws on top.
		if(user.getStatus() ==  7) {
			SurfaceView mSurface = new SurfaceView(context);
			mSurface.setZOrderMediaOverlay(true);
			holder.fl_meeting_view.setVisibility(View.VISIBLE);
			holder.rl_video_meeting_top_avater.setVisibility(View.GONE);
			// Clears views from an earlier bind of this recycled holder so surfaces and captions
			// don't pile up.
			holder.fl_meeting_view.removeAllViews();
			holder.fl_meeting_view.addView(mSurface);
			final TextView textView = new TextView(context);
			textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(10);
			textView.setText(userName);
			textView.setSingleLine(true);
			textView.setPadding(4, 0, 0, 4);
			holder.fl_meeting_view.addView(textView);
			
			// The engine is bound only for the SW call type; otherwise the surface stays empty.
			// RENDER_MODE_HIDDEN fills the tile and crops any overflow.
			if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
				int uid = AgoraApi.getCachedUid(user);
				VideoCanvas videoCanvas = new VideoCanvas(mSurface, VideoCanvas.RENDER_MODE_HIDDEN,
						uid);
				// 将信息填充给远端视频或者本地视频
				if (MeetingHelper.isOperationMe(user)) {
					mRtcEngine.setupLocalVideo(videoCanvas);
				} else {
					mRtcEngine.setupRemoteVideo(videoCanvas);
				}

			}
			
			// Only the host gets a menu: the own-row list for the operator, the per-person list
			// for others. Returning false leaves the long press unconsumed.
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(MeetingHelper.isHost()) {
						if(MeetingHelper.isOperationMe(user)) {
							CallService.getInstance().showOperationMenuCLickMe(MeetingHelper.videoOperationListMe,context, user,2,CallService.channelId);
						}else {
							CallService.getInstance().showOperationMenuCLickPerson(MeetingHelper.videoOperationList, context, user, 2, CallService.channelId);
						}
					}
					return false;
				}
			});
		}else if(user.getStatus() ==  1) {
			holder.fl_meeting_view.setVisibility(View.GONE);
			holder.rl_video_meeting_top_avater.setVisibility(View.VISIBLE);
			holder.iv_video_meeting_top_avater.setImageResource(R.drawable.ic_video_chat_avatar_default);
			holder.itemView.setOnLongClickListener(null);
			holder.tv_video_meeting_top_name.setText(userName);
			
		}else {
			holder.fl_meeting_view.setVisibility(View.GONE);
			holder.rl_video_meeting_top_avater.setVisibility(View.VISIBLE);
			UserInfoRenderTask.with(context).render(user,holder.iv_video_meeting_top_avater);
			holder.tv_video_meeting_top_name.setText(userName);
			
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(MeetingHelper.isHost()) {
						if(MeetingHelper.isOperationMe(user)) {
							CallService.getInstance().showOperationMenuCLickMe(MeetingHelper.videoOperationListMe,context, user,2,CallService.channelId);
						}else {
							CallService.getInstance().showOperationMenuCLickPerson(MeetingHelper.videoOperationList, context, user, 2, CallService.channelId);
						}
					}
					return false;
				}
			});
		}
		holder.itemView.setTag(i);
		
	}
	
	@Override
	public int getItemCount() {
		return data.size();
	}
	
	/**
	 * One insertion is announced for each added member, and the range change then refreshes the
	 * rows from the insertion point on.
	 */
	public void addItem(int position, List<MemberInfo> memberInfos) {
		data.addAll(position, memberInfos);
		VideoMeetingViewAdapter.this.notifyItemRangeInserted(position, memberInfos.size());
		VideoMeetingViewAdapter.this.notifyItemRangeChanged(position,data.size());
	}
	
	public void notifyOneItem(int position,MemberInfo newUser) {
		data.set(position, newUser);
		VideoMeetingViewAdapter.this.notifyItemChanged(position);
	}
	
	/**
	 * Removes newUser by equality, not by index, so position should be where newUser sits; later
	 * rows are then rebound.
	 */
	public void removeOneItem(int position,MemberInfo newUser) {
		data.remove(newUser);
		VideoMeetingViewAdapter.this.notifyItemRemoved(position);
		VideoMeetingViewAdapter.this.notifyItemRangeChanged(position,data.size());
	}
	
	/**
	 * Caches the video frame and the avatar block, with its image and name, from
	 * item_video_meeting_view.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		private FrameLayout		fl_meeting_view;
		private RelativeLayout rl_video_meeting_top_avater;
		private ImageView iv_video_meeting_top_avater;
		private TextView tv_video_meeting_top_name;
		public ViewHolder(View view) {
			super(view);
			fl_meeting_view = view.findViewById(R.id.fl_meeting_view);
			rl_video_meeting_top_avater = view.findViewById(R.id.rl_video_meeting_top_avater);
			iv_video_meeting_top_avater = view.findViewById(R.id.iv_video_meeting_top_avater);
			tv_video_meeting_top_name = view.findViewById(R.id.tv_video_meeting_top_name);
			
		}
	}
	
}
