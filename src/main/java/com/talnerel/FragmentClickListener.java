/*
 * Click listener for ItemFragment controls, chosen by kind. Kind 0 shows activity dialog 14, and
 * kinds 1 and 2 open the item screen for the current item with different flag values. Any other
 * kind opens ItemFunctionsActivity for the fragment's database.
 */
package com.talnerel;

import android.content.Intent;
import android.view.View;

public final class FragmentClickListener implements View.OnClickListener {
    public final int kind;
    public final ItemFragment owner;

    public FragmentClickListener(ItemFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                this.owner.getActivity().showDialog(14);
                return;
            case 1:
                // Request codes 12, 20 and 11 are what the fragment's onActivityResult receives
                // back, telling it which screen returned.
                owner.startActivityForResult(
                    AbstractPagerActivity.buildItemIntent(owner.getActivity(), owner.m_dbName, 536870914, owner.m_curf, -1),
                    12);
                return;
            case 2:
                owner.startActivityForResult(
                    AbstractPagerActivity.buildItemIntent(owner.getActivity(), owner.m_dbName, 805306370, owner.m_curf, -1),
                    20);
                return;
            default:
                Intent intent = new Intent(owner.getActivity(), ItemFunctionsActivity.class);
                // The DBNM extra carries the database name the functions screen works on.
                intent.putExtra("DBNM", owner.m_dbName);
                owner.startActivityForResult(intent, 11);
                return;
        }
    }
}
