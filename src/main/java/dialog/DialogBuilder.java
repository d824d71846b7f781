package dialog;

/**
 * Options shared by {@link CommonDialog}s built together: whether a touch outside or Back
 * closes the dialog.
 */
public class DialogBuilder {

    public boolean cancelable;
    public boolean canceledOnTouchOutside;

    public static DialogBuilder create() {
        return new DialogBuilder();
    }
}
