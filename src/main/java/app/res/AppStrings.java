/*
 * Holds R string ids as int constants; each still has to be resolved through a Context before it
 * can be shown.
 */
package app.res;

import com.telvotia.app.yms.R;

/**
 * String resources of the ALPR item edit dialog's buttons.
 */
public final class AppStrings {
    public static final int updateButton = R.string.update_button;
    public static final int addButton = R.string.add_button;

    private AppStrings() {
    }
}
