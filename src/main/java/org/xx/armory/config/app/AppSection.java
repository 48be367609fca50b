/*
 * Holds named configuration categories and reads typed values from them by a dotted
 * "category.property" name. Each typed getter goes through getString, which splits the name at its
 * first dot, finds the category through getCategory (which hides disabled categories) and reads
 * the property as text. The getter then parses that text and falls back to the caller's default
 * when the text is empty or does not parse.
 */
package org.xx.armory.config.app;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.xx.armory.commons.Converter;
import org.xx.armory.commons.Validators;
import org.xx.armory.commons.ValueEnum;

public final class AppSection {
    /**
     * Keyed by the name each category reports; disabled categories are stored too and are only
     * filtered out when read.
     */
    private final Map<String, CategorySection> categories = new HashMap<>();

    public AppSection() {
    }

    /**
     * Map.put replaces any category already stored under the same name, so the last one added
     * wins.
     */
    public final void addCategory(CategorySection item) {
        this.categories.put(item.getName(), item);
    }

    public final CategorySection getCategory(String name) {
        CategorySection categorySection = this.categories.get(name);
        // A missing category and a disabled one look the same to callers: both give null.
        if (categorySection == null) {
            return null;
        } else if (!categorySection.isEnabled()) {
            return null;
        } else {
            return categorySection;
        }
    }

    public final String getString(String fullName) {
        fullName = Validators.notBlank(fullName, "fullName").trim();
        // Splits at the first dot only, so "db.pool.size" gives category "db" and property
        // "pool.size".
        int indexOfDot = fullName.indexOf('.');
        // A dot is required and may not be the last character: in "db." the dot is at index 2 with
        // length 3, so the check fails and the name is rejected.
        if (indexOfDot != -1 && indexOfDot < fullName.length() - 1) {
            String categoryName = fullName.substring(0, indexOfDot).trim();
            String propertyName = fullName.substring(indexOfDot + 1).trim();
            CategorySection categorySection = this.getCategory(categoryName);
            if (categorySection != null) {
                return categorySection.getProperty(propertyName);
            } else {
                // An unknown or disabled category reads as empty text, which every typed getter
                // below treats as missing.
                return "";
            }
        } else {
            throw new IllegalArgumentException("name of property cannot be empty");
        }
    }

    public final int getInteger(String fullName, int defaultValue) {
        // NumberUtils.toInt returns the default for unparseable text, so "abc" or "" with default
        // 5 gives 5; the long, byte, short and double getters behave the same way.
        return NumberUtils.toInt(this.getString(fullName), defaultValue);
    }

    public final long getLong(String fullName, long defaultValue) {
        return NumberUtils.toLong(this.getString(fullName), defaultValue);
    }

    public final byte getByte(String fullName, byte defaultValue) {
        return NumberUtils.toByte(this.getString(fullName), defaultValue);
    }

    public final short getShort(String fullName, short defaultValue) {
        return NumberUtils.toShort(this.getString(fullName), defaultValue);
    }

    public final BigDecimal getDecimal(String fullName, BigDecimal defaultValue) {
        // Trimmed first, so " 1.50 " parses to 1.50 and blank text falls back to the default.
        String s = this.getString(fullName).trim();
        if (s.isEmpty()) {
            return defaultValue;
        } else {
            try {
                return new BigDecimal(s);
            } catch (NumberFormatException ex) {
                return defaultValue;
            }

        }
    }

    public final byte[] getBytes(String fullName, byte[] defaultValue) {
        String s = this.getString(fullName).trim();
        if (s.isEmpty()) {
            return defaultValue;
        } else {
            try {
                // Uses the basic Base64 alphabet; malformed input throws IllegalArgumentException,
                // which becomes the default below.
                return Base64.getDecoder().decode(s);
            } catch (IllegalArgumentException ex) {
                return defaultValue;
            }

        }
    }

    public final double getDouble(String fullName, double defaultValue) {
        return NumberUtils.toDouble(this.getString(fullName), defaultValue);
    }

    public final Date getDate(String fullName, Date defaultValue) {
        String s = this.getString(fullName);
        if (s.isEmpty()) {
            return defaultValue;
        } else {
            try {
                // Patterns are tried in order: date and time to the second match the first, and
                // the same followed by a zone offset such as +0800 match the second; text matching
                // neither gives the default.
                return DateUtils.parseDate(s, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss Z");
            } catch (ParseException ex) {
                return defaultValue;
            }

        }
    }

    public final <T extends Enum<T> & ValueEnum> T getValueEnum(Class<T> clazz, String fullName, T defaultValue) {
        Validators.notNull(clazz, "clazz");
        String s = this.getString(fullName);
        if (s.isEmpty()) {
            return defaultValue;
        } else {
            try {
                // The text must be a whole decimal integer; Converter.toValueEnum maps it to a
                // constant, and a null result falls back to the default.
                T ret = Converter.toValueEnum(clazz, Integer.parseInt(s));
                return ret != null ? ret : defaultValue;
            } catch (NumberFormatException ex) {
                return defaultValue;
            }

        }
    }
}
