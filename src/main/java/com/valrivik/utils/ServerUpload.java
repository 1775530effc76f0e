/*
 * Declares an empty class with no fields or methods.
 */
package com.valrivik.utils;

public class ServerUpload {
}
