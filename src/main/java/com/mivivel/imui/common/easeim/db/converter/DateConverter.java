/*
 * Declares an empty class with no fields, methods or conversion logic.
 */
package com.mivivel.imui.common.easeim.db.converter;

public class DateConverter {
}
