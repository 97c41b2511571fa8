/*
 * Empty marker interface; implementing types gain no methods from it.
 */
package com.talnerel;

public interface Tagged {
}
