/*
 * Checks the AssertHelper matchers and ParallelRunner. Point has no equals method, so deepEquals
 * must compare field values, array contents included; Square is a parameterised test class that
 * the runner test drives with a single parameter set.
 */
package org.xx.armory.junit;

import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.Parameterized;
import org.junit.runners.model.TestClass;
import org.junit.runners.parameterized.TestWithParameters;
import org.xx.armory.commons.Action;

public class JUnitHelpersTest {
    static final class Point {
        private final int x;
        /**
         * The varargs array is stored as given, so two Points match under deepEquals only when
         * their tags agree element by element.
         */
        private final int[] tags;

        Point(int x, int... tags) {
            this.x = x;
            this.tags = tags;
        }
    }

    @RunWith(Parameterized.class)
    public static final class Square {
        private final int n;

        public Square(int n) {
            this.n = n;
        }

        @Parameterized.Parameters
        public static List<Object> parameters() {
            return List.of(3);
        }

        @Test
        public void squares() {
            // multiplyExact throws ArithmeticException on int overflow; for n = 3 both sides are
            // 9.
            assertEquals(n * n, Math.multiplyExact(n, n));
        }
    }

    @Test
    public void matchesObjectsActionsAndEmptiness() {
        assertThat(new Point(1, 2, 3), AssertHelper.deepEquals(new Point(1, 2, 3)));
        assertThat(new Point(1, 2), not(AssertHelper.deepEquals(new Point(1, 3))));
        final Action<?> failing = () -> {
            throw new IllegalStateException();
        };
        // IllegalStateException is a RuntimeException, so the subclass thrown by the action
        // satisfies the matcher.
        assertThat(failing, AssertHelper.shouldFailWith(RuntimeException.class));
        // An action that returns normally does not match.
        assertThat((Action<?>) () -> { }, not(AssertHelper.shouldFailWith(RuntimeException.class)));
        assertThat(List.of(1), AssertHelper.notEmpty());
        // An empty string counts as empty.
        assertThat("", not(AssertHelper.notEmpty()));
    }

    @Test
    public void runsOneParameterSet() throws Exception {
        // The TestWithParameters names the set "[3]", targets Square and supplies 3 as its
        // constructor argument.
        final ParallelRunner runner = new ParallelRunner(new TestWithParameters("[3]", new TestClass(Square.class), List.of(3)));
        final RunNotifier notifier = new RunNotifier();
        final Result result = new Result();
        // The Result listener counts the runs and failures reported to the notifier; Square has
        // one test method, so one run is expected.
        notifier.addListener(result.createListener());
        runner.run(notifier);
        assertEquals(1, result.getRunCount());
        assertEquals(0, result.getFailureCount());
    }
}
