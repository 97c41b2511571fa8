package listeners;

/**
 * The start/stop callback that AppUtils implements (its onStart and onStop overrides).
 */
public interface Callback {

    void onStart();

    void onStop();
}
