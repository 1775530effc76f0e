/*
 * Declares an empty class with no fields or methods.
 */
package com.valrivik.adapter;

public class SummaryTimeTodayAdapter {
}
