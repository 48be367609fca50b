/*
 * A fixed-size connection pool exposed as a DataSource. initialize loads the driver class and
 * creates three proxies. It keeps them both in roster, which lists every proxy, and in a blocking
 * queue holding the ones currently available. getConnection takes a proxy from the queue, waiting
 * while it is empty, then tests it and marks it busy; restoreConnection marks it free and queues
 * it again. dispose shuts down every proxy in the roster. The driver name must be set before
 * initialize, because initialize reads it.
 */
package org.xx.armory.db.impl;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.commons.AbstractLifeCycle;
import org.xx.armory.commons.Validators;

/**
 * 一个简单的连接池实现。本实现通过一个阻塞队列来管理所有被管理的连接，当应用代码获取连接时会从队列中取出一个可用连接，
 * 当连接被回收时会把连接放回队列中。
 */
public final class SimpleDataSource extends AbstractLifeCycle implements
        DataSource {

    /**
     * The pool size stays at this value, since maxPoolSize is final and has no setter.
     */
    private static final int DEFAULT_POOL_SIZE = 3;

    private final Logger logger = LoggerFactory
            .getLogger(SimpleDataSource.class);

    /** 用于同步初始化JDBC驱动的锁对象。 */
    private final Object driverLock = new Object();

    /** 数据库JDBC驱动类的类型。由{@link #initDriver()}方法加载。 */
    private volatile Class<?> driver;

    /** 数据库JDBC驱动类的名称。 */
    private String driverClassName = "";

    /** 数据库用户名。 */
    private String username = "";

    /** 数据库密码。 */
    private String password = "";

    /** 数据库串URL。 */
    private String url = "";

    /** 连接池中所有连接的名单。 */
    private Collection<SimpleConnectionProxy> roster;

    /** 被缓存的数据库连接队列。 */
    private BlockingQueue<SimpleConnectionProxy> pool = null;

    /** 连接池的最大尺寸。 */
    private final int maxPoolSize = DEFAULT_POOL_SIZE;

    /** JDBC日志输出。 */
    private PrintWriter logWriter;

    /**
     * 新建实例。
     */
    public SimpleDataSource() {
        super();
    }

    @Override
    public void initialize() throws Exception {
        super.initialize();
        // The driver is loaded before any proxy is created, so an unknown class name fails here
        // with ClassNotFoundException and no pool is built.
        initDriver(); // 初始化驱动

        // 临时集合
        final Collection<SimpleConnectionProxy> tmp = new ArrayList<>(
                maxPoolSize);
        // All maxPoolSize proxies are created up front. No other code adds proxies, so the pool
        // never grows.
        for (int i = 0; i < maxPoolSize; i++) {
            tmp.add(new SimpleConnectionProxy(this));
        }
        // roster is a separate list from the queue, so proxies taken out of the queue still appear
        // in it for dispose.
        roster = new ArrayList<>(tmp);

        // 最终集合
        pool = new ArrayBlockingQueue<>(maxPoolSize, false, tmp);
    }

    @Override
    public void dispose() throws Exception {
        // Iterates the roster rather than the queue, so proxies currently lent out are shut down
        // too. A busy proxy is only logged, not waited for.
        for (final SimpleConnectionProxy proxy : roster) {
            if (!proxy.isFree()) {
                logger.warn("{} is not free!", proxy);
            }

            proxy.shutdown();
        }
    }

    /**
     * 返回驱动类的名称。
     * 
     * @return 驱动类名称。
     */
    public String getDriverClassName() {
        return driverClassName;
    }

    /**
     * 设置驱动类的名称。
     * 
     * @param driverClassName
     *            驱动类名称。
     */
    public void setDriverClassName(String driverClassName) {
        // The name must not be blank and is stored trimmed.
        this.driverClassName = Validators.notBlank(driverClassName,
                "driverClassName").trim();
    }

    /**
     * 返回数据库用户名。
     * 
     * @return 数据库用户名。
     */
    public String getUsername() {
        return username;
    }

    /**
     * 设置数据库用户名。
     * 
     * @param username
     *            用户名。
     */
    public void setUsername(String username) {
        // A null username becomes an empty string, and surrounding whitespace is removed.
        this.username = StringUtils.trimToEmpty(username);
    }

    /**
     * 返回数据库用户密码。
     * 
     * @return 用户密码。
     */
    public String getPassword() {
        return password;
    }

    /**
     * 设置数据库用户密码。
     * 
     * @param password
     *            用户密码。
     */
    public void setPassword(String password) {
        // Same handling as the username: null becomes empty and whitespace is trimmed.
        this.password = StringUtils.trimToEmpty(password);
    }

    /**
     * 返回数据库连接URL。
     * 
     * @return URL，不会为<code>null</code>。
     */
    public String getUrl() {
        return url;
    }

    /**
     * 设置数据库连接URL。
     * 
     * @param url
     *            URL，不可为空字符串。
     */
    public void setUrl(String url) {
        // Unlike the driver name, the URL is checked for blankness but not trimmed.
        this.url = Validators.notBlank(url, "url");
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        logWriter = out;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException(SimpleDataSource.class.getCanonicalName()
                + " is not a wrapper.");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    @Override
    public Connection getConnection() throws SQLException {
        try {
            // take blocks until a proxy is queued. With three proxies, a fourth concurrent caller
            // waits until one is restored.
            final SimpleConnectionProxy proxy = pool.take();
            // A queued proxy must be marked free. If it is not, an IllegalStateException is thrown
            // and that proxy is not put back into the queue.
            if (!proxy.isFree()) {
                throw new IllegalStateException(proxy + " is not free");
            }

            try {
                proxy.test(); // throw SQLException if cannot connect
            } catch (final SQLException ex) {
                // A failed test puts the proxy back, still marked free, before rethrowing, so a
                // connection that cannot connect does not shrink the pool.
                pool.offer(proxy);
                throw ex;
            }
            // The proxy is marked busy only after its test passes, which lets dispose tell lent
            // proxies apart.
            proxy.setFree(false);
            return proxy;
        } catch (final InterruptedException ex) {
            // An interrupted wait is reported as a SQLException whose cause is the
            // InterruptedException.
            throw new SQLException("cannot cate connection", ex);
        }
    }

    @Override
    public Connection getConnection(String username, String password)
            throws SQLException {
        // Credentials come only from the setters; per-call credentials are rejected.
        throw new UnsupportedOperationException("use getConnection() instead");
    }

    /**
     * 回收指定的连接，即放回至连接池。
     * 
     * @param proxy
     *            连接，不能为<code>null</code>。
     * @throws IllegalArgumentException
     *             如果<code>proxy</code>参数为<code>null</code>。
     */
    void restoreConnection(SimpleConnectionProxy proxy) {
        Validators.notNull(proxy, "proxy");
        // The free flag is set before the proxy is queued, because getConnection rejects a queued
        // proxy that is not free.
        proxy.setFree(true);
        pool.offer(proxy);
    }

    /**
     * 初始化数据库驱动类。
     * 
     * @throws ClassNotFoundException
     *             如果未能找到驱动类。
     */
    private void initDriver() throws ClassNotFoundException {
        // Double-checked locking on the volatile driver field, so concurrent callers load the
        // driver class only once.
        Class<?> current = driver;
        if (current == null) {
            synchronized (driverLock) {
                current = driver;
                if (current == null) {
                    driver = Class.forName(driverClassName);
                }
            }
        }
    }

    @Override
    public String toString() {
        // Only the driver name, URL and username are included; the password is not.
        return getDriverClassName() + "{url=" + getUrl() + ",username="
                + getUsername() + "}";
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        // The login timeout is unsupported for both get and set, and callers get
        // UnsupportedOperationException rather than SQLException.
        throw new UnsupportedOperationException(
                "not supported by BasicDataSource");
    }

    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        throw new UnsupportedOperationException(
                "not supported by BasicDataSource");
    }

}
