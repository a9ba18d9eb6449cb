/*
 * Checked I/O exception carrying only a detail message.
 */
package com.android.library.http;

import java.io.IOException;

public class Base64DataException extends IOException
{
    public Base64DataException(String detailMessage)
    {
        super(detailMessage);
    }

}
