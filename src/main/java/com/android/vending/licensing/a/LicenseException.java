/*
 * A checked exception that carries an optional message and no other state.
 */
package com.android.vending.licensing.a;

public class LicenseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public LicenseException ()
    {
        super();
    }

    public LicenseException (String message)
    {
        super(message);
    }
}
