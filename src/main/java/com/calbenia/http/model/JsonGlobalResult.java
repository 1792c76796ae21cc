/*
 * Envelope for server JSON replies, which callers in this code treat as successful only when code
 * is 0.
 */
package com.calbenia.http.model;

public class JsonGlobalResult<T> {
    public int code;
    public String msg;
    public T data;
}
