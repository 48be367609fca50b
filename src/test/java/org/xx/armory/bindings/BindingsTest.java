/*
 * Checks BoundParamCollection's name handling and ordering, and reads ParamAnnotation back from
 * real method-parameter annotations obtained by reflection on find.
 */
package org.xx.armory.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.annotation.Annotation;
import java.util.List;

import org.junit.Test;

public class BindingsTest {
    /**
     * Never called; it exists only so reflection can read its parameter annotations: a named
     * bindable parameter, a text parameter and an unannotated one.
     */
    @SuppressWarnings("unused")
    public void find(@Param("id") long id, @Param(text = true) String raw, String plain) {
    }

    @Test
    public void collectsBoundParameters() {
        final BoundParamCollection params = new BoundParamCollection();
        // The name is stored with its spaces trimmed, since it is read back below as "a".
        params.put(" a ", 1);
        // Adding "b" makes the result true even though the duplicate "a" is skipped; the earlier
        // value 1 for "a" is kept, not overwritten by 3.
        assertTrue(params.addAll(List.of(new BoundParam("b", 2), new BoundParam("a", 3))));
        // Returns false because every name in the list is already present.
        assertFalse(params.addAll(List.of(new BoundParam("a", 9))));
        assertEquals(2, params.size());
        assertEquals(1, params.get("a"));
        // Names and values come back in insertion order.
        assertEquals(List.of("a", "b"), params.names());
        assertEquals(List.of(1, 2), params.values());
        assertTrue(new BoundParamCollection(params).containsName("b"));
        // An empty name finds nothing and yields null.
        assertNull(params.get(""));
    }

    @Test
    public void readsParamAnnotations() throws Exception {
        final Annotation[][] annotations = getClass().getMethod("find", long.class, String.class, String.class)
                .getParameterAnnotations();
        // Index i of getParameterAnnotations matches parameter i of find; of returns null for a
        // parameter without @Param.
        final ParamAnnotation id = ParamAnnotation.of(annotations[0]);
        assertEquals("id", id.getName());
        assertTrue(id.isBindable());
        assertFalse(id.isText());
        final ParamAnnotation raw = ParamAnnotation.of(annotations[1]);
        assertFalse(raw.isBindable());
        assertTrue(raw.isText());
        assertNull(ParamAnnotation.of(annotations[2]));
    }
}
