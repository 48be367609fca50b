package org.xx.armory.http;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.xx.armory.commons.Validators;

/**
 * Extra support utils methods for {@link java.net.HttpURLConnection}.
 */
public final class HttpUtils {

    /**
     * {@link DateFormat} pattern for HTTP.
     */
    private static final String HTTP_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /**
     * Prefix of the charset parameter in <code>Content-Type</code>.
     */
    private static final String CHARSET_EQUALS = "charset=";

    /**
     * Hide util class default constructor.
     */
    private HttpUtils() {
        // Throwing also blocks instantiation through reflection.
        throw new UnsupportedOperationException();
    }

    /**
     * Private method for creating {@link DateFormat} for HTTP.
     * 
     * @return created {@link DateFormat}.
     */
    private static DateFormat getFormat() {
        // A new instance is built per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps day and month names in English, and GMT is the zone HTTP dates use. Example: epoch
        // 0 formats as "Thu, 01 Jan 1970 00:00:00 GMT".
        SimpleDateFormat ret = new SimpleDateFormat(HTTP_DATE_FORMAT, Locale.US);
        ret.setTimeZone(TimeZone.getTimeZone("GMT"));
        return ret;
    }

    /**
     * Parse the date string to {@link Date} object.
     * 
     * @param date the date string with
     *            <code>{@value HTTP_DATE_FORMAT}</code> format.
     * @return converted date object, or <code>null</code> if the date string is <code>null</code> or empty.
     * @throws ParseException when the specified date string with incorrect format.
     */
    public static Date parseHttpDate(final String date) throws ParseException {
        String trimmed = StringUtils.trimToEmpty(date);
        if (!trimmed.isEmpty()) {
            // DateFormat.parse(String) need not consume the whole string, so trailing text after a
            // valid date is ignored.
            return getFormat().parse(trimmed);
        }
        return null;
    }

    /**
     * Format the date specified to date string with
     * <code>{@value HTTP_DATE_FORMAT}</code> format.
     * 
     * @param date to be converted date.
     * @return converted date string, Never <code>null</code>.
     */
    public static String formatHttpDate(final Date date) {
        Validators.notNull(date, "date");
        return getFormat().format(date);
    }

    /**
     * Extract MIME-type and charset from <code>Content-Type</code>.
     * 
     * @param contentType the <code>Content-Type</code> header
     *            value with the following format:
     * 
     *            <pre>
     * MIME-type; charset=encoding
     *            </pre>
     * 
     *            .
     * @return one array object with two element which the first element is MIME-type, the second element is charset,
     *         Never <code>null</code>.
     */
    public static String[] parseContentType(final String contentType) {
        String[] ret = new String[]{ StringUtils.EMPTY, StringUtils.EMPTY };
        String trimmed = StringUtils.trimToEmpty(contentType);
        if (!trimmed.isEmpty()) {
            // The charset parameter is found case-insensitively anywhere in the value. Example:
            // "text/html; Charset=UTF-8" gives ["text/html", "UTF-8"], and "text/plain" gives
            // ["text/plain", ""]. Everything after "charset=" becomes the encoding.
            int indexOfCharset = StringUtils.indexOfIgnoreCase(trimmed, CHARSET_EQUALS);
            if (indexOfCharset != -1) {
                int indexOfEncoding = indexOfCharset + CHARSET_EQUALS.length();
                String mimeType = StringUtils.left(trimmed, indexOfCharset).trim();
                // Drops the ";" that separated the MIME type from the charset parameter.
                if (mimeType.endsWith(";")) {
                    mimeType = StringUtils.substring(mimeType, 0, -1);
                }
                String encoding = StringUtils.substring(trimmed, indexOfEncoding).trim();
                ret = new String[]{ mimeType, encoding };
            } else {
                ret = new String[]{ trimmed, StringUtils.EMPTY };
            }
        }
        return ret;
    }

    /**
     * Return whether the specified <code>Content-Type</code> is multipart MIME TYPE.
     * 
     * @param contentType the <code>Content-Type</code> header value.
     * @return return <code>true</code> if the specified <code>Content-Type</code> start with <code>multipart/</code>
     *         (ignore case), otherwise return <code>false</code>.
     */
    public static boolean isMultipartRequest(final String contentType) {
        return StringUtils.startsWithIgnoreCase(StringUtils.trimToEmpty(contentType), "multipart/");
    }

    /**
     * Return whether the specified <code>Content-Type</code> is form encoded.
     * 
     * @param contentType the <code>Content-Type</code> header value.
     * @return return <code>true</code> if the specified <code>Content-Type</code> is form encoded, otherwise return
     *         <code>false</code>.
     */
    public static boolean isFormUrlEncodedRequest(final String contentType) {
        // This is a substring match, so "application/x-www-form-urlencoded" matches with or
        // without parameters.
        return StringUtils.containsIgnoreCase(StringUtils.trimToEmpty(contentType), "form-urlencoded");
    }

    /**
     * Decode the form encoded body. <br>
     * Form encoded body encoded parameter string body to the format:
     * 
     * <pre>
     * p1=v1&amp;p2=v2&amp;...&amp;pN=vN
     * </pre>
     * 
     * Keys and values are TRIMMED and URL decoded with <code>utf-8</code> encoding.
     * 
     * @param body request body.
     * @return a map contains all parameters, Never <code>null</code>.
     * @throws UnsupportedEncodingException if encoding <code>utf-8</code> is not supported.
     */
    public static Map<String, String> decodeFormEncoded(final String body)
            throws UnsupportedEncodingException {
        // A TreeMap keeps the result sorted by key; a repeated key keeps its last value.
        Map<String, String> result = new TreeMap<>();

        String trimmed = StringUtils.trimToEmpty(body);
        if (!trimmed.isEmpty()) {
            String[] segments = trimmed.split("&");
            for (String seg : segments) {
                String[] kv = seg.split("=");
                // A segment without "=", or with an empty value such as "a=", splits to a single
                // element and is skipped.
                if (kv.length >= 2) {
                    // Trimming happens before decoding, so encoded spaces such as "+" at either
                    // end survive as spaces.
                    String key = URLDecoder.decode(StringUtils.trimToEmpty(kv[0]), "UTF-8");
                    String value = URLDecoder.decode(StringUtils.trimToEmpty(kv[1]), "UTF-8");
                    result.put(key, value);
                }
            }
        }

        return result;
    }

    /**
     * Encode the parameters to be form encoded.
     * 
     * @param parameters to be encoded parameters.
     * @return encoded form encoded string. Never <code>null</code>.
     * @throws UnsupportedEncodingException if encoding <code>utf-8</code> is not supported.
     */
    public static String encodeFormEncoded(final Map<String, String> parameters)
            throws UnsupportedEncodingException {
        // Null and empty maps both give "".
        if (parameters == null || parameters.size() == 0) {
            return StringUtils.EMPTY;
        }

        StringBuilder result = new StringBuilder();

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String key = StringUtils.trimToEmpty(entry.getKey());
            String value = StringUtils.trimToEmpty(entry.getValue());

            // Entries whose key or value is blank after trimming are dropped. Example: {"a": "x
            // y", "b": " "} gives "a=x+y".
            if (!key.isEmpty() && !value.isEmpty()) {
                // "&" goes only between pairs. Pair order follows the map's iteration order.
                if (result.length() > 0) {
                    result.append("&");
                }
                result.append(URLEncoder.encode(key, StandardCharsets.UTF_8.name()))
                        .append("=")
                        .append(URLEncoder.encode(value, StandardCharsets.UTF_8.name()));
            }

        }

        return result.toString();
    }
}
