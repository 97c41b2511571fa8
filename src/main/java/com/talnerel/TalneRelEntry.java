/*
 * Records a row id, a page number and a key, and packs two values that SettingsStore resolves for
 * the current year into one int.
 */
package com.talnerel;

import app.base.AppUtils;

public final class TalneRelEntry {
    public TalneRelEntry(int rowId, int pageNo, int category, String dbKey) {
        this.rowId = rowId;
        this.pageNo = pageNo;
        this.keyName = dbKey;

        int day = SettingsStore.resolveMonth(pageNo, category, AppUtils.currentYear());
        int second = SettingsStore.resolveDay(pageNo, category, AppUtils.currentYear());
        // The low four bits hold resolveMonth's result and the higher bits hold resolveDay's. For
        // example, 5 and 12 give 5 | 192 = 197.
        packedFlags = day | (second << 4);
    }

    public final int rowId;
    public final int pageNo;
    public final String keyName;
    public int packedFlags;

}
