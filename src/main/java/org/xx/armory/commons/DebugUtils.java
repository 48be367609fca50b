package org.xx.armory.commons;

import org.apache.commons.lang3.CharUtils;

/**
 * 错误日志相关工具.
 *
 */
public class DebugUtils {

    private DebugUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * 比较两个字符串是否一致, 返回不一致的地方, 以及当前字符串字符.
     *
     * @param s1
     *     字符串1.
     * @param s2
     *     字符串2.
     * @return
     *     比较结果.
     */
    public static StringComparisonResult compareString(String s1, String s2) {
        if (s1 == null) {
            // Null is treated as empty, so null and "" compare equal.
            s1 = "";
        }
        if (s2 == null) {
            s2 = "";
        }
        int len1 = s1.length();
        int len2 = s2.length();
        // The loop runs to the longer length. At the first index past the shorter string, that
        // side is null: "ab" against "abc" reports index 2 with null and 'c'.
        for (int i = 0; i < len1 || i < len2; i++) {
            Character ch1 = (i < len1) ? s1.charAt(i) : null;
            Character ch2 = (i < len2) ? s2.charAt(i) : null;
            if (ch1 == null && ch2 == null) {
                continue;   // End...
            } else if (ch1 == null || ch2 == null || ch1.charValue() != ch2.charValue()) {
                return StringComparisonResult.of(i, ch1, ch2);
            }
        } // end-for(i++)...
        // Reached only when both strings have the same length and the same chars.
        return StringComparisonResult.NONE;
    }

    /**
     * 输出排查需要的字符串内容.
     *
     * @param s
     *     输入的字符串.
     * @return
     *     可能的格式为: [size=5,abcde] 首先以 size 表示字符串的长度, 就算是过长, 首先也显示其真实长度, 后面可以显示 3
     *     样内容: <br/>
     *     1. 如果 s 为 null. 此时输出 <code>[null]</code>. <br/>
     *     2. 如果 s 为 empty, 此时输出 <code>[size=0,]</code>. <br/>
     *     3. 如果 s 为非空字符串, 此时显示其具体内容, 具体情况为:<br/>
     *     3.1. 该字符串长度大于 10 时, 只取其前 10 个字符.<br/>
     *     3.2. 如果字符为标准的 0x20-0x7E ASCII 码可打印字符, 则直接返回字符.<br/>
     *     3.3. 如果字符为非 ASCII 可打印字符, 则返回其 Unicode 转义形式.<br/>
     *     3.4. 如果字符串长度大于 10, 则追加省略号.<br/>
     */
    public static String dumpString(String s) {
        final int MAX_LEN = 10;

        if (s == null) {
            return "[null]";
        }

        if (s.isEmpty()) {
            return "[size=0,]";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length() && i < MAX_LEN; i++) {
            char ch = s.charAt(i);
            // Each char is escaped on its own, so a surrogate pair appears as two escapes.
            sb.append(CharUtils.isAsciiPrintable(ch) ? ch : CharUtils.unicodeEscaped(ch));
        }

        // size is the full length even when only the first 10 chars are shown.
        return "[size=" + s.length() + "," + sb.toString() + (s.length() > MAX_LEN ? "...]" : "]");
    }

}
