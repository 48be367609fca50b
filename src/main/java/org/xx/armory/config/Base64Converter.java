/*
 * Decodes Base64 text into byte arrays for BeanUtils conversion. Null passes through as null, a
 * target other than byte[] or a non-text source is rejected, and otherwise the trimmed text goes
 * to the JDK decoder.
 */
package org.xx.armory.config;

import java.util.Base64;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

/**
 * Converts string literaries into {@code byte[]} based on Base64 encoding.
 */
public final class Base64Converter implements Converter {

  /**
   * Decodes string value into byte array.
   * 
   * @see org.apache.commons.beanutils.Converter#convert(java.lang.Class, java.lang.Object)
   */
  @Override
  public <T> T convert(Class<T> clazz, Object o) throws ConversionException {

    if (o == null) {
      return null;
    }
    else if (clazz != byte[].class) {
      throw new ConversionException("cannot convert " + o + " to " + clazz);
    }

    if (!(o instanceof CharSequence)) {
      throw new ConversionException("cannot convert " + o + " to " + clazz);
    }

    try {
      // Trimming tolerates surrounding whitespace, and a decoder failure is rethrown as
      // ConversionException with the cause kept.
      return clazz.cast(Base64.getDecoder().decode(o.toString().trim()));
    }
    catch (IllegalArgumentException | ClassCastException ex) {
      throw new ConversionException("cannot decode base64 string", ex);
    }
  }
}
