package com.zalmevel.app.imkit.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;

import com.zalmevel.app.imkit.autoservice.IAppLandModeService;
import com.zalmevel.app.imkit.provider.LinkColorProvider;
import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.imlib.domain.AtLink;
import com.zalmevel.app.imlib.domain.AtTarget;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;

import java.util.List;

/**
 * Turns message text into clickable text: web addresses, e-mail addresses and phone numbers, and
 * the @-mentions of the message.
 */
public class RenderUtils {

    private RenderUtils() {
    }

    /** The text with its web/e-mail/phone parts as links. */
    public static SpannableString renderReadableUrlOrEmailOrPhone(Context context, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        return spannable;
    }

    /**
     * Colours the @-mentions (start/end of each AtLink) and makes them clickable: with a listener
     * (a read-only row) a tap counts as a tap on the message; without one, a tap on a user opens
     * the user's card.
     */
    public static SpannableString renderReadableAtLink(Context context, ChatTarget chatTarget, SpannableString text,
                                                       List<AtLink> atLinks, LinkColorProvider colorProvider,
                                                       AbstractMessageView.MessageViewListener listener, UIMessage message) {
        if (text == null) {
            return new SpannableString("");
        }
        if (atLinks == null) {
            return text;
        }
        for (AtLink atLink : atLinks) {
            if (atLink == null || atLink.start < 0 || atLink.end > text.length() || atLink.start >= atLink.end) {
                continue;
            }
            setAtSpan(context, text, atLink.start, atLink.end, atLink, colorProvider, listener, message, true);
        }
        return text;
    }

    /**
     * The same for one text item of a rich message: the mentions are found by their "@name" text in
     * the item. With clickable false they are only coloured. hideReadStatus: the item is shown
     * without read marks, so the mentions carry no read state either.
     */
    public static void richTxtAtLinkItem(Context context, ChatTarget chatTarget, Spannable text, List<AtLink> atLinks,
                                         LinkColorProvider colorProvider, AbstractMessageView.MessageViewListener listener,
                                         UIMessage message, boolean clickable, boolean hideReadStatus) {
        if (text == null || atLinks == null) {
            return;
        }
        String plain = text.toString();
        int from = 0;
        for (AtLink atLink : atLinks) {
            if (atLink == null || atLink.atTarget == null || TextUtils.isEmpty(atLink.atTarget.name)) {
                continue;
            }
            String mention = "@" + atLink.atTarget.name;
            int start = plain.indexOf(mention, from);
            if (start < 0) {
                start = plain.indexOf(mention);
            }
            if (start < 0) {
                continue;
            }
            int end = start + mention.length();
            setAtSpan(context, text, start, end, atLink, colorProvider, listener, message, clickable);
            from = end;
        }
    }

    private static void setAtSpan(final Context context, Spannable text, int start, int end, final AtLink atLink,
                                  LinkColorProvider colorProvider, final AbstractMessageView.MessageViewListener listener,
                                  final UIMessage message, boolean clickable) {
        final int color = colorProvider != null ? colorProvider.getLinkColor(atLink) : 0xFF5D9CEC;
        if (!clickable) {
            text.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onMessageClick(widget, message);
                    return;
                }
                AtTarget target = atLink.atTarget;
                if (target == null || !AtTarget.TYPE_AT_USER.equals(target.type) || !(context instanceof Activity)) {
                    return;
                }
                IAppLandModeService service = EmobileServiceLoader.load(IAppLandModeService.class);
                if (service != null) {
                    service.startPersonCardView((Activity) context, target.cid, target.id);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
