package org.xx.armory.config;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xx.armory.commons.SysUtils;
import org.xx.armory.commons.Validators;

/**
 * Base class for {@link ConfigurationProvider} implementations.
 */
abstract class FileConfigurationProvider extends AbstractConfigurationProvider implements ConfigurationProvider {

  private final URL url;

  private final String fileName;

  /**
   * Constructs a {@link ConfigurationProvider} intance from URL.
   * 
   * @param url The non-null configuration URL
   */
  protected FileConfigurationProvider(final URL url) {
    this.url = Validators.notNull(url, "url");
    // An empty file name marks URL mode; a non-empty file name always has a null URL, so exactly
    // one source is set.
    this.fileName = "";
  }

  /**
   * Constructs a {@link ConfigurationProvider} intance from file-name.
   * 
   * @param fileName The non-null configuration file-name
   */
  protected FileConfigurationProvider(final String fileName) {
    this.url = null;
    this.fileName = Validators.notBlank(fileName, "fileName").trim();
  }

  /**
   * Loads configuration.
   * <p>
   * Application <b>must</b> invoke this method in <b>thread-safe</b> way.
   * </p>
   * 
   * @return The Configuration object
   */
  @Override
  protected final Configuration load() {

    // try-with-resources closes the stream even when load(stream) throws.
    try (InputStream stream = new BufferedInputStream(openInputStream())) {
      return load(stream);
    }
    catch (IOException ex) {
      // The checked IOException is wrapped because ConfigurationProvider.get declares no checked
      // exceptions.
      throw new IllegalStateException("cannot load configuration", ex);
    }
  }

  /**
   * Loads {@link Configuration} object from {@link InputStream}.
   * <p>
   * Application should just load stream data into {@link Configuration} object, do not take cache into consideration.
   * </p>
   * 
   * @param stream The non-null input stream
   * @return The Configuration object
   * @throws IOException If cannot load the entire input stream
   */
  protected abstract Configuration load(InputStream stream) throws IOException;

  /* InputStreams load by a file path or a URL. */
  private InputStream openInputStream() throws IOException {
    // The URL takes precedence; the file name is used only when no URL was given.
    if (this.url != null) {
      return this.url.openStream();
    }
    if (!this.fileName.isEmpty()) {
      return SysUtils.openInputStream(this.fileName);
    }
    throw new IllegalStateException("uri and file name are both invalid");
  }
}
