package com.talnerel;

import java.text.Collator;
import java.util.ArrayList;

/**
 * Defaults are an empty query, sortMode -1, no documents, no match or section lists, and zero counts.
 */
public final class SortState {
   public int loadMode;
   public int sortMode;
   public int scope;
   public Group[] documents;
   public ArrayList matches;
   public ArrayList sections;
   public int matchCount;
   public Collator collator;
   public String query;

   public SortState() {
      this.query = "";
      this.sortMode = -1;
      this.documents = null;
      this.loadMode = 0;
      this.scope = 0;
      this.matchCount = 0;
      this.matches = null;
      this.sections = null;
   }
}
