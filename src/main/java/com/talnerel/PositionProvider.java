/*
 * Supplies an integer position through its single getter.
 */
package com.talnerel;

public interface PositionProvider {
    int getPosition();
}
