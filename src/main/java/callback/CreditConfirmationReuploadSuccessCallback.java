/*
 * The single method takes no arguments, so the implementer learns nothing about the upload itself.
 */
package callback;

/**
 * Implemented by the activity hosting the credit re-upload screen: told when the server has
 * accepted the re-upload and the user has closed the success dialog.
 */
public interface CreditConfirmationReuploadSuccessCallback {
    void onUploadSuccess();
}
