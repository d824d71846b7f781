/*
 * Builds an outgoing chat Message from a composed MsgObject. createMsg first flattens the object's
 * scalar fields into a JSON tree through SCALARS. It then picks a body type code and a data
 * section by the object's kind, and wraps both with sender details, flags and an ext string into a
 * JSON body that is mapped into a Msg. The Msg is stored on the Message both as an object and as
 * JSON, next to ids, target, kind and a timestamp in seconds. The static helpers only build JSON
 * pieces and share no state.
 */
package com.zalmevel.app.imlib.utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalmevel.app.imlib.callback.result.SecretConfigResult;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.constant.RetryChatMsgState;
import com.zalmevel.app.imlib.domain.AtTarget;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.mapper.MessageMapper;
import com.zalmevel.app.imlib.model.FullRichTxt;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.Msg;
import com.zalmevel.app.imlib.sdk.request.NativeClient;
import com.zalmevel.app.util.cache.GsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Turns a MsgObject (what the user composed) into the engine's Message: sender, target, client
 * message id, kind and the body (Msg) with its data section.
 */
public class MessageCreator {

    /** Body types (Msg.type) of the composed kinds. */
    public static final String TYPE_TEXT = "1";
    public static final String TYPE_IMAGE = "2";
    public static final String TYPE_VOICE = "3";
    public static final String TYPE_FILE = "4";
    public static final String TYPE_LOCATION = "5";
    public static final String TYPE_VIDEO = "7";
    public static final String TYPE_ENTITY = "8";
    public static final String TYPE_SHAKE = "9";
    public static final String TYPE_NOTICE = "19";
    public static final String TYPE_SHARE = "20";
    public static final String TYPE_EXPRESSION = "21";
    public static final String TYPE_AUDIO_CALL = "22";
    public static final String TYPE_VIDEO_CALL = "23";
    public static final String TYPE_CHAT_RECORD = "24";
    public static final String TYPE_RICH_TEXT = "26";

    /** Reads the plain fields of a MsgObject (numbers, flags, texts, secret settings). */
    private static final Gson SCALARS = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // The check uses the declared type, so a field declared as Object that holds a
                    // String is still skipped; lists, files and other objects never reach the
                    // tree, which stays flat apart from the secret settings.
                    Class<?> type = f.getDeclaredClass();
                    return !(type.isPrimitive() || type == String.class
                            || Number.class.isAssignableFrom(type) || type == Boolean.class
                            || type == SecretConfigResult.SecretConfigData.class);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    // No class is excluded as a whole; filtering happens per field only.
                    return false;
                }
            })
            .create();

    private MessageCreator() {
    }

    /**
     * The holder is initialized by the JVM on the first getInstance call, so the single instance
     * is created once and only when first asked for.
     */
    private static class SingletonHolder {
        private static final MessageCreator sInstance = new MessageCreator();
    }

    public static MessageCreator getInstance() {
        return SingletonHolder.sInstance;
    }

    /** A fresh client message id from the engine, or a random one when the engine is absent. */
    public static String newCliMsgId() {
        try {
            // Any Throwable from the native call, such as a missing native library, falls through
            // to the random id below, and so does an empty id.
            String id = NativeClient.getInstance().GetCliMsgId();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        } catch (Throwable ignored) {
        }
        // A random UUID with its four dashes removed, which leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Builds the message. cliMsgId may be empty, a new id is then drawn. The message starts in
     * the Init state (not yet sent).
     */
    public Message createMsg(String cliMsgId, ChatTarget target, MsgObject object) {
        // Gson leaves out null fields by default, so has(key) below means the field was set or is
        // a primitive, which is always written.
        JsonObject source = SCALARS.toJsonTree(object).getAsJsonObject();
        int msgType = object.getMsgType();

        // data is the single section most kinds produce; dt is the body's section list, which only
        // rich text with ranges fills directly.
        JsonObject data = new JsonObject();
        JsonArray dt = new JsonArray();
        String type;
        switch (msgType) {
            case MsgObject.TYPE_IMAGE:
                type = TYPE_IMAGE;
                data.add("img", image(source, object.getFileId()));
                break;
            // Expressions use the same img shape as images; only the type code differs.
            case MsgObject.TYPE_EXPRESSION:
                type = TYPE_EXPRESSION;
                data.add("img", image(source, object.getFileId()));
                break;
            // Voice goes under the "video" key, with the same id, src and duration shape as the
            // video kind's "media".
            case MsgObject.TYPE_VOICE:
                type = TYPE_VOICE;
                data.add("video", media(source, object.getFileId()));
                break;
            case MsgObject.TYPE_VIDEO:
                type = TYPE_VIDEO;
                data.add("media", media(source, object.getFileId()));
                break;
            case MsgObject.TYPE_FILE: {
                type = TYPE_FILE;
                JsonObject file = new JsonObject();
                // A null file id becomes empty and serves as both id and src.
                String fileId = object.getFileId() == null ? "" : object.getFileId();
                file.addProperty("id", fileId);
                file.addProperty("src", fileId);
                String name = object.getFileName();
                File local = object.getFile();
                // With no given name, the local file's name is used, for example report.pdf from
                // /sdcard/report.pdf.
                if (TextUtils.isEmpty(name) && local != null) {
                    name = local.getName();
                }
                file.addProperty("nm", name == null ? "" : name);
                // The size comes from the object's size field when it is in the tree, otherwise
                // from the local file's length, otherwise 0, and is always written as a string.
                file.addProperty("s", String.valueOf(source.has("size") ? source.get("size").getAsLong()
                        : (local != null ? local.length() : 0)));
                data.add("file", file);
                break;
            }
            case MsgObject.TYPE_LOCATION: {
                type = TYPE_LOCATION;
                JsonObject txt = new JsonObject();
                // string() gives an empty text for an absent or null field, so each key here is
                // always present.
                txt.addProperty("v", string(source, "locationName"));
                // The address and coordinates go with the name, as the location bubble reads them.
                JsonObject kvs = new JsonObject();
                kvs.addProperty("addr", string(source, "addr"));
                kvs.addProperty("lat", string(source, "latitude"));
                kvs.addProperty("lng", string(source, "longitude"));
                txt.add("kvs", kvs);
                data.add("txt", txt);
                break;
            }
            case MsgObject.TYPE_ENTITY: {
                type = TYPE_ENTITY;
                JsonObject entity = new JsonObject();
                entity.addProperty("nm", object.getEntityName() == null ? "" : object.getEntityName());
                data.add("entity", entity);
                break;
            }
            // Shake carries no data, so its dt ends up as an empty array.
            case MsgObject.TYPE_SHAKE:
                type = TYPE_SHAKE;
                break;
            case MsgObject.TYPE_NOTICE:
                type = TYPE_NOTICE;
                // Notice text is sent without mentions.
                data.add("txt", text(string(source, "content"), null));
                break;
            case MsgObject.TYPE_SHARE: {
                type = TYPE_SHARE;
                // The card: the shared user (share_type 1) or group, in the text's key-values.
                JsonObject txt = new JsonObject();
                // string() returns "" for a missing field, so this comparison cannot throw; any
                // share_type other than "1", including an empty one, shows share_gname.
                txt.addProperty("v", string(source, "share_type").equals("1") ? string(source, "share_name")
                        : string(source, "share_gname"));
                JsonObject kvs = new JsonObject();
                // All six share keys are copied whichever kind is shared, empty when unset.
                for (String key : new String[]{"share_type", "share_cid", "share_uid", "share_name", "share_gid", "share_gname"}) {
                    kvs.addProperty(key, string(source, key));
                }
                txt.add("kvs", kvs);
                data.add("txt", txt);
                break;
            }
            case MsgObject.TYPE_AUDIO_CALL:
            case MsgObject.TYPE_VIDEO_CALL: {
                type = msgType == MsgObject.TYPE_AUDIO_CALL ? TYPE_AUDIO_CALL : TYPE_VIDEO_CALL;
                JsonObject media = new JsonObject();
                // The duration is divided by 1000 with truncation, so 65400 becomes "65"; it is 0
                // when absent.
                media.addProperty("d", String.valueOf(source.has("duration") ? source.get("duration").getAsLong() / 1000L : 0));
                // avCallMsgType is written into v as a string, 0 when absent.
                media.addProperty("v", String.valueOf(source.has("avCallMsgType") ? source.get("avCallMsgType").getAsInt() : 0));
                data.add("media", media);
                break;
            }
            case MsgObject.TYPE_CHAT_RECORD:
                type = TYPE_CHAT_RECORD;
                // Chat record content is sent as plain text without mentions.
                data.add("txt", text(object.getContent(), null));
                break;
            case MsgObject.TYPE_RICH_TEXT:
                type = TYPE_RICH_TEXT;
                // With ranges, the sections go straight into dt and data stays empty; without
                // them, the content is sent like a text message but with type 26.
                if (object.getRichTxts() != null && !object.getRichTxts().isEmpty()) {
                    richSections(dt, object.getRichTxts(), object.getAtTargetList());
                } else {
                    data.add("txt", text(object.getContent(), object.getAtTargetList()));
                }
                break;
            case MsgObject.TYPE_TEXT:
            // Any kind not listed above is sent as plain text with its mentions.
            default:
                type = TYPE_TEXT;
                data.add("txt", text(object.getContent(), object.getAtTargetList()));
                break;
        }

        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        // The sender fields are read from the stored login at call time.
        body.addProperty("scid", SharedPreferencesUtil.getLoginCid());
        body.addProperty("suid", SharedPreferencesUtil.getLoginUid());
        body.addProperty("sname", SharedPreferencesUtil.getLoginName());
        // burn is read from the scalar tree, so it counts only when the object has a boolean field
        // of that name set to true; des "1" then flags the body.
        boolean burn = source.has("burn") && source.get("burn").getAsBoolean();
        if (burn) {
            body.addProperty("des", "1");
        }
        if (object.getRmsg() != null) {
            // The referenced message is serialized whole through the shared Gson.
            body.add("rmsg", GsonUtil.getGson().toJsonTree(object.getRmsg()));
        }
        JsonObject ext = new JsonObject();
        if (!TextUtils.isEmpty(object.getSourceStr())) {
            ext.addProperty(IMUtils.EXT_SOURCE, object.getSourceStr());
        }
        if (source.has("cooperate") && source.get("cooperate").getAsBoolean()) {
            ext.addProperty(IMUtils.EXT_COOPERATE, 1);
        }
        if (source.has("secretConfigData") && source.get("secretConfigData").isJsonObject()) {
            ext.add(IMUtils.EXT_FILE_SECRET_CONFIG, source.get("secretConfigData"));
        }
        // ext goes into the body as a JSON string, not as an object, and only when at least one
        // entry was set; a cooperate message, for example, gets ext holding its key mapped to 1.
        if (ext.size() > 0) {
            body.addProperty("ext", ext.toString());
        }
        // An empty data object is not added, so shake, and rich text with ranges, send only what
        // dt already holds.
        if (data.size() > 0) {
            dt.add(data);
        }
        body.add("dt", dt);
        // The body is parsed into Msg, so only what Msg maps is kept; the same Msg is then stored
        // again as JSON by setMsg.
        Msg msg = GsonUtil.getObject(body.toString(), Msg.class);

        Message message = new Message();
        // A null or empty id draws a new one.
        message.setCli_msgid(TextUtils.isEmpty(cliMsgId) ? newCliMsgId() : cliMsgId);
        message.setFrom_cid(SharedPreferencesUtil.getLoginCid());
        message.setFrom_uid(SharedPreferencesUtil.getLoginUid());
        // Group and customer chats address the group; any other type addresses a single cid and
        // uid and leaves the group fields unset.
        if (target.getConversationType() == ConversationType.GROUP
                || target.getConversationType() == ConversationType.CUSTOMER) {
            message.setGroup_id(target.getGroupId());
            message.setGroupType(target.getGroupType());
        } else {
            message.setTo_cid(target.getCid());
            message.setTo_uid(target.getUid());
        }
        message.setSecret_token(target.getSecretToken());
        message.setKind(msgType);
        // The time is kept in whole seconds: 12345678 ms becomes 12345.
        message.setMsgtime(System.currentTimeMillis() / 1000L);
        message.setCli_msg_status(RetryChatMsgState.Init.state);
        message.setMsgO(msg);
        message.setMsg(GsonUtil.toJson(msg));
        // Example: a burn text has no file and is transformed now; a burn image with a local file
        // and no file id yet is returned as is.
        if (burn && (object.getFile() == null || !TextUtils.isEmpty(object.getFileId()))) {
            // nothing to upload: it goes out as the burn message at once (an upload turns it after)
            return new MessageMapper().transformBurnMessage(message);
        }
        return message;
    }

    private static String string(JsonObject source, String key) {
        // An absent field and a JSON null both give ""; a number gives its text, so 31.2 becomes
        // "31.2".
        return source.has(key) && !source.get(key).isJsonNull() ? source.get(key).getAsString() : "";
    }

    /**
     * w and h come from the width and height fields as strings, 0 when absent; the picture itself
     * is not read here.
     */
    private static JsonObject image(JsonObject source, String fileId) {
        JsonObject img = new JsonObject();
        img.addProperty("src", fileId == null ? "" : fileId);
        img.addProperty("w", String.valueOf(source.has("width") ? source.get("width").getAsInt() : 0));
        img.addProperty("h", String.valueOf(source.has("height") ? source.get("height").getAsInt() : 0));
        return img;
    }

    /**
     * id and src both hold the file id; d is the duration in whole seconds, 0 when absent.
     */
    private static JsonObject media(JsonObject source, String fileId) {
        JsonObject media = new JsonObject();
        media.addProperty("id", fileId == null ? "" : fileId);
        media.addProperty("src", fileId == null ? "" : fileId);
        media.addProperty("d", String.valueOf(source.has("duration") ? source.get("duration").getAsLong() / 1000L : 0));
        return media;
    }

    /**
     * The sections of a rich text message in order: a text range becomes a "txt" (with its attributes and
     * the mentions it holds), an image range an "img" of the uploaded file with the local picture's size.
     */
    private static void richSections(JsonArray dt, List<FullRichTxt> ranges, List<AtTarget> atTargets) {
        // A range with an image wins over its text; a null range, or one with neither, leaves an
        // empty section, which is dropped below.
        for (FullRichTxt range : ranges) {
            JsonObject section = new JsonObject();
            if (range != null && range.rImg != null) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // Only the header is read, so the picture is not loaded into memory; on failure
                // the sizes come back as -1 and are clamped to 0 below.
                bounds.inJustDecodeBounds = true;
                if (range.rImg.getPath() != null) {
                    BitmapFactory.decodeFile(range.rImg.getPath(), bounds);
                }
                JsonObject img = new JsonObject();
                img.addProperty("src", range.rImg.getMediaid() == null ? "" : range.rImg.getMediaid());
                img.addProperty("w", String.valueOf(Math.max(bounds.outWidth, 0)));
                img.addProperty("h", String.valueOf(Math.max(bounds.outHeight, 0)));
                section.add("img", img);
            } else if (range != null && range.rTxt != null && range.rTxt.getTxt() != null) {
                List<AtTarget> mentioned = new ArrayList<>();
                // Only mentions whose "@name" occurs in this range's text go with it: "hi @Ann"
                // with Ann and Bob attached keeps only Ann, and one target can appear in several
                // ranges.
                for (AtTarget at : atTargets == null ? new ArrayList<AtTarget>() : atTargets) {
                    if (at != null && !TextUtils.isEmpty(at.name) && range.rTxt.getTxt().contains("@" + at.name)) {
                        mentioned.add(at);
                    }
                }
                JsonObject txt = text(range.rTxt.getTxt(), mentioned);
                if (range.rTxt.getAttri() != null) {
                    // The range's attributes are serialized whole under attr.
                    txt.add("attr", GsonUtil.getGson().toJsonTree(range.rTxt.getAttri()));
                }
                section.add("txt", txt);
            }
            if (section.size() > 0) {
                dt.add(section);
            }
        }
    }

    /** Text with its @-mentions as "aus" entries (t: type, id, cid, nm). */
    private static JsonObject text(String content, List<AtTarget> atTargets) {
        JsonObject txt = new JsonObject();
        txt.addProperty("v", content == null ? "" : content);
        // A null or empty list adds no aus key at all.
        if (atTargets != null && !atTargets.isEmpty()) {
            JsonArray aus = new JsonArray();
            for (AtTarget at : atTargets) {
                JsonObject au = new JsonObject();
                // The type is lower-cased with a fixed locale so its letters don't shift with the
                // device language, so "ABC" becomes "abc"; null becomes empty.
                au.addProperty("t", at.type == null ? "" : at.type.toLowerCase(Locale.ENGLISH));
                au.addProperty("id", at.id);
                au.addProperty("cid", at.cid);
                au.addProperty("nm", at.name);
                aus.add(au);
            }
            txt.add("aus", aus);
        }
        return txt;
    }
}
