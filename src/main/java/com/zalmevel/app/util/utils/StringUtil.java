/*
 * Groups unrelated string helpers. They cover Content-Disposition file-name parsing, ISO-8859-1
 * conversion between bytes and strings, tolerant JSON parsing, blank checks, random ids, dates,
 * file-to-Base64 encoding, comma joining, weekday names, optional HTML unescaping and clipboard
 * copy. Most helpers catch their own exceptions and return null, an empty string or an empty
 * object, so callers must check the result instead of expecting an exception. isEmpty's idea of
 * blank is shared with getCommasSparated and with PushUtils.
 */
package com.zalmevel.app.util.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Base64;

import com.blankj.utilcode.util.AppUtils;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
    /**
     * 从Content-Disposition中解析文件名
     *
     * @param content
     * @return
     */
    public static String gerFileNameFromContentDisposition(String content) {
        // Splits the header on ';' and scans the parts left to right. A plain filename= value
        // stops the loop; it is then unquoted and decoded with the one-argument URLDecoder.decode.
        // A filename*= value is decoded with its own charset, unquoted and returned at once.
        // Example: attachment; filename="a%20b.txt" gives a b.txt. A null content throws.
        String fileName = "";
        String[] split = content.split(";");
        for (int i = 0; i < split.length; i++) {
            String s1 = split[i];
            if (s1.contains("filename=")) {
                String[] split1 = s1.split("filename=");
                if (split1.length > 1) {
                    fileName = split1[1];
                    break;
                }
            } else if (s1.contains("filename*=")) {
                String[] regex = s1.split("filename\\*=");
                if(regex.length > 1){
                    // The text before '' is used as the charset name. If that charset is
                    // unsupported, decoding fails and the still-encoded name is returned. A part
                    // with no '' is skipped and the scan continues.
                    String[] content1 = regex[1].split("''");
                    if (content1.length > 1){
                        String enCode = content1[0];
                        String str = content1[1];
                        try {
                            str = URLDecoder.decode(str,enCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (str.startsWith("\"") && str.endsWith("\"")){
                            str = str.substring(1,str.length() - 1);
                        }
                        return str;
                    }
                }
            }
        }
        if (fileName.startsWith("\"") && fileName.endsWith("\"")){
            fileName = fileName.substring(1,fileName.length() - 1 );
        }
        try {
            fileName = URLDecoder.decode(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Copies the ISO-8859-1 encoding of content into a byte array, one byte per char. Chars above
     * U+00FF become '?'. byteArrayToHexString reverses this for bytes that came from here.
     */
    public static byte[] hexStringToByteArray(String content) {
        byte[] bytes = null;
        try {
            ByteArrayInputStream inStream = new ByteArrayInputStream(content.getBytes("ISO-8859-1"));
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len = 0;
            while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
                outStream.write(buffer, 0, len);
            }
            bytes = outStream.toByteArray();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            bytes = null;
        }

        return bytes;
    }

    /**
     * 字符转为为字节
     *
     * @param c
     * @return
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 字节数组按ISO-8859-1转为字符串
     *
     * @param buffer
     * @return
     */
    public static String byteArrayToHexString(byte[] buffer) {
        // Decodes buffer through InputStreamTOString, so each byte maps to the char of the same
        // value. A null buffer throws inside the try and gives null.
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
            return InputStreamTOString(byteArrayInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads to end of stream in 4096-byte chunks and decodes everything as ISO-8859-1. The stream
     * is not closed here, so the caller must close it.
     */
    public static String InputStreamTOString(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = 0;
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            outStream.write(buffer, 0, len);
        }

        return new String(outStream.toByteArray(), "ISO-8859-1");
    }


    /**
     * string 转 Json数组
     *
     * @param str
     * @return
     */
    public static JSONArray string2JsonArray(String str) {
        // Returns null instead of throwing when str is null or is not a JSON array.
        JSONArray jsonObj = null;
        try {
            jsonObj = new JSONArray(str);

        } catch (Exception e) {
        }
        return jsonObj;
    }

    /**
     * string 转 Json对象
     *
     * @param str
     * @return
     */
    public static JSONObject String2Json(String str) {
        // Returns null for null or malformed input, so callers must check before using the object.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(str);

        } catch (Exception e) {
        }
        return jsonObj;
    }

    /**
     * Returns an empty string when the key is absent. It also returns one when optString gives
     * "null", which covers both a JSON null and the literal text "null". A null jsonObject is
     * caught and also gives an empty string.
     */
    public static String getDataFromJson(JSONObject jsonObject, String key) {
        String result = "";
        try {
            if (jsonObject.has(key)) {
                result = jsonObject.optString(key);
                if ("null".equals(result)) {
                    result = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts from a new empty object, so a missing key or a non-object value returns an empty
     * JSONObject, not null. A null jsonObject throws NullPointerException, which the JSONException
     * catch does not handle.
     */
    public static JSONObject getJSONFromJson(JSONObject jsonObject, String key) {
        JSONObject result = new JSONObject();
        try {
            result = jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes every character that is not a digit 0 to 9. Example: "a1-2 3" becomes "123".
     */
    public static String getFilterNum(String str) {
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(str);
        System.out.println(m.matches() + "---");
        return m.replaceAll("").trim();
    }


    public static String getUid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 是否为空字符串，空字符串能过为空格
     * @param input
     * @return
     */
    public static boolean isEmpty(String input) {
        // Only space, tab, carriage return and newline count as blank. Other characters, such as a
        // form feed, make the string non-empty. Example: " \t\n" is empty, but " x " is not.
        if (input == null || "".equals(input))
            return true;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }
    /**
     * 判断字符串是否不为空
     * @param input
     * @return
     */
    public static boolean isNotEmpty(String input) {
        return !isEmpty(input);
    }

    /**
     * 获取UUID字符串
     * @return
     */
    public static String getUUID() {
        // Gives 32 hex characters: a random UUID without its four hyphens.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 获取当前时间(字符型)
     * @param FORMATER_STR  （例如：yyyy-MM-dd HH:mm:ss）
     * @return
     */
    public static String getCurrentDateString(String FORMATER_STR) {
        // Builds a new formatter on every call instead of sharing one, using the default locale
        // and time zone. An invalid pattern throws IllegalArgumentException.
        SimpleDateFormat FORMATER = new SimpleDateFormat(FORMATER_STR);
        return FORMATER.format(new Date());
    }


    /**
     * Sizes the array from File.length, fills it with one read call and encodes it without line
     * breaks. Any exception returns an empty string.
     */
    public static  String encodeBase64FileToString(String filepath){
        String base64File = "";

        FileInputStream imageInFile = null;
        try {
            File file = new File(filepath);
            imageInFile = new FileInputStream(file);
            byte fileData[] = new byte[(int)file.length()];
            imageInFile.read(fileData);
            base64File = Base64.encodeToString(fileData, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(imageInFile != null){
                try {
                    imageInFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return base64File;
    }

    /***
     * 字符串用逗号分割拼接字符串
     */
    public static String getCommasSparated(List<String> list){
        // Skips entries that isEmpty treats as blank and puts commas only between kept items.
        // Example: ["a", " ", "b"] gives "a,b". A null or empty list gives an empty string.
        try {
            if (list !=null && list.size() != 0) {
                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < list.size(); i++) {
                    if (StringUtil.isNotEmpty(list.get(i))) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(list.get(i));
                    }
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 根据type值不同，类型返回格式不同
     * @param context
     * @param calendar
     * @param type
     * @return
     */
    public static String getWeekString(Context context,Calendar calendar, int type) {
        // Handles only type 0; any other type returns an empty string. DAY_OF_WEEK runs from 1 for
        // Sunday to 7 for Saturday, and each case picks one string resource.
        String week = "";
        int dayweek = calendar.get(Calendar.DAY_OF_WEEK);
        if (type == 0) {
            switch (dayweek) {
                case 1:
                    week = context.getString(R.string.xing_qi_tian);
                    break;
                case 2:
                    week = context.getString(R.string.xing_qi_yi);
                    break;
                case 3:
                    week = context.getString(R.string.xing_qi_er);
                    break;
                case 4:
                    week = context.getString(R.string.xing_qi_san);
                    break;
                case 5:
                    week = context.getString(R.string.xing_qi_si);
                    break;
                case 6:
                    week = context.getString(R.string.xing_qi_wu);
                    break;
                case 7:
                    week = context.getString(R.string.xing_qi_liu);
                    break;
                default:
                    break;
            }
        }
        return week;
    }

    public static String unescapeHtml4(String content){
        // Unescapes only when the Constants flag is on or the running package name matches the
        // literal. Otherwise content is returned unchanged.
        if(Constants.IS_OPEN_UNESCAPE_ENABLE || "com.zalmevel.teems".equals(AppUtils.getAppPackageName())){
            return StringEscapeUtils.unescapeHtml4(content);
        }else{
            return content;
        }
    }

    public static boolean copyToClipboard(Context context,String text){
        try{
            // Returns false when the clipboard service is missing or any exception occurs. The
            // "label" argument is the clip's description, not its content.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", text);
            if(clipboard!=null){
                clipboard.setPrimaryClip(clip);
                return true;
            }
            return false;
        }catch (Exception e){
            return false;
        }

    }
}
