/*
 * One-method callback that lets a screen request navigation without depending on its host
 * activity's type.
 */
package navigation;

/**
 * Implemented by the activity hosting the credit confirmation screens: the details screen asks it
 * to open the re-upload screen of the record shown.
 */
public interface CreditNavigation {
    void navigateToReupload();
}
