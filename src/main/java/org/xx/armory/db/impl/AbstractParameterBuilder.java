/*
 * Fluent builder for a named statement parameter. Each setter records the type, value, size, match
 * mode or directions and returns the builder, and then() passes the result of build() to the
 * owning session and returns that session for further chaining. beforeBuild converts the stored
 * value in place to the Java type the parameter type expects and recomputes size. For a STRING
 * parameter whose value is not text, it instead switches the type to match the value, so a Long
 * given as a string parameter becomes INTEGER.
 */
package org.xx.armory.db.impl;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.xx.armory.commons.Converter;
import org.xx.armory.commons.Validators;
import org.xx.armory.db.MatchType;
import org.xx.armory.db.ParameterBuilder;
import org.xx.armory.db.ParameterDirection;
import org.xx.armory.db.ParameterType;
import org.xx.armory.db.Session;

abstract class AbstractParameterBuilder implements ParameterBuilder {
  private final String name;
  private final Session session;
  private ParameterType type;
  private Object value;
  private MatchType match;
  private int size;
  private Set<ParameterDirection> directions;

  protected AbstractParameterBuilder(Session session, String name) {
    this(session, name, null);
  }

  protected AbstractParameterBuilder(Session session, String name, Object value) {
    // With only a value, the type defaults to STRING and the value is stored as its String form,
    // so an Integer 5 is kept as "5". A null value stays null.
    this(session, name, ParameterType.STRING, value == null ? null : String.valueOf(value));
  }

  protected AbstractParameterBuilder(Session session, String name, ParameterType type, Object value) {
    Validators.notNull(session, "session");
    Validators.notNull(type, "type");
    this.session = session;
    // The name is trimmed after the blank check, so " id " is stored as "id".
    this.name = Validators.notBlank(name, "name").trim();
    this.type = type;
    this.value = value;
    // default values
    match = MatchType.EXACT;
    size = 0;
    // Defaults are exact matching, size 0 and the input direction only.
    directions = EnumSet.of(ParameterDirection.IN);
  }

  public final String getName() {
    return name;
  }

  public final ParameterType getType() {
    return type;
  }

  @Override
  public final ParameterBuilder setType(ParameterType type) {
    this.type = type;
    return this;
  }

  @Override
  public final ParameterBuilder setSize(int size) {
    this.size = size;
    return this;
  }

  @Override
  public final ParameterBuilder setMatch(MatchType match) {
    this.match = match;
    return this;
  }

  @Override
  public final ParameterBuilder setDirections(ParameterDirection... directions) {
    final EnumSet<ParameterDirection> ds = EnumSet.noneOf(ParameterDirection.class);
    if (directions != null) {
      for (ParameterDirection d : directions) {
        if (d != null) {
          ds.add(d);
        }
      }
      // Null elements are dropped, and if none remain the directions fall back to IN alone. A null
      // array leaves the current directions unchanged.
      this.directions = ds.isEmpty() ? EnumSet.of(ParameterDirection.IN) : ds;
    }
    return this;
  }

  @Override
  public final ParameterBuilder setValue(Object value) {
    this.value = value;
    return this;
  }

  @Override
  public final Session then() {
    // build() runs here and its result is handed to the session, so later setter calls on this
    // builder do not reach that parameter.
    session.addParameter(build());
    return session;
  }

  public final Object getValue() {
    return value;
  }

  public final MatchType getMatch() {
    return match;
  }

  public final int getSize() {
    return size;
  }

  public final Set<ParameterDirection> getDirections() {
    return directions;
  }

  /**
   * Converts value in place according to type and then overwrites size. For text strings, size
   * becomes the string length or the truncation limit; for every other type it becomes 0, and a
   * null value skips conversion and also leaves size at 0.
   */
  protected final void beforeBuild() {
    int nSize = 0;
    if (value != null) {
      String s;
      switch (this.type) {
        case BINARY:
          if (value instanceof byte[]) {
            break;
          }
          try {
            // A value that is not a byte array is read as Base64 text. A malformed string prints
            // the stack trace and leaves the value null.
            value = Base64.getDecoder().decode(String.valueOf(value));
          }
          catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            value = null;
          }
          break;
        case BOOLEAN:
          if (value instanceof Boolean) {
            break;
          }
          s = String.valueOf(value).toLowerCase();
          // Only "true", "yes", "on" and "1", in any letter case, map to true, so text such as "y"
          // becomes false.
          value = "true".equals(s) || "yes".equals(s) || "on".equals(s) || "1".equals(s);
          break;
        case DATETIME:
        case END_DATE:
        case END_MONTH:
        case END_YEAR:
        case START_DATE:
        case START_MONTH:
        case START_YEAR:
          // Every date-range type keeps a Date as it is, converts a Number or a Calendar, and
          // otherwise parses the value's text form.
          if (value instanceof Date) {
            break;
          }
          if (value instanceof Number) {
            value = Converter.toDate((Number)value);
            break;
          }
          if (value instanceof Calendar) {
            value = ((Calendar)value).getTime();
            break;
          }
          value = Converter.parseDate(String.valueOf(value));
          break;
        case DECIMAL:
          if (value instanceof BigDecimal) {
            break;
          }
          try {
            value = new BigDecimal(String.valueOf(value));
          }
          catch (NumberFormatException ex) {
            // Text that cannot be parsed becomes zero instead of failing, so "12a" gives
            // BigDecimal.ZERO.
            value = BigDecimal.ZERO;
          }
          break;
        case DOUBLE:
          if (value instanceof Double) {
            break;
          }
          if (value instanceof Number) {
            value = ((Number)value).doubleValue();
            break;
          }
          value = NumberUtils.toDouble(String.valueOf(value));
          break;
        case INTEGER:
          // INTEGER values are stored as Long, so a Double 3.9 becomes 3 through longValue.
          if (value instanceof Long) {
            break;
          }
          if (value instanceof Number) {
            value = ((Number)value).longValue();
            break;
          }
          value = NumberUtils.toLong(String.valueOf(value));
          break;
        case STRING:
          if (value instanceof CharSequence) {
            s = value.toString();
            // Size 0 keeps the whole string and records its length. A positive size truncates with
            // StringUtils.left, so "abcdef" with size 3 becomes "abc" and size stays 3. A negative
            // size leaves the value unchanged and reports size 0.
            if (this.size == 0) {
              value = s;
              nSize = s.length();
            } else if (this.size > 0) {
              value = StringUtils.left(s, this.size);
              nSize = this.size;
            }
            break;
          }

          // A non-text value under STRING changes the parameter's type to match the value, turning
          // an Integer into a Long and a Float into a Double.
          if (value instanceof Integer) {
            value = ((Integer)value).longValue();
            this.type = ParameterType.INTEGER;
            break;
          }
          if (value instanceof Long) {
            this.type = ParameterType.INTEGER;
            break;
          }
          if (value instanceof BigDecimal) {
            this.type = ParameterType.DECIMAL;
            break;
          }
          if (value instanceof Float) {
            value = ((Float)value).doubleValue();
            this.type = ParameterType.DOUBLE;
            break;
          }
          if (value instanceof Double) {
            this.type = ParameterType.DOUBLE;
            break;
          }
          if (value instanceof Date) {
            this.type = ParameterType.DATETIME;
            break;
          }
          if (value instanceof Calendar) {
            value = ((Calendar)value).getTime();
            this.type = ParameterType.DATETIME;
            break;
          }
          if (value instanceof Boolean) {
            this.type = ParameterType.BOOLEAN;
            break;
          }
          if (value instanceof byte[]) {
            this.type = ParameterType.BINARY;
            break;
          }
          // other type
          s = value.toString();
          // Any other object falls back to its toString form, truncated by the same size rules as
          // text.
          if (this.size == 0) {
            value = s;
            nSize = s.length();
          } else if (this.size > 0) {
            value = StringUtils.left(s, this.size);
            nSize = this.size;
          }
          break;
        default:
          break;
      }
    }
    this.size = nSize;
  }
}
