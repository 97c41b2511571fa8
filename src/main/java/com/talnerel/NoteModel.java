package com.talnerel;

import app.base.AppUtils;

public final class NoteModel {

    public int parentId;
    public int noteId;
    public int[] tagIds;
    public int folderId;
    public String title;
    public String body;
    public String preview;

    public int position;
    public int color;
    public long created;
    public int state;

    public long snoozeAt;
    public long alarmAt;

    /**
     * Empty titles become null, so null is the only "no title" value to test for.
     */
    public final void setTitle(String title) {
        // an empty title is stored as no title
        if ((title != null) && (title.length() == 0))
            title = null;
        this.title = title;
    }

    public NoteModel() {
    }

    public NoteModel(int notePk, int remPk, int[] tags, int catPk, String title, String body, String preview) {
        // Both start at Long.MIN_VALUE here, while the no-argument constructor leaves them at 0.
        snoozeAt = Long.MIN_VALUE;
        alarmAt = Long.MIN_VALUE;
        this.parentId = remPk;
        noteId = notePk;
        tagIds = tags;
        folderId = catPk;
        setTitle(title);
        this.body = body;

        // preview must not be null when AppUtils.enabled is false, because its newlines are
        // then replaced with spaces.
        if (!AppUtils.enabled)
            this.preview = preview.replace('\n', ' ');
        else
            this.preview = preview;
    }
}
