/*
 * Dialog button listener whose behavior is picked by the integer mode given at construction.
 * onClick switches on that mode and, for most values, dismisses the dialog that was clicked. Mode
 * 22 also sets the shared static AbstractPagerActivity.sSyncing flag before dismissing. A few
 * modes make no call on the dialog at all.
 */
package com.talnerel;

public final class DismissClickListener2 implements android.content.DialogInterface.OnClickListener {
    /**
     * Selects the branch taken in onClick. It is final, so one instance keeps the same behavior
     * for its whole life, and callers reuse this one class for many dialogs by passing different
     * values.
     */
    public final int mode;

    public DismissClickListener2(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        // The which argument is never read, so every button of a dialog sharing this listener gets
        // the same outcome.
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                break;

            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;

            case 6:
                dialog.dismiss();
                break;

            case 8:

            dialog.dismiss();
            break;


            case 9:
                dialog.dismiss();
                break;
            case 10:
                dialog.dismiss();
                break;
            case 11:
                dialog.dismiss();
                break;
            case 12:
                dialog.dismiss();
                break;

            case 13:
                dialog.dismiss();
                break;

            case 14:
                dialog.dismiss();
                break;

            case 15:
                dialog.dismiss();
                break;

            // Modes 16, 17, 18, 24 and 26 make no call on the dialog, so this listener itself
            // leaves it showing.
            case 16:
                break;

            case 17:
                break;

            case 18:
                break;
            case 19:
                dialog.dismiss();
                break;

            case 20:
                dialog.dismiss();
                break;
            case 21:
                dialog.dismiss();
                break;
            case 22:
                // This is the only mode that touches state outside the dialog. The static flag is
                // set before dismiss, so it already reads true by the time the dialog closes.
                com.talnerel.AbstractPagerActivity.sSyncing = true;
                dialog.dismiss();
                break;
            case 23:
                dialog.dismiss();
                break;
            case 24:
                break;
            case 25:
                dialog.dismiss();
                break;
            case 26:
                break;
            case 27:
                dialog.dismiss();
                break;
            case 28:
                dialog.dismiss();
                break;

            // Any mode without a case, such as 7, a negative value or anything above 28, lands
            // here and makes no call on the dialog.
            default:
        }

    }

    private final void onClickOne(android.content.DialogInterface dialog, int which) {

    }

    private final void onClickTwo(android.content.DialogInterface dialog, int which) {

    }

    private final void onClickThree(android.content.DialogInterface dialog, int which) {

    }

    private final void onClickFour(android.content.DialogInterface dialog, int which) {

    }

    private final void onClickFive(android.content.DialogInterface dialog, int which) {

    }

    private final void onClickSix(android.content.DialogInterface dialog, int which) {

    }

    private final void onClickSeven(android.content.DialogInterface dialog, int which) {

    }
}
