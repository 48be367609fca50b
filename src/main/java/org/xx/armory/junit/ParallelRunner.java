package org.xx.armory.junit;

import org.junit.runners.model.InitializationError;
import org.junit.runners.parameterized.BlockJUnit4ClassRunnerWithParameters;
import org.junit.runners.parameterized.TestWithParameters;

/**
 * A runner for one set of parameters of a {@link org.junit.runners.Parameterized} test.
 */
public final class ParallelRunner extends BlockJUnit4ClassRunnerWithParameters {
    /**
     * Create one instance for the specified parameterized test.
     *
     * @param test the test with its parameters.
     * @throws InitializationError if the test class is malformed.
     */
    public ParallelRunner(final TestWithParameters test) throws InitializationError {
        // Forwards to the parent runner unchanged; this class adds no behaviour of its own.
        super(test);
    }
}
