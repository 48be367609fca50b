/*
 * Fills ${key} placeholders in a template with values from a caller-supplied lookup function and
 * keeps all other text as it is.
 */
package org.xx.armory.commons;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class MapFormatter {
    
    /**
     * A key may contain only letters, digits, underscore, hyphen and space, so "${a.b}" does not
     * match and stays literal text.
     */
    static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([a-zA-Z0-9_\\- ]+)}",
            Pattern.DOTALL);
    
    // ------------------------------------------------------------------------
    
    private MapFormatter() {
        // constructor
    }
    
    // ------------------------------------------------------------------------
    
    public static String format(String fmt, Function<String, Object> mappingFunction) {
        // A null template gives "" and a blank one is returned unchanged, in both cases without
        // checking or calling the function.
        if (fmt == null) {
            return StringUtils.EMPTY;
        } else if (StringUtils.isBlank(fmt)) {
            return fmt;
        }
        Validators.notNull(mappingFunction, "mappingFunction");
        Matcher m = PLACEHOLDER.matcher(fmt);
        StringBuilder ret = new StringBuilder();
        int regionStart = 0;
        while (m.find()) {
            ret.append(fmt.substring(regionStart, m.start()));
            // Spaces around the key are trimmed: "Hi ${ name }!" looks up "name", and a null
            // result leaves "Hi !".
            String key = m.group(1).trim();
            Object value = mappingFunction.apply(key);
            if (value != null) {
                ret.append(value.toString());
            }
            regionStart = m.end();
        }
        ret.append(fmt.substring(regionStart));
        return ret.toString();
    }
    
}
