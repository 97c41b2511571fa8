package callbacks;

import java.io.Serializable;

/**
 * Implemented by ViewUtils (both members do nothing there).
 */
public interface ViewCallback {
    void onReset();

    void onEvent(int event, Serializable data);
}
