/*
 * Pairs a view with a rank; sorting puts higher ranks first.
 */
package com.talnerel;

import android.view.View;

public final class ViewRank implements Comparable {
   public View view;
   public int rank;

   @Override
   public final int compareTo(Object other) {
      return ((ViewRank)other).rank - this.rank;
   }
}
