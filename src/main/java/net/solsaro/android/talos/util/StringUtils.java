/*
 * Joins strings with the separator between items, e.g. a, b, c with ", " gives "a, b, c"; null or
 * empty input gives "", and null items or a null separator are appended as "null".
 */
package net.solsaro.android.talos.util;

import java.util.Collection;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 用分隔符连接字符串集合，空集合返回""
     */
    public static String join(Collection<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        if (list == null)
            return "";
        boolean first = true;
        for (String item : list) {
            if (!first)
                sb.append(separator);
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }
}
