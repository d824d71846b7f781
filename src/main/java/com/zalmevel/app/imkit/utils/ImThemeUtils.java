/*
 * Supplies per-tenant theme colors. Stored overrides win; otherwise the colors come from app
 * resources, and the chat bubble color can also come from a business service that is loaded
 * lazily.
 */
package com.zalmevel.app.imkit.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.zalmevel.app.imkit.R;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;

/**
 * @Description 不同租户的颜色主题控制
 */
public class ImThemeUtils {

    /**
     * -1 marks both fields as unset; as an int it is also opaque white, so that color cannot be
     * stored as an override.
     */
    private static int primaryColor = -1;//主题色
    private static int chatBubbleColor = -1;//聊天气泡色

    private static IGetBusinessKitService imService;


    /**
     * 获取主题色
     *
     * @param context
     * @return
     */
    public static int getPrimaryColor(Context context) {
        if (primaryColor != -1) {
            return primaryColor;
        }
        return ContextCompat.getColor(context, R.color.et_primary_color);
    }

    /**
     * 获取一个无白色主题色，如果主题色为白色，则用主白色  作为一些背景色获取主题色
     *
     * @param context
     * @return
     */
    public static int getPrimaryColor2(Context context) {
        // Also falls back to the resource color when the override equals 0xFFFFFF.
        if (primaryColor != -1 && primaryColor != 0xFFFFFF) {
            return primaryColor;
        }
        return ContextCompat.getColor(context, R.color.et_primary_color);
    }


    /**
     * 获取聊天气泡色
     *
     * @param context
     * @return
     */
    public static int getChatBubbleColor(Context context) {
        if (chatBubbleColor != -1) {
            return chatBubbleColor;
        }
        // Loaded on first need; if loading yields null, it is tried again on the next call.
        if (imService == null)
            imService = EmobileServiceLoader.load(IGetBusinessKitService.class);
        int primary = getPrimaryColor(context);
        try {
            // A hex string from the service replaces the primary color; an unparsable one throws
            // inside parseColor and is caught, keeping the primary color.
            String colorHex = imService != null ? imService.getChatBubbleColor() : null;
            if (!TextUtils.isEmpty(colorHex))
                primary = Color.parseColor(colorHex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Alpha 90 of 255 is about 35% opacity; a stored chatBubbleColor is returned earlier,
        // without this alpha.
        return ColorUtils.setAlphaComponent(primary, 90);
    }

    public static void setChatBubbleColor(int chatBubbleColor_) {
        chatBubbleColor = chatBubbleColor_;
    }

    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }
}
