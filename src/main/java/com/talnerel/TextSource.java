package com.talnerel;

/**
 * Widget source of type 3: a single row showing text. The widget factory starts it with no text,
 * which gives an empty list.
 */
public final class TextSource extends SettingsStore {
    public String text;

    @Override
    public final void refresh() {
    }

    @Override
    public final int getCount() {
        return text != null ? 1 : 0;
    }

    @Override
    public final DispatchCallbacks createThumbnail(int size, int format, int contentColor, String contentDescription) {
        return null;
    }

    @Override
    public final NoteSummary readItem(int index) {
        // Long.MIN_VALUE marks the row as undated, so the factory leaves the date line empty.
        if (text == null || index != 0) {
            return null;
        }
        NoteSummary summary = new NoteSummary();
        summary.body = text;
        summary.created = Long.MIN_VALUE;
        return summary;
    }
}
