/*
 * Holds two spinner layout ids: one for the closed spinner's row and one for each dropdown row.
 */
package app.res;

import com.telvotia.app.yms.R;

/**
 * Spinner row layouts shared by the plate-type spinners.
 */
public final class LayoutRes {
    public static final int spinnerItem = R.layout.spinner_text;
    public static final int spinnerDropdownItem = R.layout.simple_spinner_dropdown;

    private LayoutRes() {
    }
}
