package com.teltevan.plugin.mobilepay.google.exception;

/**
 * Class represents an exception that shall be thrown
 * when there is an invalid incoming data
 */
public class InvalidDataException extends Exception {}
