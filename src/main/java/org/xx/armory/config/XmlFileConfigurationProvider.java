package org.xx.armory.config;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.binder.DigesterLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * The XML-file based {@link ConfigurationProvider} implementation.
 */
public final class XmlFileConfigurationProvider extends FileConfigurationProvider implements ConfigurationProvider {

  /**
   * Field initializers run after super(...) and before the constructor body, so the logger is
   * ready when createDigesterLoader uses it.
   */
  private final Logger logger = LoggerFactory.getLogger(XmlFileConfigurationProvider.class);

  private final Digester digester;

  /**
   * Constructs a ConfigurationProvider that loads XML file from URL.
   * 
   * @param url The non-null configuration URL
   */
  public XmlFileConfigurationProvider(final URL url) {
    super(url);
    this.digester = createDigesterLoader();
  }

  /**
   * Constructs a ConfigurationProvider that loads XML file from file-name.
   *
   * @param fileName The non-null configuration file-name
   */
  public XmlFileConfigurationProvider(final String fileName) {
    super(fileName);
    this.digester = createDigesterLoader();
  }

  private Digester createDigesterLoader() {

    ConfigurationRulesModule rulesModule = new ConfigurationRulesModule();
    // setValidating(false) only turns off DTD validation; XML Schema validation comes from
    // setSchema below.
    DigesterLoader loader = DigesterLoader.newLoader(rulesModule).setNamespaceAware(true).setXIncludeAware(true)
        .setValidating(false);
    try {
      loader.setSchema(rulesModule.loadSchema());
    }
    catch (IOException | SAXException ex) {
      // A missing or unreadable schema is only logged; the Digester is then built without a
      // schema, and documents are parsed unvalidated.
      logger.warn("cannot load configuration schema", ex);
    }
    return loader.newDigester();
  }

  /**
   * Constructs a configuration instance from XML input-stream.
   * <p>
   * Implementer <b>must</b> protect the input stream against uncaught {@link RuntimeException} (including
   * {@link NullPointerException}) to ensure that {@code stream} can be closed.
   * </p>
   * 
   * @param stream The non-null input stream
   * @return The Configuration object
   * @throws IOException If cannot load the entire input stream
   * @see org.xx.armory.config.FileConfigurationProvider#load(java.io.InputStream)
   */
  @Override
  protected Configuration load(InputStream stream) throws IOException {

    try {
      // The cast holds because the rule for the root element creates a Configuration object.
      return (Configuration) this.digester.parse(new BufferedInputStream(stream));
    }
    catch (SAXException ex) {
      // A parse failure becomes an IOException, which FileConfigurationProvider.load turns into an
      // IllegalStateException.
      throw new IOException("cannot parse xml", ex);
    }
  }

}
