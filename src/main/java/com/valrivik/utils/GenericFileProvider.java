/*
 * Extends FileProvider without overriding anything, giving the app its own provider class.
 */
package com.valrivik.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
