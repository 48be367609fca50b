/*
 * Signals an invalid date argument as an IllegalArgumentException whose message names the argument
 * and shows its value, with null printed as "null"; the second constructor also keeps the cause.
 */
package org.xx.armory.commons;

/**
 * 不支持的日期格式.
 *
 */
public class DateFormatException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    public DateFormatException(String argumentName, Object argumentValue) {
        super(String.format("Invalid date value %s (%s).", argumentName, String.valueOf(argumentValue)));
    }

    public DateFormatException(String argumentName, Object argumentValue, Throwable cause) {
        super(String.format("Invalid date value %s (%s).", argumentName, String.valueOf(argumentValue)), cause);
    }
}
