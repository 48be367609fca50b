package org.xx.armory.commons;

/**
 * Basic implementation of <code>LifeCycle</code> interface, to avoid
 * possibility of duplication of codes.
 */
@SuppressWarnings({"unused", "RedundantThrows"})
public abstract class AbstractLifeCycle implements LifeCycle
{
    // This flag is only changed by the base initialize and dispose, so an override that skips
    // super leaves the state as it was.
    private boolean active = false;
    private long initializedTime = 0L;

    /**
     * Default constructor.
     */
    protected AbstractLifeCycle()
    {
        // does nothing
    }

    /**
     * Initialize instance of subtype. <code>AbstractLifeCycle</code> provides
     * default implementation, however it is suggested that a subtype override
     * this method.
     *
     * @throws Exception If subtype throws during initialization.
     */
    @Override
    public void initialize() throws Exception
    {
        // Rejects a second initialize while active; after dispose the object may be initialized
        // again.
        this.assertNotInitialized();
        this.active = true;
        this.initializedTime = System.currentTimeMillis();
    }

    /**
     * Perform clean-up operations before destruction of instance of subtype.
     *
     * @throws Exception If subtype throws during disposal.
     */
    @Override
    public void dispose() throws Exception
    {
        // Calling dispose on an object that is not active throws IllegalStateException.
        this.assertInitialized();
        this.active = false;
    }

    /**
     * Tells whether or not this object is in active state, that is, the calling
     * order of <code>initialize()</code> and <code>dispose()</code> methods
     * obeyed.
     *
     * @return <code>true</code> if this object is available and usable,
     * <code>false</code> otherwise.
     */
    @Override
    public final boolean isActive()
    {
        return this.active;
    }

    /**
     * Retrieves the total number of seconds of survival of this
     * <code>AbstractLifeCycle</code> object.
     *
     * @return Number of seconds this <code>AbstractLifeCycle</code> object
     * being available, or <code>0</code> if this object is not initialized.
     */
    @Override
    public final long getSurvivalTime()
    {
        // Whole seconds, truncated: 2999 ms of activity gives 2.
        return this.active ? ((System.currentTimeMillis() - initializedTime) / 1000L) : 0L;
    }

    protected final void assertInitialized()
    {
        if (!this.active)
            throw new IllegalStateException("object is not initialized");
    }

    protected final void assertNotInitialized()
    {
        if (this.active)
            throw new IllegalStateException("object already initialized");
    }

    // Delegates to dispose, so closing an object that was never initialized, or closing it twice,
    // throws IllegalStateException.
    @Override
    public final void close() throws Exception
    {
        this.dispose();
    }
}
