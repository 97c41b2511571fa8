/*
 * Mutable holder of a title, timestamp and enabled flag, defaulting to empty, zero and true.
 */
package com.talnerel;

public final class ViewSettings
{
    public String title;
    public long timestamp;
    public boolean enabled;
    
    public ViewSettings() {
        super();
        this.timestamp = 0L;
        this.title = "";
        this.enabled = true;
    }
}
