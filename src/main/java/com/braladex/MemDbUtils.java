/*
 * Final class with no members, so it cannot be subclassed.
 */
package com.braladex;

public final class MemDbUtils {

}
