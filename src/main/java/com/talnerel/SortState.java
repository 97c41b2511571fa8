package com.talnerel;

import java.text.Collator;
import java.util.ArrayList;

/**
 * Defaults are an empty query, sortKey -1, no groups, no match or pending lists, and zero counts.
 */
public final class SortState {
   public int filterMode;
   public int sortKey;
   public int scope;
   public model.Group[] groups;
   public ArrayList matches;
   public ArrayList pending;
   public int matchCount;
   public Collator collator;
   public String query;

   public SortState() {
      this.query = "";
      this.sortKey = -1;
      this.groups = null;
      this.filterMode = 0;
      this.scope = 0;
      this.matchCount = 0;
      this.matches = null;
      this.pending = null;
   }
}
