package com.calvivio.newradio.utils;

/**
 * cursor null exception
 * 
 * 
 */
@SuppressWarnings("serial")
public class CursorNullException extends Exception {

}
