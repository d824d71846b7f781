/*
 * Float counterpart of the lenient Gson number adapter: JSON null, booleans, strings it cannot
 * parse, objects, arrays and any exception while reading all become 0F instead of aborting
 * deserialization. A numeric token is read as its literal text and converted with Float.valueOf.
 * On write, null becomes 0F and isToString chooses between a JSON string and a JSON number.
 */
package com.zalmevel.app.util.cache.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zalmevel.app.util.log.AppLog;

import java.io.IOException;

/**
 * Float 类型的数据如果传进来 null 或者 空字符串 但是又不是null，那么就会出现问题
 * 自定义转换类，脏数据出错，统一返回默认值 0.0
 * 如果有需要特殊赋值的，再单独处理
 */
public class FloatTypeAdapter extends TypeAdapter<Float> {

    private boolean isToString;

    public FloatTypeAdapter(boolean isToString) {
        this.isToString = isToString;
    }

    @Override
    public void write(JsonWriter out, Float value) throws IOException {
        try {
            if (value == null) {
                value = 0F;
            }

            if (isToString) {
                // {"count":1}  -> {"count":"1"}
                out.value(String.valueOf(value));
            } else {
                // {"count":1}  -> {"count":1}
                out.value(value);
            }

        } catch (Exception exception) {
            // Printed and swallowed, so Gson does not see this write fail.
            exception.printStackTrace();
        }
    }

    @Override
    public Float read(JsonReader in) throws IOException {
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull(); // 避免报错
                AppLog.e("TypeAdapter", "null is not a number");
                return 0F;
            }

            // 如果是 Boolean 型的, 该字段是要求 Number 类型的
            if (in.peek() == JsonToken.BOOLEAN) {
                boolean value = in.nextBoolean();
                AppLog.e("TypeAdapter", value + " is not a number");
                return 0F;
            }

            // 如果是 String 类型的，不能直接进行转化
            if (in.peek() == JsonToken.STRING) {
                String stringValue = in.nextString();
                if (NumberUtils.isFloatOrDouble(stringValue)) {
                    return Float.parseFloat(stringValue);
                } else {
                    AppLog.e("TypeAdapter", stringValue + " is not a number");
                    return 0F;
                }
            }

            // 如果是对象或数组，整体跳过
            if (in.peek() == JsonToken.BEGIN_OBJECT || in.peek() == JsonToken.BEGIN_ARRAY) {
                // skipValue consumes the whole nested value, keeping the reader aligned on the
                // next field.
                in.skipValue();
                AppLog.e("TypeAdapter", "object or array is not a number");
                return 0F;
            }

            // Takes the NUMBER token's source text, e.g. 3.25 gives "3.25" and then 3.25F; a value
            // beyond float range such as 1e40 becomes Infinity without throwing.
            return Float.valueOf(in.nextString());

        } catch (Exception exception) {
            // One catch covers parse and reader errors alike, logged with a fixed message before
            // falling through to 0F.
            AppLog.e("TypeAdapter", "Not a number", exception);
        }
        return 0F;
    }
}
