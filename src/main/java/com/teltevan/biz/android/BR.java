/*
 * Empty binding-id holder whose only id, _all, is zero.
 */
package com.teltevan.biz.android;

public class BR {
    public static final int _all = 0;
}
