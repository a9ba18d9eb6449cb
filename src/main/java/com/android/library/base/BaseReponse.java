/*
 * Holds a response's integer code, description text and payload of type T in public fields.
 */
package com.android.library.base;

public class BaseReponse<T> {
	public int Code;
	public String Desc;
	public T Data;

}
