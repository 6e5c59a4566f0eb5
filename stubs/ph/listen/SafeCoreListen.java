package ph.listen;

/**
 * Stand-in for the signing page SDK's listener (proprietary, no registry serves it). The page's
 * calls come in through {@link #callSafe}, whose answer (the page's json) goes to {@link #received}.
 */
public abstract class SafeCoreListen {

    public abstract void received(String json);

    public void callSafe(String json) {
        received(json);
    }
}
