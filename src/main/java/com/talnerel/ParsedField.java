package com.talnerel;

/**
 * Two values and a number. The label parsers put the head in result, the kind in kind and the
 * rest in value; the LRU index writer keeps its stream, record count and path here, and a search
 * worker its two databases and list id.
 */
public final class ParsedField {
    public Object result;
    public int kind;
    public Object value;

    public ParsedField() {
    }

    public ParsedField(Object result, int kind, Object value) {
        this.result = result;
        this.kind = kind;
        this.value = value;
    }
}
