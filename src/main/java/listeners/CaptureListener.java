/*
 * A single callback receives the chosen row as four strings.
 */
package listeners;

/**
 * Receives the LPR capture row picked in LprCaptureAdapter; LPRCaptureActivity implements it.
 */
public interface CaptureListener {
    void setLprSelection(String date, String time, String lprId, String lprType);
}
