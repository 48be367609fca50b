/*
 * Rebuilds the whole Log4j2 setup in code from the log4j2 part of a Configuration. configure()
 * shuts down current logging and creates one ConfigurationBuilder. It passes that builder to
 * configureAppender for each enabled appender section, to configureLogger for each logger section,
 * and to configureRoot last; each adds its component to the builder. The built result is then
 * handed to Configurator.initialize. The held Configuration is only read, and configureAppender
 * consults it again to resolve Redis data sources by name.
 */
package org.xx.armory.log4j2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.CompositeFilterComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.FilterComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.LoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.status.StatusLogger;
import org.xx.armory.commons.Validators;
import org.xx.armory.config.Configuration;
import org.xx.armory.config.data.RedisSection;
import org.xx.armory.config.log4j2.AppenderSection;
import org.xx.armory.config.log4j2.ConsoleAppenderSection;
import org.xx.armory.config.log4j2.LoggerSection;
import org.xx.armory.config.log4j2.RedisAppenderSection;
import org.xx.armory.config.log4j2.RollingFileAppenderSection;
import org.xx.armory.config.log4j2.RootLoggerSection;

/**
 * 重新配置Log4j2.
 */
public final class Log4j2Configurator {

  /**
   * Uses Log4j2's status logger, which does not depend on the configuration this class replaces.
   */
  private final Logger logger = StatusLogger.getLogger();

  private Configuration configuration;

  private Log4j2Configurator(Configuration configuration) {
    if (configuration == null) logger.fatal("argument \"configuration\" cannot be null");
    this.configuration = configuration;
  }

  /**
   * 创建并返回一个Log4j2配置器.
   *
   * @param configuration 配置
   *
   * @return Log4j2配置器
   */
  public static Log4j2Configurator newInstance(Configuration configuration) {
    return new Log4j2Configurator(configuration);
  }

  /**
   * Every appender type gets the same PatternLayout, whose pattern is the section's layout value
   * as given.
   */
  private static LayoutComponentBuilder newLayout(ConfigurationBuilder<BuiltConfiguration> builder,
      AppenderSection section) {
    return builder.newLayout("PatternLayout").addAttribute("pattern", section.getLayout());
  }

  /**
   * Builds one appender for the section's concrete subtype, attaches the optional level and marker
   * filters, and adds it to the builder. Unknown subtypes, and Redis sections whose data source is
   * not found, are logged and return early, so nothing is added for them.
   */
  private void configureAppender(ConfigurationBuilder<BuiltConfiguration> builder,
      AppenderSection section) {
    Validators.notNull(builder, "builder");
    Validators.notNull(section, "section");

    AppenderComponentBuilder appenderBuilder;

    if (section instanceof RollingFileAppenderSection) {
      final RollingFileAppenderSection rollingFileAppenderSection = (RollingFileAppenderSection) section;

      // The file rolls when either policy fires: once per time unit of the file pattern (interval
      // 1, aligned to unit boundaries by modulate), or when it reaches 100MB.
      ComponentBuilder triggeringPolicy = builder.newComponent("Policies")
          .addComponent(
              builder.newComponent("TimeBasedTriggeringPolicy").addAttribute("interval", "1")
                  .addAttribute("modulate", true))
          .addComponent(
              builder.newComponent("SizeBasedTriggeringPolicy").addAttribute("size", "100MB"));

      // Rolled files are indexed from 1 to 99, and fileIndex max gives higher indexes to newer
      // files.
      ComponentBuilder rolloverStrategy = builder.newComponent("DefaultRolloverStrategy")
          .addAttribute("fileIndex", "max").addAttribute("min", 1).addAttribute("max", "99");

      appenderBuilder =
          builder.newAppender(rollingFileAppenderSection.getName(), "RollingFile")
              .addAttribute("fileName", rollingFileAppenderSection.getFileName())
              .addAttribute("filePattern", rollingFileAppenderSection.getFilePattern())
              .addAttribute("append", true).addAttribute("bufferedIO", true)
              .addAttribute("immediateFlush", true).addComponent(triggeringPolicy)
              .addComponent(rolloverStrategy).add(newLayout(builder, rollingFileAppenderSection));
    } else if (section instanceof ConsoleAppenderSection) {
      final ConsoleAppenderSection consoleAppenderSection = (ConsoleAppenderSection) section;

      appenderBuilder = builder.newAppender(consoleAppenderSection.getName(), "Console")
          .addAttribute("target", consoleAppenderSection.getTarget())
          .add(newLayout(builder, consoleAppenderSection));
    } else if (section instanceof RedisAppenderSection) {
      final RedisAppenderSection redisAppenderSection = (RedisAppenderSection) section;

      String dataSourceName = redisAppenderSection.getDataSourceName();
      // The data source name is looked up in the data part of the same Configuration. The URI and
      // timeout come from there; only the list key comes from the appender section.
      RedisSection redisSection = configuration.getData().getRedis(dataSourceName);

      if (redisSection == null) {
        logger.fatal("cannot find redis({})", dataSourceName);
        return;
      }

      /*
       * 这里的配置与 RedisProvider 的加载有关.
       */
      ComponentBuilder redisProvider =
          builder.newComponent("Redis").addAttribute("uri", redisSection.getUri())
              .addAttribute("timeout", redisSection.getTimeout())
              .addAttribute("key", redisAppenderSection.getKey());
      // Unlike the file and console branches, no layout is added to this appender.
      appenderBuilder =
          builder.newAppender(redisAppenderSection.getName(), "NoSql").addComponent(redisProvider);
    } else {
      logger.warn("unknown appender: {}", section);

      return;
    }

    // 过滤器列表
    List<FilterComponentBuilder> filterBuilders = new ArrayList<>();

    // trimToEmpty turns null and blank values into an empty string, so both count as absent.
    String level = StringUtils.trimToEmpty(section.getLevel());

    if (!level.isEmpty()) {
      // onMatch="NEUTRAL" onMismatch="DENY" 表示比该级别低的日志事件将被拒绝接收
      FilterComponentBuilder thresholdFilterBuilder =
          builder.newFilter("ThresholdFilter", Filter.Result.NEUTRAL, Filter.Result.DENY)
              .addAttribute("level", level);
      filterBuilders.add(thresholdFilterBuilder);
    }

    String marker = StringUtils.trimToEmpty(section.getMarker());

    if (!marker.isEmpty()) {
      FilterComponentBuilder markerFilterBuilder =
          builder.newFilter("MarkerFilter", Filter.Result.NEUTRAL, Filter.Result.DENY)
              .addAttribute("marker", marker);
      filterBuilders.add(markerFilterBuilder);
    }

    // With no filters, nothing is attached, and one filter is attached directly. Two filters are
    // wrapped in a filters component, so an event must pass both. For example, level WARN with
    // marker AUDIT denies an INFO event, and also a WARN event without that marker.
    if (filterBuilders.size() == 1) {
      appenderBuilder.add(filterBuilders.get(0));
    } else if (filterBuilders.size() > 1) {
      @SuppressWarnings("unchecked") ComponentBuilder<CompositeFilterComponentBuilder> compositeFilters =
          builder.newComponent("filters");

      for (FilterComponentBuilder filter : filterBuilders) {
        compositeFilters.addComponent(filter);
      }

      appenderBuilder.addComponent(compositeFilters);
    }

    builder.add(appenderBuilder);
  }

  /**
   * The appenders value is a comma-separated list of names, each trimmed and referenced. For
   * example, " console , file" gives refs console and file.
   */
  private void configureRoot(ConfigurationBuilder<BuiltConfiguration> builder,
      RootLoggerSection section) {
    Validators.notNull(builder, "builder");
    Validators.notNull(section, "section");

    RootLoggerComponentBuilder rootBuilder = builder.newRootLogger(section.getLevel());

    for (String appender : StringUtils.split(section.getAppenders(), ",")) {
      rootBuilder.add(builder.newAppenderRef(appender.trim()));
    }

    builder.add(rootBuilder);
  }

  /**
   * Same appender-list handling as configureRoot, applied to a logger with the section's name and
   * level.
   */
  private void configureLogger(ConfigurationBuilder<BuiltConfiguration> builder,
      LoggerSection section) {
    Validators.notNull(builder, "builder");
    Validators.notNull(section, "section");

    LoggerComponentBuilder loggerBuilder = builder.newLogger(section.getName(), section.getLevel());

    for (String appender : StringUtils.split(section.getAppenders(), ",")) {
      loggerBuilder.add(builder.newAppenderRef(appender.trim()));
    }

    builder.add(loggerBuilder);
  }

  /**
   * 重新配置Log4j2.
   */
  public final void configure() {
    // All three sections are read before LogManager.shutdown, so a failure reading them happens
    // while the old logging is still running.
    Collection<AppenderSection> appenderSections = configuration.getLog4j2().getAppenders();
    RootLoggerSection rootLoggerSection = configuration.getLog4j2().getRoot();
    Collection<LoggerSection> loggerSections = configuration.getLog4j2().getLoggers();

    logger.info("reconfigure log4j2");

    // 将当前记下的全部信息，刷新到相关输出终端，然后关闭这些终端。如果打开了 shutdownHook，在程序退出时会隐式调用。
    LogManager.shutdown();

    // 创建构造器: 用编码作为方式设置配置
    ConfigurationBuilder<BuiltConfiguration> builder =
        ConfigurationBuilderFactory.newConfigurationBuilder();

    // package 设置意味着那些类会被加载成 Plugin, 否则将被忽略.
    builder.setStatusLevel(Level.INFO)
        .setConfigurationName("armory.config")
        .setPackages(Log4j2Configurator.class.getPackage().getName());

    // 注册配置到构造器
    for (AppenderSection appenderSection : appenderSections) {
      // Appenders are added first, and only when enabled. Loggers and root refer to them only by
      // name.
      if (appenderSection.isEnabled()) {
        configureAppender(builder, appenderSection);
      }
    }

    for (LoggerSection loggerSection : loggerSections) {
      configureLogger(builder, loggerSection);
    }

    // The root comes from a single section, so each build adds exactly one root logger.
    configureRoot(builder, rootLoggerSection);

    // 生成配置并生效
    BuiltConfiguration log4j2Configuration = builder.build();

    // 重要, 让所有新的 Logger 生效该配置.
    Configurator.initialize(log4j2Configuration);
  }

}
