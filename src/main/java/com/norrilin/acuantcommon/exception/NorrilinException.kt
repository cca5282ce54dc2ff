/*
 * An Exception subclass that carries only a message string.
 */
package com.norrilin.acuantcommon.exception

class NorrilinException(message: String) : Exception(message)
