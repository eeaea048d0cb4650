package app.inqueue;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * This Fragment serves as the host for the Dialog handed to it through setDialog.
 */
public class DialogHostFragment extends DialogFragment {

    private Dialog dialogHostFragment = null;

    /**
     * This shall be called to prepare the dialog to be hosted.
     * @param dialog Dialog which shall be hosted by this fragment.
     */
    public void setDialog(Dialog dialog){
        this.dialogHostFragment = dialog;
    }

    /**
     * Returns what setDialog stored. A host that the system recreates after a rotation or a
     * restore has none, so it shows no dialog and removes itself.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.dialogHostFragment == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
        return this.dialogHostFragment;
    }

}
