/*
 * Turns text into a Log4j2 Level for Commons BeanUtils conversion, matching the eight standard
 * level names regardless of case or surrounding spaces.
 */
package org.xx.armory.config.log4j2;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;
import org.apache.logging.log4j.Level;

public class LevelConverter implements Converter {
    public LevelConverter() {
    }

    public <T> T convert(Class<T> clazz, Object value) throws ConversionException {
        if (value == null) {
            // A null value converts to null instead of raising an error.
            return null;
        } else if (clazz != Level.class) {
            throw new ConversionException("cannot convert " + value + " to " + clazz);
        } else if (!(value instanceof CharSequence)) {
            throw new ConversionException("cannot convert " + value + " to " + clazz);
        } else {
            // " debug " is trimmed and upper-cased to "DEBUG" before matching.
            String s = value.toString().trim().toUpperCase();
            switch (s) {
                case "ALL":
                    return clazz.cast(Level.ALL);
                case "TRACE":
                    return clazz.cast(Level.TRACE);
                case "DEBUG":
                    return clazz.cast(Level.DEBUG);
                case "INFO":
                    return clazz.cast(Level.INFO);
                case "WARN":
                    return clazz.cast(Level.WARN);
                case "FATAL":
                    return clazz.cast(Level.FATAL);
                case "ERROR":
                    return clazz.cast(Level.ERROR);
                case "OFF":
                    return clazz.cast(Level.OFF);
            }

            // Reached for any unmatched name, including a custom level name or empty text.
            throw new ConversionException("cannot convert " + value + " to " + clazz);
        }
    }
}
