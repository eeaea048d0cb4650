/*
 * Represents an operation as Success, as Error with a message and quit flag, or as in-progress
 * Loading.
 */
package app.imageloader;

sealed class Result<out R> {
    data class Success<out T>(val data: T?) : Result<T>()
    data class Error<out T>(val message: String?, val data: T?, val isQuit: Boolean = false) : Result<T>()
    object Loading : Result<Nothing>()
}
