package com.zennevio.jsfountain.utils;

import com.zennevio.jsfountain.file.TempFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * H5入参的类型转换。桥接传来的数字可能是Double，字符串也可能是数字或布尔文本。
 * 除toJsonObject外都不抛受检异常，无法转换时返回null或默认值。
 */
public class ConvertUtil {

    /**
     * 数字或"true"/"false"文本（忽略大小写）转为boolean，数字非0为true；null或无法转换时返回def。
     */
    public static boolean toBoolean(Object obj, boolean def) {
        if (obj instanceof Boolean) return (Boolean) obj;
        // Any nonzero number counts as true, so 0.5 is true and 0.0 and -0.0 are false; NaN is
        // also true because NaN != 0.
        if (obj instanceof Number) return ((Number) obj).doubleValue() != 0;
        if (obj instanceof String) {
            String str = ((String) obj).trim();
            if ("true".equalsIgnoreCase(str)) return true;
            if ("false".equalsIgnoreCase(str)) return false;
            // Numeric text follows the same rule as numbers: "1" and "2.5" give true, "0" gives
            // false, and "abc" falls through to def.
            Double d = toDouble(str);
            if (d != null) return d != 0;
        }
        return def;
    }

    /**
     * 数字或数字文本转为Double；null、JSONObject.NULL、NaN或无法转换时返回null。
     */
    public static Double toDouble(Object obj) {
        Double d = null;
        if (obj instanceof Number) {
            d = ((Number) obj).doubleValue();
        } else if (obj instanceof String) {
            try {
                d = Double.parseDouble(((String) obj).trim());
            } catch (NumberFormatException ignored) {}
        }
        // NaN is rejected here, but infinities are kept, so the callers that need a finite value
        // test isInfinite themselves.
        if (d == null || d.isNaN()) return null;
        return d;
    }

    /**
     * 数字或数字文本转为Integer，小数截去小数部分（1.0 → 1）；null或无法转换时返回null。
     */
    public static Integer toInt(Object obj) {
        // An Integer is returned unchanged, and plain integer text is parsed exactly before the
        // decimal path is tried, so "42" never goes through a double.
        if (obj instanceof Integer) return (Integer) obj;
        if (obj instanceof String) {
            try {
                return Integer.parseInt(((String) obj).trim());
            } catch (NumberFormatException ignored) {}
        }
        // Text such as "3.9" fails parseInt and arrives here as 3.9, and intValue then truncates
        // it to 3; a value beyond the int range saturates to Integer.MAX_VALUE or MIN_VALUE under
        // Java's narrowing rules.
        Double d = toDouble(obj);
        if (d == null || d.isInfinite()) return null;
        return d.intValue();
    }

    /**
     * Gives def whenever toInt(obj) returns null, which covers null, unparseable text, NaN and
     * infinities.
     */
    public static int toInt(Object obj, int def) {
        Integer value = toInt(obj);
        return value == null ? def : value;
    }

    /**
     * 同toInt，缺失或无法转换时返回def。
     */
    public static long toLong(Object obj, long def) {
        // Integral boxes are widened directly, so a Long is never routed through a double, which
        // cannot hold every long exactly above 2^53.
        if (obj instanceof Long || obj instanceof Integer
                || obj instanceof Short || obj instanceof Byte) {
            return ((Number) obj).longValue();
        }
        if (obj instanceof String) {
            try {
                // Text such as "13800000000" parses exactly here; text with a fraction such as
                // "1.5" falls through and is truncated to 1.
                return Long.parseLong(((String) obj).trim());
            } catch (NumberFormatException ignored) {}
        }
        Double d = toDouble(obj);
        if (d == null || d.isInfinite()) return def;
        return d.longValue();
    }

    /**
     * TempFile转为JSONObject，键为path、fileName、size、base64，值为null的键不输出。
     *
     * @return 入参为null时返回null
     */
    public static JSONObject toJsonObject(TempFile tempFile) throws JSONException {
        if (tempFile == null) return null;
        JSONObject jsonObject = new JSONObject();
        if (tempFile.getPath() != null) jsonObject.put("path", tempFile.getPath());
        if (tempFile.getFileName() != null) jsonObject.put("fileName", tempFile.getFileName());
        // size is written without a null check, unlike the other three keys.
        jsonObject.put("size", tempFile.getSize());
        if (tempFile.getBase64() != null) jsonObject.put("base64", tempFile.getBase64());
        return jsonObject;
    }

    /**
     * 转为文本：null和JSONObject.NULL返回null，字符串原样返回（不trim），
     * 整数值的小数不带".0"（13800000000.0 → "13800000000"），Map/List转为JSON文本。
     */
    public static String toString(Object obj) {
        // JSONObject.NULL counts as null, so a JSON null reaches callers as Java null rather than
        // the text "null".
        if (obj == null || obj == JSONObject.NULL) return null;
        if (obj instanceof String) return (String) obj;
        if (obj instanceof Double || obj instanceof Float) {
            double d = ((Number) obj).doubleValue();
            // NaN and infinities go straight to their Java text, for example "NaN" or "Infinity",
            // because neither rint nor BigDecimal can take them.
            if (Double.isNaN(d) || Double.isInfinite(d)) return String.valueOf(d);
            // 13800000000.0 equals its rint and is below 9.0E15, so the cast gives "13800000000".
            // The bound stays under 2^53, where every integer is an exact double and the long cast
            // is exact.
            if (d == Math.rint(d) && Math.abs(d) < 9.0E15) return String.valueOf((long) d);
            // Float goes through its own text so that 0.1f stays "0.1".
            BigDecimal decimal = obj instanceof Float
                    ? new BigDecimal(obj.toString()) : BigDecimal.valueOf(d);
            // Taking the plain string of a zero-stripped BigDecimal avoids exponent notation, so
            // 1.0E-7 becomes "0.0000001" and 2.50 becomes "2.5".
            return decimal.stripTrailingZeros().toPlainString();
        }
        if (obj instanceof BigDecimal) return ((BigDecimal) obj).toPlainString();
        try {
            // If building the JSON throws, the trace is printed and the code falls through to
            // String.valueOf below.
            if (obj instanceof Map) return new JSONObject((Map<?, ?>) obj).toString();
            if (obj instanceof Collection) return new JSONArray((Collection<?>) obj).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Integers, Longs, Booleans and other types end up here and use their own toString.
        return String.valueOf(obj);
    }

    /**
     * 同toString，结果为null时返回def。
     */
    public static String toString(Object obj, String def) {
        String str = toString(obj);
        return str == null ? def : str;
    }

    /**
     * 把H5传来的Map（如header、formData）转为Map&lt;String, String&gt;，
     * 值经toString转换，键或值为null的项被丢弃；入参为null时返回空Map。
     */
    public static Map<String, String> toStringMap(Map<String, Object> map) {
        // The result is a new HashMap, so iteration order does not follow the source map.
        Map<String, String> result = new HashMap<>();
        if (map == null) return result;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String value = toString(entry.getValue());
            // Entries are skipped rather than mapped to "null", so a null value or a
            // JSONObject.NULL value makes its key vanish from the result.
            if (entry.getKey() != null && value != null) {
                result.put(entry.getKey(), value);
            }
        }
        return result;
    }
}
