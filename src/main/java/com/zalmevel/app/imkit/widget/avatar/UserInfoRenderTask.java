/*
 * Puts avatars into image views. When the avatar info has a picture it is loaded through Glide
 * with a circle crop; otherwise a locally drawn circle shows up to two name characters, and that
 * circle also serves as Glide's placeholder and error image. All overloads end in the AvatarInfo
 * render: a UserInfo is drawn at once, a bare User or a single-chat target is first looked up
 * through the IM client's user-info provider, and a group chat uses only the cached group. Lookups
 * finish on the main thread, and the shared pendingTags map lets a result be drawn only if the
 * view still wants the same row.
 */
package com.zalmevel.app.imkit.widget.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.domain.AvatarInfo;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.log.AppLog;

import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Draws avatars: the user's picture when it has one, otherwise a coloured circle with the last
 * characters of the name. User details are fetched through the IM client's user-info provider.
 */
public class UserInfoRenderTask {

    private static final String TAG = "UserInfoRenderTask";
    /**
     * Side in pixels of the square bitmap the text avatar is drawn on; the circle and text sizes
     * derive from it (radius 60, text size 40).
     */
    private static final int TEXT_AVATAR_SIZE = 120;
    /**
     * Fallback circle colour used when the avatar info's colour is 0, which counts as unset.
     */
    private static final int DEFAULT_COLOR = 0xFF5C9DFF;

    /** The tag each image view last asked for, so late results for a reused view are dropped. */
    private static final Map<ImageView, String> pendingTags = new WeakHashMap<>();

    private final Context context;

    private UserInfoRenderTask(Context context) {
        // Only the application context is kept, so an activity passed in is not retained; null
        // leaves the choice to contextOf, which then takes the view's application context.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static UserInfoRenderTask getInstance() {
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        /**
         * The shared instance has no context of its own, so every call through it takes the
         * context from the image view.
         */
        private static final UserInfoRenderTask sInstance = new UserInfoRenderTask(null);
    }

    public static UserInfoRenderTask with(Context context) {
        // Each call makes a fresh task holding the given context; tasks share only the static
        // pendingTags map.
        return new UserInfoRenderTask(context);
    }

    private Context contextOf(ImageView imageView) {
        return context != null ? context : imageView.getContext().getApplicationContext();
    }

    /** Renders the user's avatar; grey draws it in grey scale (e.g. for a user who left). */
    public void render(UserInfo userInfo, ImageView imageView, boolean grey) {
        if (imageView == null) {
            return;
        }
        if (userInfo == null) {
            // Clearing first cancels any Glide request still running for this view, so it cannot
            // replace the default image later.
            Glide.with(contextOf(imageView)).clear(imageView);
            imageView.setImageResource(R.drawable.et_ic_default_avatar);
            return;
        }
        AvatarInfo avatarInfo = userInfo.getAvatarInfo();
        if (avatarInfo == null) {
            // Without avatar info the name alone is used, which leads to the text avatar.
            avatarInfo = new AvatarInfo();
            avatarInfo.name = userInfo.getName();
        }
        render(avatarInfo, imageView, grey);
    }

    public void render(AvatarInfo avatarInfo, ImageView imageView, boolean grey) {
        if (imageView == null) {
            return;
        }
        // The filter is set or cleared on every call, so a recycled view that was grey for another
        // row is restored.
        imageView.setColorFilter(grey ? greyFilter() : null);
        if (avatarInfo == null) {
            Glide.with(contextOf(imageView)).clear(imageView);
            imageView.setImageResource(R.drawable.et_ic_default_avatar);
            return;
        }
        // Built before loading so the same bitmap acts as placeholder and error image; a name
        // "Alice Wong" with colour 0 gives a DEFAULT_COLOR circle showing "ng".
        Drawable textAvatar = textAvatar(imageView, avatarInfo.name, avatarInfo.color);
        // An avatar whose string form is empty counts as none and falls through to the text
        // avatar.
        if (avatarInfo.avatar != null && !TextUtils.isEmpty(avatarInfo.avatar.toString())) {
            try {
                Glide.with(contextOf(imageView))
                        .load(avatarInfo.avatar)
                        .apply(new RequestOptions().placeholder(textAvatar).error(textAvatar).circleCrop())
                        .into(imageView);
                return;
            } catch (Exception e) {
                AppLog.e(TAG, "avatar load failed: " + e.getMessage());
            }
        }
        // Clearing stops an earlier picture request for this view from overwriting the text
        // avatar.
        Glide.with(contextOf(imageView)).clear(imageView);
        imageView.setImageDrawable(textAvatar);
    }

    /** Looks the user up and renders its avatar. */
    public void render(User user, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // A UserInfo already holds the details, so it is drawn without a lookup.
        if (user instanceof UserInfo) {
            render((UserInfo) user, imageView, false);
            return;
        }
        if (user == null) {
            Glide.with(contextOf(imageView)).clear(imageView);
            imageView.setImageResource(R.drawable.et_ic_default_avatar);
            return;
        }
        // Drawing happens inside renderUserInfo's success hook; subscribing here only starts the
        // lookup and logs failures.
        renderUserInfo(user, imageView).subscribe(new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo userInfo) {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                AppLog.e(TAG, "user lookup failed: " + throwable.getMessage());
            }
        });
    }

    /** A chat's avatar: the partner's for single chats, the group's for group chats. */
    public void render(ChatTarget chatTarget, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (chatTarget == null) {
            Glide.with(contextOf(imageView)).clear(imageView);
            imageView.setImageResource(R.drawable.et_ic_default_avatar);
            return;
        }
        if (chatTarget.isSingleChat()) {
            // Single chats are looked up by the partner's cid and uid.
            render(new User(chatTarget.getCid(), chatTarget.getUid()), imageView);
            return;
        }
        // Group avatars come only from the cache; a groupId of 0 or an uncached group leaves the
        // info empty and ends in the default image.
        GroupInfo groupInfo = chatTarget.getGroupId() != 0 ? AppCache.getCachedGroup(chatTarget.getGroupId()) : null;
        AvatarInfo avatarInfo = new AvatarInfo();
        if (groupInfo != null) {
            avatarInfo.name = groupInfo.groupName;
            avatarInfo.avatar = groupInfo.avatar;
        }
        if (TextUtils.isEmpty(avatarInfo.name) && avatarInfo.avatar == null) {
            Glide.with(contextOf(imageView)).clear(imageView);
            imageView.setImageResource(R.drawable.et_ic_default_avatar);
            return;
        }
        render(avatarInfo, imageView, false);
    }

    /** Fetches the user's details; nothing is drawn. */
    public Single<UserInfo> renderUserInfo(User user) {
        // observeOn moves the result to the main thread, so callers may touch views in their
        // consumers.
        return WeaverIMClient.getUserInfoProvider().getUserInfo(user)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Fetches the user's details and draws the avatar into the view when they arrive. */
    public Single<UserInfo> renderUserInfo(final User user, final ImageView imageView) {
        // The tag joins cid and uid, e.g. cid 3 and uid 42 give "3_42"; a null user gets an empty
        // tag.
        final String tag = user == null ? "" : user.getCid() + "_" + user.getUid();
        if (imageView != null) {
            // Recorded at call time, so a later request for the same view replaces it and this
            // result is then dropped.
            pendingTags.put(imageView, tag);
        }
        // cache() makes the lookup and this drawing hook run once, on the first subscription, and
        // replays the outcome to later subscribers; nothing happens until someone subscribes.
        return renderUserInfo(user).doOnSuccess(new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo userInfo) {
                // Draws only while the view's tag is still this user's, so a reused view does not
                // get a stale avatar.
                if (imageView != null && tag.equals(pendingTags.get(imageView))) {
                    render(userInfo, imageView, false);
                }
            }
        }).cache();
    }

    /**
     * Renders a chat's avatar into a recycled view: the result is dropped when the view has been
     * bound to another row (another tag) meanwhile. Dispose the result when rebinding.
     */
    public Disposable renderPreventReuse(final ChatTarget chatTarget, final ImageView imageView, final String tag) {
        if (imageView == null) {
            return null;
        }
        // The caller's tag replaces any tag set earlier for this view, so older pending lookups
        // for it are no longer drawn.
        pendingTags.put(imageView, tag);
        // Null and group targets render at once from cache, so there is nothing to dispose and
        // null is returned.
        if (chatTarget == null || !chatTarget.isSingleChat()) {
            render(chatTarget, imageView);
            return null;
        }
        // The lookup runs without the view, so the caller's tag, not a cid_uid tag, decides
        // whether the result is drawn.
        return renderUserInfo(new User(chatTarget.getCid(), chatTarget.getUid())).subscribe(new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo userInfo) {
                // TextUtils.equals also treats two null tags as equal.
                if (TextUtils.equals(tag, pendingTags.get(imageView))) {
                    render(userInfo, imageView, false);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                AppLog.e(TAG, "user lookup failed: " + throwable.getMessage());
            }
        });
    }

    private static ColorMatrixColorFilter greyFilter() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every pixel to its grey value.
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }

    /** A circle in the avatar colour with the last two characters of the name. */
    private Drawable textAvatar(ImageView imageView, String name, int color) {
        Bitmap bitmap = Bitmap.createBitmap(TEXT_AVATAR_SIZE, TEXT_AVATAR_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color != 0 ? color : DEFAULT_COLOR);
        // A circle of radius 60 centred in the 120-pixel bitmap, touching all four edges.
        canvas.drawCircle(TEXT_AVATAR_SIZE / 2f, TEXT_AVATAR_SIZE / 2f, TEXT_AVATAR_SIZE / 2f, paint);
        if (!TextUtils.isEmpty(name)) {
            String text = name.trim();
            // Keeps the last two characters: "Alice Wong" becomes "ng", while a one-character name
            // stays whole.
            if (text.length() > 2) {
                text = text.substring(text.length() - 2);
            }
            paint.setColor(Color.WHITE);
            paint.setTextSize(TEXT_AVATAR_SIZE / 3f);
            paint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // CENTER alignment centres the text horizontally; adding half the measured text height
            // to the middle line places the baseline so the glyphs sit roughly in the centre.
            canvas.drawText(text, TEXT_AVATAR_SIZE / 2f, TEXT_AVATAR_SIZE / 2f + bounds.height() / 2f, paint);
        }
        return new BitmapDrawable(contextOf(imageView).getResources(), bitmap);
    }
}
