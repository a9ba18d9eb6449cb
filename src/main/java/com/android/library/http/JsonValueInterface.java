/*
 * Contract for objects that supply their own escaped JSON value as bytes.
 */
package com.android.library.http;

public interface JsonValueInterface
{
    byte[] getEscapedJsonValue();
}
