/*
 * Holds an unsent chat message: its text with mention tokens, the targets those tokens refer to
 * and a rich-text string, parceled as list, then text, then rich string. getMessageContent turns
 * the stored text into display text by swapping each target's token for an @name.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.util.language.LanguageUtil;

import java.util.List;

public class ChatDraft implements Parcelable {

    public List<AtTarget> atTargetList;
    public String content;
    public String rich_obj;

    public ChatDraft(List<AtTarget> atTargetList, String content, String rich_obj) {
        this.atTargetList = atTargetList;
        this.content = content;
        this.rich_obj = rich_obj;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.atTargetList);
        dest.writeString(this.content);
        dest.writeString(this.rich_obj);
    }

    protected ChatDraft(Parcel in) {
        // Reads back in write order; createTypedArrayList rebuilds each element through
        // AtTarget.CREATOR.
        this.atTargetList = in.createTypedArrayList(AtTarget.CREATOR);
        this.content = in.readString();
        this.rich_obj = in.readString();
    }

    public static final Parcelable.Creator<ChatDraft> CREATOR = new Parcelable.Creator<ChatDraft>() {
        @Override
        public ChatDraft createFromParcel(Parcel source) {
            return new ChatDraft(source);
        }

        @Override
        public ChatDraft[] newArray(int size) {
            return new ChatDraft[size];
        }
    };

    // content结构：  :@1; :@2; 234324234
    public String getMessageContent() {
        // 需要将content里面的:@1; 替换为 @名字
        String temp = content == null ? "" : content;
        // 添加rule的情况
        if (atTargetList != null && !atTargetList.isEmpty()) {
            for (AtTarget atTarget : atTargetList) {
                // 组装需要被替换的名字：名字
                String name = atTarget.name;
                // 如果是艾特群组身份，名字前加上“所有”
                if (AtTarget.TYPE_AT_GROUP_IDENTITY.equals(atTarget.type)) {
                    String atAll = LanguageUtil.getTextFromId("181398", "所有");
                    name = atAll + atTarget.name;
                }
                // String.replace swaps every occurrence, so repeated mentions of one target all
                // resolve, while a token whose id matches no target stays as is. The token must
                // include the space after the semicolon. Example: content ":@1; hi" with target id
                // "1" named Ann gives "@Ann hi".
                temp = temp.replace(":@" + atTarget.id + "; ", "@" + name + " ");
            }
        }
        return temp;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
