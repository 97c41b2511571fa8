/*
 * Groups a context and title with a list of sources; the constructor starts that list empty and
 * adds the given record, wrapped with index -1, only when it is non-null.
 */
package com.talnerel;

import android.content.Context;

import java.util.ArrayList;

public final class SearchQuery {
   public final Context context;
   public final String title;
   public ArrayList items = null;
   public String[] labels = null;

   public SearchQuery(final Context context, final CacheRecord2 noteItem, final String title) {
      this.context = context;
      this.items = new ArrayList();
      if (noteItem != null) {
         this.items.add(new IndexedSource(noteItem, -1));
      }
      this.title = title;
   }
}
