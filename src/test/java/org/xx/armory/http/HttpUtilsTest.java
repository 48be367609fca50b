/*
 * Checks the HTTP helpers on fixed inputs: date formatting and parsing, content-type splitting and
 * detection, form encoding in both directions, the extension-to-MIME map and the
 * certificate-ignoring SSL context.
 */
package org.xx.armory.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class HttpUtilsTest {
    @Test
    public void handlesHeadersAndForms() throws Exception {
        // 1000 ms after the epoch is one second past midnight, 1 January 1970, GMT.
        assertEquals("Thu, 01 Jan 1970 00:00:01 GMT", HttpUtils.formatHttpDate(new Date(1000L)));
        // Surrounding spaces are tolerated, while an empty string parses to null.
        assertEquals(new Date(1000L), HttpUtils.parseHttpDate(" Thu, 01 Jan 1970 00:00:01 GMT "));
        assertNull(HttpUtils.parseHttpDate(""));
        assertArrayEquals(new String[]{"text/html", "UTF-8"}, HttpUtils.parseContentType("text/html; charset=UTF-8"));
        // Without a charset parameter the second element is an empty string, not null.
        assertArrayEquals(new String[]{"text/plain", ""}, HttpUtils.parseContentType("text/plain"));
        // The capital M shows the multipart check ignores case.
        assertTrue(HttpUtils.isMultipartRequest("Multipart/form-data; boundary=x"));
        assertTrue(HttpUtils.isFormUrlEncodedRequest("application/x-www-form-urlencoded"));
        assertFalse(HttpUtils.isFormUrlEncodedRequest("text/plain"));

        // "+" decodes to a space and %21 to "!"; the pair "c", which has no "=", is left out of
        // the map.
        final Map<String, String> form = HttpUtils.decodeFormEncoded("b=x+y%21&a=1&c");
        assertEquals(Map.of("a", "1", "b", "x y!"), form);
        // The TreeMap sorts keys, so the encoded order is a then b.
        assertEquals("a=1&b=x+y%21", HttpUtils.encodeFormEncoded(new TreeMap<>(form)));

        assertEquals("text/plain", MIMETypes.EXT_MIME_MAP.get(".txt"));
        assertEquals("TLS", SSLContextUtils.ignoreCert().getProtocol());
    }
}
