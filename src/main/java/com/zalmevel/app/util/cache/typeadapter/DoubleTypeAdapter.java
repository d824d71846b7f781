/*
 * Gson TypeAdapter that reads Double fields leniently: JSON null, booleans, strings it cannot
 * parse, objects, arrays and any exception while reading all yield 0.0 instead of failing the
 * whole parse. On write, null is turned into 0.0 and emitted either as a JSON number or, when
 * isToString was passed to the constructor, as a JSON string. Both directions log or print errors
 * instead of passing them to Gson.
 */
package com.zalmevel.app.util.cache.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zalmevel.app.util.log.AppLog;

import java.io.IOException;

/**
 * Double 类型的数据如果传进来 null 或者 空字符串 但是又不是null，那么就会出现问题
 * 自定义转换类，脏数据出错，统一返回默认值 0.0
 * 如果有需要特殊赋值的，再单独处理
 */
public class DoubleTypeAdapter extends TypeAdapter<Double> {

    /**
     * Set once per instance and only consulted by write; read accepts numeric and string tokens
     * either way.
     */
    private boolean isToString;

    public DoubleTypeAdapter(boolean isToString) {
        this.isToString = isToString;
    }

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        try {
            // Null is written as 0.0, so a round trip turns a missing value into zero.
            if (value == null) {
                value = 0.0;
            }

            if (isToString) {
                // {"count":1}  -> {"count":"1"}
                out.value(String.valueOf(value));
            } else {
                // {"count":1}  -> {"count":1}
                out.value(value);
            }

        } catch (Exception exception) {
            // Writer errors are printed and swallowed, so Gson does not see this write fail.
            exception.printStackTrace();
        }
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull(); // 避免报错
                AppLog.e("TypeAdapter", "null is not a number");
                return 0.0;
            }

            // 如果是 Boolean 型的, 该字段是要求 Number 类型的
            if (in.peek() == JsonToken.BOOLEAN) {
                boolean value = in.nextBoolean();
                AppLog.e("TypeAdapter", value + " is not a number");
                return 0.0;
            }

            // 如果是 String 类型的，不能直接进行转化
            if (in.peek() == JsonToken.STRING) {
                String stringValue = in.nextString();
                // A string this check rejects is logged and becomes 0.0; if parseDouble still
                // throws, the NumberFormatException catch below also ends at 0.0.
                if (NumberUtils.isFloatOrDouble(stringValue)) {
                    return Double.parseDouble(stringValue);
                } else {
                    AppLog.e("TypeAdapter", stringValue + " is not a number");
                    return 0.0;
                }
            }

            // Objects and arrays are skipped whole and become 0.0; the remaining numeric tokens
            // are read here.
            if (in.peek() == JsonToken.BEGIN_OBJECT || in.peek() == JsonToken.BEGIN_ARRAY) {
                in.skipValue();
                AppLog.e("TypeAdapter", "object or array is not a number");
                return 0.0;
            }
            // Reached for a NUMBER token, e.g. 3 is read as 3.0; any other remaining token makes
            // nextDouble throw, which is caught below.
            Double value = in.nextDouble();
            return value == null ? 0.0 : value;

        } catch (NumberFormatException exception) {
            AppLog.e("TypeAdapter", exception.getMessage(), exception);
        } catch (Exception exception) {
            AppLog.e("TypeAdapter", exception.getMessage(), exception);
        }
        // Shared fallback for both catch blocks, so malformed input ends here as 0.0 instead of
        // aborting deserialization.
        return 0.0;
    }
}
