package app.ui.adapter;

/**
 * Receives a picked string value.
 */
public interface StringPickListener {

    /**
     * Called by the picker with the selected string.
     */
    public void onStringPicked(String value);
}
