package com.zalmevel.app.util.cache.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zalmevel.app.util.log.AppLog;

import java.io.IOException;

/**
 * Long 类型的数据如果传进来 null 或者 空字符串 但是又不是null，那么就会出现问题
 * 自定义转换类，脏数据出错，统一返回默认值 0
 * 如果有需要特殊赋值的，再单独处理
 */
public class LongTypeAdapter extends TypeAdapter<Long> {

    private boolean isToString;

    public LongTypeAdapter(boolean isToString) {
        this.isToString = isToString;
    }

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        try {
            // A null value is written as 0 rather than JSON null.
            if (value == null) {
                value = 0L;
            }

            if (isToString) {
                // {"count":1}  -> {"count":"1"}
                out.value(String.valueOf(value));
            } else {
                // {"count":1}  -> {"count":1}
                out.value(value);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        try {
            // Every branch consumes its token before returning, keeping the reader in step.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull(); // 避免报错
                AppLog.e("TypeAdapter", "null is not a number");
                return 0L;
            }

            // 如果是 Boolean 型的, 该字段是要求 Number 类型的
            if (in.peek() == JsonToken.BOOLEAN) {
                boolean value = in.nextBoolean();
                AppLog.e("TypeAdapter", value + " is not a number");
                return 0L;
            }

            // 如果是 String 类型的，不能直接进行转化
            if (in.peek() == JsonToken.STRING) {
                String stringValue = in.nextString();
                // Only integer strings pass, so "1.5" or "" gives 0 instead of a truncated value.
                if (NumberUtils.isIntOrLong(stringValue)) {
                    return Long.parseLong(stringValue);
                } else {
                    AppLog.e("TypeAdapter", stringValue + " is not a int number");
                    return 0L;
                }
            }

            // 如果是对象或数组，整体跳过
            if (in.peek() == JsonToken.BEGIN_OBJECT || in.peek() == JsonToken.BEGIN_ARRAY) {
                in.skipValue();
                AppLog.e("TypeAdapter", "object or array is not a number");
                return 0L;
            }

            // nextLong throws for a fractional number such as 1.5, and the catch turns that into
            // 0.
            return in.nextLong();

        } catch (Exception exception) {
            AppLog.e("TypeAdapter", "Not a number", exception);
        }
        return 0L;
    }
}
