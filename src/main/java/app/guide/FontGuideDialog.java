/*
 * Full-screen guide with two visual states: it starts with pendingIcon shown and doneIcon and
 * doneText hidden, and a tap on the check image swaps these and shows a ticked check. Tapping
 * doneText opens a SubsGuideDialog, and this dialog dismisses only when that one is dismissed, so
 * the two close together. A looping ValueAnimator drives FontGuideAnimator, which reads
 * pendingIcon and doneIcon on each frame, so both fields must be assigned before the animator
 * starts.
 */
package app.guide;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinerex.mysterious.R;

import app.dialog.BaseDialogFragment;

public class FontGuideDialog extends BaseDialogFragment {
    public ImageView pendingIcon;
    public ImageView doneIcon;
    public TextView doneText;

    public FontGuideDialog() {
        super(R.layout.dialog_font_guide);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(this.layoutId, viewGroup, false);
        // doneText is also the view that opens SubsGuideDialog; while it is GONE it receives no
        // taps, so that path becomes available only after the check tap.
        this.doneText = inflate.findViewById(R.id.textView20);
        this.pendingIcon = inflate.findViewById(R.id.imageView11);
        this.doneIcon = inflate.findViewById(R.id.imageView9);
        this.pendingIcon.setVisibility(View.VISIBLE);
        this.doneIcon.setVisibility(View.GONE);
        this.doneText.setVisibility(View.GONE);
        final ImageView check = inflate.findViewById(R.id.check);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FontGuideDialog.this.pendingIcon.setVisibility(View.GONE);
                FontGuideDialog.this.doneIcon.setVisibility(View.VISIBLE);
                FontGuideDialog.this.doneText.setVisibility(View.VISIBLE);
                // Nothing toggles back, so repeated taps on the check simply reapply the same done
                // state.
                check.setImageResource(R.mipmap.font_guide_check_cheked);
            }
        });
        inflate.findViewById(R.id.textView20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Each tap on doneText builds a new SubsGuideDialog with its own dismiss listener.
                final SubsGuideDialog subsGuideDialog = new SubsGuideDialog();
                subsGuideDialog.addDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        // Dismissing the SubsGuideDialog in any way also dismisses this guide.
                        FontGuideDialog.this.dismissSafely();
                    }
                });
                subsGuideDialog.showIfHidden();
            }
        });
        // Runs 0 to 1 to 0 in 1200 ms, restarting forever.
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f, 0.0f);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1200L);
        // The listener cancels the animation once this dialog is dismissed or detached.
        animator.addUpdateListener(new FontGuideAnimator(this));
        animator.start();
        return inflate;
    }

    @Override
    public void configureWindow(final WindowManager.LayoutParams layoutParams) {
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }
}
