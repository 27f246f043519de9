/*
 * Dialog button listener that keeps the closeAfter flag but does nothing on click. The alert's own
 * button handling still dismisses the dialog.
 */
package app.permission;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public final boolean closeAfter;

    public NoOpClickListener(boolean closeAfter) {
        this.closeAfter = closeAfter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
