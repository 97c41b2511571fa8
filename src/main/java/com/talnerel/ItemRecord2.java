/*
 * Holds one item's id, label, five integer fields and three untyped lists; it has no behaviour.
 */
package com.talnerel;

import java.util.ArrayList;

public final class ItemRecord2
{
    public int itemId;
    public String label;

    public int level;
    public int depth;
    public int rank;
    public int priority;
    public int position;

    public ArrayList childIds;
    public ArrayList links;
    public ArrayList tags;
}
