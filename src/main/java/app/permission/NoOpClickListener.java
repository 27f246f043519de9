package app.permission;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public final boolean closeAfter;

    public NoOpClickListener(boolean z) {
        this.closeAfter = z;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
