/*
 * Progress dialog that relies on the base dialog's layout inflation and deferred dismissal.
 */
package app.dialog;

import com.prinerex.mysterious.R;

public class ProgressDialog extends BaseDialogFragment {

    public ProgressDialog() {
        super(R.layout.dialog_progress_);
    }
}
