/*
 * Provides a JUnit 4 base class for database tests. A class-level rule builds one connection pool
 * from the @DataSourceArguments annotation on the test class, opens it before the class's tests
 * run and disposes it afterwards. Before each test, init creates a session factory for the given
 * provider on that pool, initializes it, stores it once and then calls the doInit hook. After each
 * test, doDestroy runs and the factory is closed even if the hook throws. Static helpers convert
 * query results and build dates and decimals for assertions, and get hands the same session
 * factory to other context classes.
 */
package org.xx.armory.db.junit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.math.BigDecimal;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.commons.DateTimeUtils;
import org.xx.armory.commons.NotThreadSafe;
import org.xx.armory.commons.Validators;
import org.xx.armory.db.DbContext;
import org.xx.armory.db.SessionFactories;
import org.xx.armory.db.SessionFactory;
import org.xx.armory.db.TransactionProperties;
import org.xx.armory.db.impl.SimpleDataSource;

/**
 * 使用数据库进行单元测试的基类，提供了一些便利方法。
 */
@NotThreadSafe("单元测试需要使用数据库时，不能并发进行，因为多个线程对数据库的访问会导致数据随机不一致")
public abstract class DbContextTestFixture implements DbContext {
    /** 在本包内的测试中返回一个固定的{@link DataSource}对象。 */
    @SuppressWarnings("checkstyle:VisibilityModifier")
    @ClassRule
    public static final DataSourceRef DATA_SOURCE = new DataSourceRef();

    /**
     * Provider name, checked non-blank and trimmed in the constructor, that init passes to
     * SessionFactories.createFactory before every test.
     */
    private final String providerName;
    private final Logger logger = LoggerFactory.getLogger(DbContextTestFixture.class);
    /**
     * Set exactly once per instance by init through setSessionFactory and null until then. JUnit 4
     * creates a fresh instance for each test method, so the one-time guard does not block later
     * tests.
     */
    private SessionFactory sessionFactory;

    /**
     * 使用指定的提供者构造测试规则。
     *
     * @param providerName 提供者名
     */
    protected DbContextTestFixture(String providerName) {
        this.providerName = Validators.notBlank(providerName, "providerName").trim();
    }

    /**
     * 获取本次测试使用的数据源。
     *
     * @return {@link DataSource}对象
     */
    protected static DataSource getDataSource() {
        // Returns whatever the class rule built for the currently running test class; before the
        // rule has been applied the value is null.
        return DATA_SOURCE.get();
    }

    /**
     * 封装对象到字符串的强制类型转换。
     *
     * @return 结果字符串值，方法返回时<code>null</code>值将被转换为空的字符串
     */
    protected static String toStr(Object obj) {
        // Null becomes "" and any other object uses toString, so numbers and dates arrive in their
        // string form.
        return (obj != null) ? obj.toString() : "";
    }

    /**
     * 封装对象到整数的强制类型转换。
     *
     * @return 结果整数值
     */
    protected static long toInt(Object obj) {
        // Number inputs are narrowed with intValue, so a Double 3.9 yields 3. Strings must parse
        // as a decimal int or NumberFormatException is thrown, and any other type is rejected; the
        // int result is then widened to long.
        Validators.notNull(obj, "obj");
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        } else if (obj instanceof String) {
            return Integer.parseInt((String) obj);
        } else {
            throw new IllegalArgumentException("cannot cast " + obj + " to int");
        }
    }

    /**
     * 封装对象到长整数的强制类型转换。
     *
     * @return 结果长整数值
     */
    protected static long toLong(Object obj) {
        // Follows the same pattern as toInt but keeps the full long range: a Number goes through
        // longValue and a String through Long.parseLong. Anything else is an
        // IllegalArgumentException, and null fails the notNull check first.
        Validators.notNull(obj, "obj");
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        } else if (obj instanceof String) {
            return Long.parseLong((String) obj);
        } else {
            throw new IllegalArgumentException("cannot cast " + obj + " to long");
        }
    }

    /**
     * 封装对象到日期的强制类型转换。
     *
     * @return 结果日期值
     */
    protected static Date toDate(Object obj) {
        Validators.notNull(obj, "obj");
        // Only Date instances, including subclasses such as java.sql.Timestamp, pass through
        // unchanged; strings are not parsed.
        if (obj instanceof Date) {
            return (Date) obj;
        } else {
            throw new IllegalArgumentException("cannot cast " + obj + " to java.util.Date");
        }
    }

    /**
     * 获取一个去掉末尾毫秒数的当前日期对象。
     *
     * @return 生成的日期对象
     */
    protected static Date currentDate() {
        Date now = new Date();
        // Integer division followed by multiplication drops the millisecond part, so 12345678 ms
        // becomes 12345000 ms and comparisons with second-precision values are not thrown off by
        // milliseconds.
        return new Date((now.getTime() / 1000) * 1000);
    }

    /**
     * 根据指定时间生成本地时区的日期对象，即其{@link Date#getTime()}值包含计算了本地时区偏差
     * 的时间。
     *
     * @param year  年（4位年份）
     * @param month 月（1-12）
     * @param day   日（1-31）
     * @return 生成的日期对象
     */
    protected static Date time(int year, int month, int day) {
        // Midnight of the given day in the local time zone.
        return time(year, month, day, 0, 0, 0);
    }

    /**
     * 根据指定时间生成本地时区的日期对象，即其{@link Date#getTime()}值包含计算了本地时区偏差
     * 的时间。
     *
     * @param year   年（4位年份）
     * @param month  月（1-12）
     * @param day    日（1-31）
     * @param hour   小时（0-23）
     * @param minute 分钟（0-59）
     * @param second 秒（0-59）
     * @return 生成的日期对象
     */
    protected static Date time(int year, int month, int day, int hour, int minute, int second) {
        // The 1-based month is shifted down by one before the call, so month 3 is passed as 2. The
        // resulting getTime value depends on the JVM's default time zone.
        return DateTimeUtils.createLocalDate(year, month - 1, day, hour, minute, second).getTime();
    }

    /**
     * 数字到精确数值的转换。
     *
     * @param n 转换的数字（可以为<code>null</code>）
     * @return 生成的精确数值对象或<code>null</code>
     */
    protected static BigDecimal decimal(Number n) {
        // Going through toString keeps the decimal text, so a Double 0.1 becomes exactly 0.1
        // rather than the long binary expansion that new BigDecimal(double) would produce; null
        // passes through as null.
        return (n != null) ? new BigDecimal(n.toString()) : null;
    }

    /**
     * 字符串到精确数值的转换。
     *
     * @param n 转换的字符串
     * @return 生成的精确数值对象或<code>null</code>
     */
    protected static BigDecimal decimal(String n) {
        n = StringUtils.trimToEmpty(n);
        // Null, empty and all-whitespace input all yield null. " 1.50 " becomes 1.50 with its
        // scale kept, and non-numeric text throws NumberFormatException.
        return !n.isEmpty() ? new BigDecimal(n) : null;
    }

    /**
     * 初始化测试固件。方法中将配置好{@link #setSessionFactory(SessionFactory) session factory}，
     * 并调用{@link #doInit()}来进行需要由子类实现的特殊初始化过程。
     *
     * @throws Exception 如果执行初始化工作时发生任意错误
     */
    @Before
    public final void init() throws Exception {
        logger.info("initializing test fixture \"{}\"", getClass().getSimpleName());
        // Order matters here: the data source and transaction properties are set before
        // initialize. The factory is stored before doInit so that subclass setup can already reach
        // it through getSessionFactory.
        SessionFactory sessionFactory = SessionFactories.createFactory(providerName);
        sessionFactory.setDataSource(getDataSource());
        sessionFactory.getTransactionManager().setProperties(new TransactionProperties(true,
                false, false));
        sessionFactory.initialize();
        // Throws if a factory was already stored on this instance, so init can run only once per
        // fixture object.
        setSessionFactory(sessionFactory);
        doInit();
        logger.info("initialized test fixture \"{}\"", getClass().getSimpleName());
    }

    /**
     * 销毁测试固件。方法中将先调用{@link #doDestroy()}来进行需要由子类实现的特殊销毁过程。
     *
     * @throws Exception 如果执行销毁工作时发生任意错误
     */
    @After
    public final void destroy() throws Exception {
        logger.info("destroying test fixture \"{}\"", getClass().getSimpleName());
        try {
            // The finally block closes the factory even when the subclass hook throws. If init
            // failed before storing a factory, the field is null and nothing is closed.
            doDestroy();
        } finally {
            if (sessionFactory != null) {
                sessionFactory.close();
            }
        }
        logger.info("destroyed test fixture \"{}\"", getClass().getSimpleName());
    }

    /**
     * 执行测试的初始化工作，使用{@link DbContext#getSessionFactory()}来获得已经配置好的
     * {@link SessionFactory}。默认实现为空操作。
     *
     * @throws Exception 如果执行初始化工作时发生任意错误
     */
    protected void doInit() throws Exception {}

    /**
     * 执行测试的销毁工作。默认实现为空操作。
     *
     * @throws Exception 如果执行销毁工作时发生任意错误
     */
    protected void doDestroy() throws Exception {}

    /**
     * 生成类型参数所指定类型的上下文对象，用于进行具体的数据库操作。方法会使用指定类的无参构造
     * 方法创建上下文对象，并使用测试框架配置的{@link SessionFactory}初始化其已完成配置。
     *
     * @param clazz 上下文类的<code>Class</code>对象
     * @return 生成的上下文对象
     */
    protected final <T extends DbContext> T get(Class<T> clazz) {
        // getConstructor finds only a public no-argument constructor; a missing constructor or one
        // that throws is wrapped in IllegalStateException. Call this only after init, because
        // until then the shared factory is still null.
        Validators.notNull(clazz, "clazz");
        try {
            T ret = clazz.getConstructor().newInstance();
            ret.setSessionFactory(getSessionFactory());
            return ret;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("cannot create " + clazz, ex);
        }
    }

    /**
     * Final so that subclasses cannot replace the factory that init configured; returns null
     * before init runs.
     */
    @Override
    public final SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * 不允许覆盖测试所使用的{@link SessionFactory}。
     */
    @Override
    public final void setSessionFactory(SessionFactory sessionFactory) {
        // Null is rejected, and a second factory raises IllegalStateException. This keeps the
        // factory created in init as the only one this fixture closes in destroy.
        Validators.notNull(sessionFactory, "sessionFactory");
        if (this.sessionFactory != null) {
            throw new IllegalStateException("current session factory already exists");
        } else {
            this.sessionFactory = sessionFactory;
        }
    }

    /**
     * 配置测试使用的数据源，为此测试用例类必须添加注解{@link DataSourceArguments}。
     */
    private static class DataSourceRef implements TestRule {
        private final Logger logger = LoggerFactory.getLogger(DbContextTestFixture.class);
        /**
         * Rebuilt by apply for each test class the rule runs for and shared through the static
         * DATA_SOURCE field, so only one test class can use it at a time.
         */
        private SimpleDataSource value;

        public final DataSource get() {
            return this.value;
        }

        private void initDataSource() {
            try {
                // Failures are logged and rethrown as IllegalStateException, which aborts the
                // whole test class before any of its tests run.
                this.value.initialize();
            } catch (Exception ex) {
                logger.error("cannot initialize data source", ex);
                throw new IllegalStateException("cannot initialize data source", ex);
            }
        }

        private void destroyDataSource() {
            try {
                // Dispose errors are only logged, so a failing cleanup cannot hide the real test
                // outcome.
                this.value.dispose();
            } catch (Exception ex) {
                logger.error("cannot dispose data source", ex);
            }
        }

        @Override
        public Statement apply(Statement statement, Description description) {
            // Runs once per test class because the rule is a @ClassRule. It rejects classes
            // outside this hierarchy and classes without @DataSourceArguments before any test
            // starts.
            Validators.notNull(statement, "statement");
            Validators.notNull(description, "description");
            Class<?> clazz = description.getTestClass();
            Validators.notNull(clazz, "description.testClass");
            if (!DbContextTestFixture.class.isAssignableFrom(clazz)) {
                throw new IllegalArgumentException(clazz.getName() + " cannot convert to "
                        + DbContextTestFixture.class.getName());
            }
            // For a class-level Description the annotations come from the test class, and
            // @Inherited lets subclasses of an annotated fixture reuse its connection settings.
            DataSourceArguments arg = description.getAnnotation(DataSourceArguments.class);
            if (arg == null) {
                throw new IllegalStateException("class " + clazz + " has not annotation "
                        + DataSourceArguments.class.getName());
            } else {
                // The pool is only configured here and is opened later in evaluate, so building
                // the rule chain opens no connections.
                SimpleDataSource dataSource = new SimpleDataSource();
                dataSource.setDriverClassName(arg.driverClass());
                dataSource.setUrl(arg.url());
                dataSource.setUsername(arg.userName());
                dataSource.setPassword(arg.password());
                this.value = dataSource;
                return new Statement() {
                    @Override
                    public void evaluate() throws Throwable {
                        // The pool is opened before all of the class's tests and disposed after
                        // them. Disposal sits in finally, so it also happens when a test fails.
                        initDataSource();
                        try {
                            statement.evaluate();
                        } finally {
                            destroyDataSource();
                        }
                    }
                };
            }
        }
    }

    /**
     * 用于配置数据库连接的注解，只能用于类型上（必须用在{@link DbContextTestFixture}的子类上）。
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE})
    @Inherited
    public @interface DataSourceArguments {
        /** 获取数据库连接使用的驱动类。 */
        String driverClass();

        /**
         * 获取数据库连接所使用的URL。
         */
        String url();

        /**
         * 获取数据库连接所使用的用户名。
         */
        String userName() default "";

        /**
         * 获取数据库连接所使用的密码。
         */
        String password() default "";
    }
}
