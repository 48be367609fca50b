/*
 * Holds a fixed lookup table from file extensions to MIME types. The table is built once when the
 * class is loaded and exposed as a read-only map, and the class itself cannot be instantiated.
 */
package org.xx.armory.http;

import java.util.Collections;
import java.util.Map;

import org.xx.armory.commons.MapBuilder;

/**
 * Utilities to found out the MIME type for static types.
 */
public final class MIMETypes {

    /**
     * The extension to MIME type mappings.
     */
    public static final Map<String, String> EXT_MIME_MAP;

    static {
        // Keys include the leading dot and are lower-case, so callers must pass the extension in
        // that form to get a match; for example ".png" gives image/png. Several extensions share
        // one type, such as .htm and .html. The unmodifiable wrapper makes any put or remove on
        // EXT_MIME_MAP throw UnsupportedOperationException.
        EXT_MIME_MAP = Collections.unmodifiableMap(new MapBuilder<String, String>()
            .put(".txt", "text/plain")
            .put(".text", "text/plain")
            .put(".xml", "application/xml")
            .put(".csv", "text/comma-separated-values")
            .put(".css", "text/css")
            .put(".js", "application/javascript")
            .put(".html", "text/html")
            .put(".htm", "text/html")
            .put(".bmp", "image/bmp")
            .put(".gif", "image/gif")
            .put(".png", "image/png")
            .put(".jpg", "image/jpeg")
            .put(".jpeg", "image/jpeg")
            .put(".ico", "image/x-icon")
            .put(".icon", "image/x-icon")
            .put(".swf", "application/x-shockwave-flash")
            .put(".pdf", "application/pdf")
            .put(".zip", "application/zip")
            .put(".bz", "application/x-bzip")
            .put(".bz2", "application/x-bzip2")
            .put(".tar", "application/x-tar")
            .put(".rar", "application/x-rar-compressed")
            .put(".xls", "application/vnd.ms-excel")
            .put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
            .put(".doc", "application/msword")
            .put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
            .put(".ppt", "application/vnd.ms-powerpoint")
            .put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation")
            .put(".dat", "application/octet-stream")
            .put(".bin", "application/octet-stream")
            .buildHashMap());
    }

    /**
     * Prevent {@link MIMETypes} to be initialized.
     */
    private MIMETypes() {
        // Throwing here stops even reflective instantiation of this constants holder.
        throw new UnsupportedOperationException();
    }
}
