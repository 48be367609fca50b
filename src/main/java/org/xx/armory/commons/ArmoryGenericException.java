/*
 * Abstract unchecked base exception whose protected constructors pass message and cause straight
 * to RuntimeException, so subclasses need no throws declarations.
 */
package org.xx.armory.commons;

public abstract class ArmoryGenericException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    protected ArmoryGenericException()
    {
    }

    protected ArmoryGenericException(String message)
    {
        super(message);
    }

    protected ArmoryGenericException(Throwable cause)
    {
        super(cause);
    }

    protected ArmoryGenericException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
