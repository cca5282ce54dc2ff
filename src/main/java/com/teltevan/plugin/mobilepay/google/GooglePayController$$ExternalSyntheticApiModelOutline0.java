package com.teltevan.plugin.mobilepay.google;

/**
 * Empty abstract holder class with no members.
 */
public abstract class GooglePayController$$ExternalSyntheticApiModelOutline0 {
}
