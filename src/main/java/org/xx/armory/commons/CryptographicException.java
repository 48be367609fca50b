/*
 * Unchecked exception wrapping a security exception, reusing its message and keeping it as cause.
 */
package org.xx.armory.commons;

import java.security.GeneralSecurityException;

public class CryptographicException extends ArmoryGenericException
{
    public CryptographicException(GeneralSecurityException cause)
    {
        super(cause.getMessage(), cause);
    }
}
