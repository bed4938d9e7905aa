package lanvito.buddy.helperclasses;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Spinning "please wait" dialog. One instance is shared by all the fetches of a screen, so showing
 * it while it shows and dismissing it when it is gone do nothing.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Set only by show and dismiss here, so repeated or overlapping calls from several fetches do
     * nothing.
     */
    private boolean showing;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        if (!showing) {
            showing = true;
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        if (showing) {
            showing = false;
            // Allowing state loss lets a fetch that finishes after the activity saved its state
            // still close the dialog.
            super.dismissAllowingStateLoss();
        }
    }
}
