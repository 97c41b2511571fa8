package com.talnerel;

// Marker interface
public interface Marker {
}
