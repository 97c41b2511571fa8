/*
 * Dialog button listener whose behaviour is fixed by the kind code given at construction. On a
 * click it either dismisses the dialog or leaves it open, and it ignores which button was pressed.
 */
package com.talnerel;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    private void onFirstAction(DialogInterface dialog, int which) {


    }

    private void onSecondAction(DialogInterface dialog, int which) {


    }

    private void onThirdAction(DialogInterface dialog, int which) {


    }

    private void onFourthAction(DialogInterface dialog, int which) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Kinds 0, 1 and 4 to 8 dismiss the dialog. Kinds 2 and 3 return without dismissing. Any
        // value outside 0 to 8 matches no case, so the dialog also stays open.
        switch (kind) {
            case 0: {
                dialog.dismiss();
                return;
            }
            case 1: {
                dialog.dismiss();
                return;

            }
            case 2:
            case 3: {
                return;

            }
            case 4: {
                dialog.dismiss();
                return;

            }
            case 5: {
                dialog.dismiss();
                return;

            }
            case 6: {

                dialog.dismiss();
                return;
            }
            case 7: {


                dialog.dismiss();
                return;

            }
            case 8: {
                dialog.dismiss();
                return;
            }
        }
    }
}
