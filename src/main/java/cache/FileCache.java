package cache;

import android.os.Handler;
import android.os.Message;

import com.talnerel.DirAndFileActivity;
import com.talnerel.IntPair2;
import com.talnerel.PracticeDialog;

/**
 * The Handler of two screens; kind picks the branch.
 * Kind 3, the file browser (DirAndFileActivity.instance): message 1 from the loader builds the
 * pager with arg1 + pageLimit pages, opened at page arg1 (arg1 is the size of the folder
 * stack); message 14 updates the selection and title.
 * Kind 4, the compare dialogs (PracticeDialog modes 19–22): each option posts three codes,
 * finished / progress / stopped (codes 1–3 for options 0–3, 4–6 for options 4–5, 11–13 for
 * option 6, 14–16 for option 7) to the dialog on screen. A finished run confirms and queues
 * the import, progress updates the message, a stopped run only confirms. Codes 7–10 (no notes,
 * modes 19–22) close that mode's dialog.
 */
public final class FileCache extends Handler {
    public final int kind;

    public FileCache(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (kind == 3) {
            DirAndFileActivity activity = DirAndFileActivity.instance;
            if (activity == null) {
                return;
            }
            if (message.what == 1) {
                activity.pagerAdapter.pageLimit = message.arg1 + DirAndFileActivity.pageLimit;
                activity.viewPager.setAdapter(activity.pagerAdapter);
                activity.currentPosition = message.arg1;
                activity.viewPager.setCurrentItem(message.arg1);
            } else if (message.what == 14) {
                activity.updateSelection();
            }
            return;
        }
        int what = message.what;
        if (what >= 7 && what <= 10) {
            PracticeDialog dialog = dialogFor(what - 7);
            if (dialog != null) {
                dialog.resetAndDismiss();
            }
            return;
        }
        // The other codes go to the compare dialog on screen; which of the three they are
        // follows from the code's place in its group.
        PracticeDialog dialog = null;
        for (int i = 0; i < 4 && dialog == null; i++) {
            PracticeDialog candidate = dialogFor(i);
            if (candidate != null && candidate.isShowing()) {
                dialog = candidate;
            }
        }
        if (dialog == null) {
            return;
        }
        int step = (what <= 6 ? what - 1 : what - 11) % 3;
        if (step == 0) {
            dialog.confirmAndSave((IntPair2) message.obj);
        } else if (step == 1) {
            dialog.updateMessage();
        } else {
            dialog.onConfirm((IntPair2) message.obj);
        }
    }

    /** 0..3 = the dialog of mode 19..22. */
    private static PracticeDialog dialogFor(int index) {
        switch (index) {
            case 0:
                return PracticeDialog.dialog19;
            case 1:
                return PracticeDialog.dialog20;
            case 2:
                return PracticeDialog.dialog21;
            default:
                return PracticeDialog.dialog22;
        }
    }
}
