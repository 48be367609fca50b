/*
 * Captures the first Param annotation found on a parameter, keeping its value trimmed as the field
 * name and its text flag; a blank value leaves the parameter unbindable.
 */
package org.xx.armory.bindings;

import java.lang.annotation.Annotation;

import org.xx.armory.commons.Validators;

public final class ParamAnnotation
{
    private final String name;
    private final boolean text;

    private ParamAnnotation(Param p)
    {
        Validators.notNull(p, "p");
        this.name = p.value().trim();
        this.text = p.text();
    }

    /**
     * Scans in array order and wraps the first Param found; returns null when there is none.
     */
    public static ParamAnnotation of(Annotation[] annotations)
    {
        Validators.notNull(annotations, "annotations");
        for (Annotation annotation : annotations)
        {
            if (annotation instanceof Param)
                return new ParamAnnotation((Param)annotation);
        }
        return null;
    }

    public final String getName()
    {
        return this.name;
    }

    public final boolean isBindable()
    {
        return !this.name.isEmpty();
    }

    public final boolean isText()
    {
        return this.text;
    }
}
