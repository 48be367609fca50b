/*
 * Turns the settings collected by the base builder into a SimpleParameter, running beforeBuild
 * first. The value is normalized by SimpleParameter according to the chosen type.
 */
package org.xx.armory.db.impl;

import org.xx.armory.db.Parameter;

/**
 * {@link ParameterBuilder}的简单实现。
 * 
 */
final class SimpleParameterBuilder extends AbstractParameterBuilder {

    /**
     * 创建新的实例。
     * 
     * @param session
     *            {@link ParameterBuilder}所属的{@link Session}。
     * @param name
     *            参数名。
     */
    public SimpleParameterBuilder(AbstractSession session, String name) {
        super(session, name);
    }

    @Override
    public final Parameter build() {
        beforeBuild();

        // The constructor rejects a blank name, a null type or a null match. It also normalizes
        // the value, so the built parameter never holds a raw value.
        return new SimpleParameter(
                getName(),
                getType(),
                getDirections(),
                getMatch(),
                getValue());
    }
}
