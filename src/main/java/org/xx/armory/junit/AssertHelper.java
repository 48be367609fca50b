package org.xx.armory.junit;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Objects;

import org.hamcrest.BaseMatcher;
import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.xx.armory.commons.Action;
import org.xx.armory.commons.Validators;

/**
 * A helper class for using hamcrest and junit.
 */
public final class AssertHelper {
    /**
     * A hidden private default constructor.
     */
    private AssertHelper() {
        throw new UnsupportedOperationException();
    }

    /**
     * Return whether all fields have equal values.
     *
     * @param clazz    the class of {@code actual}
     * @param expected expected object.
     * @param actual   to be asserted object.
     * @return {@code true} all fields of 2 objects are deep equals, otherwise return {@code false}.
     * @throws ReflectiveOperationException if the field cannot be accessed
     */
    private static boolean allFieldsEquals(final Class<?> clazz,
                                           final Object expected,
                                           final Object actual) throws ReflectiveOperationException {
        Validators.notNull(clazz, "clazz");
        Validators.notNull(expected, "expected");
        Validators.notNull(actual, "actual");

        // Only fields declared by clazz are compared, not inherited ones. setAccessible lets
        // private fields be read, and array fields are compared element by element.
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            if (!Objects.deepEquals(field.get(expected), field.get(actual))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Create a matcher by deeply compare actual object all fields strictly and finally.
     *
     * @param <T>      real type of expected
     * @param expected expected object.
     * @return created matcher.
     */
    public static <T> Matcher<T> deepEquals(final T expected) {
        Validators.notNull(expected, "expected");
        return new BaseMatcher<T>() {
            @Override
            public boolean matches(final Object o) {
                try {
                    // Checks run from cheapest to costliest: identity, then equals or array
                    // contents, then field by field. The field comparison needs exactly the same
                    // class, not a subclass. A null actual never matches.
                    return o != null && (expected == o
                            || Objects.deepEquals(expected, o)
                            || expected.getClass() == o.getClass()
                            && allFieldsEquals(expected.getClass(), expected, o));
                } catch (ReflectiveOperationException ex) {
                    throw new AssertionError("cannot compare objects", ex);
                }
            }

            @Override
            public void describeTo(final Description description) {
                description.appendText("not equals to " + expected);
            }
        };
    }

    /**
     * Use test an action should fail with the assigning exception type {@code expectedException}.
     *
     * @param expectedException the exception type thrown by action.
     * @return created matcher.
     */
    public static Matcher<Action<?>> shouldFailWith(final Class<? extends Exception> expectedException) {
        Validators.notNull(expectedException, "expectedException");
        return new BaseMatcher<Action<?>>() {
            @Override
            public boolean matches(final Object o) {
                // The matched object must be an Action; anything else throws ClassCastException.
                Action<?> action = (Action<?>) o;
                try {
                    action.call();
                    return false;
                } catch (Exception ex) {
                    // Subclasses of the expected type also match. Errors are not caught and
                    // propagate out of matches.
                    return expectedException.isAssignableFrom(ex.getClass());
                }
            }

            @Override
            public void describeTo(final Description description) {
                description.appendText("a action obj throws " + expectedException.getName());
            }
        };
    }

    /**
     * Assert not empty for char sequence, arrays, collections.
     *
     * @return created matcher.
     */
    public static Matcher<Object> notEmpty() {
        return new BaseMatcher<Object>() {
            @Override
            public boolean matches(final Object o) {
                // Null and unsupported types fail with AssertionError instead of returning false.
                // A Map is not a Collection and is rejected.
                if (o == null) {
                    throw new AssertionError("actual object cannot be null");
                }
                if (o instanceof CharSequence) {
                    return ((CharSequence) o).length() > 0;
                } else if (o.getClass().isArray()) {
                    return Array.getLength(o) > 0;
                } else if (o instanceof Collection<?>) {
                    return ((Collection<?>) o).size() > 0;
                }
                throw new AssertionError("actual object should be char sequence or array or collection");
            }

            @Override
            public void describeTo(final Description description) {
                description.appendText("a char sequence or array or collection is not empty");
            }
        };
    }
}
