/*
 * Wraps CameraX for one activity: startCamera fetches the ProcessCameraProvider asynchronously
 * and, on the main thread, binds a preview and an image-capture use case to the activity
 * lifecycle. The binding fills the shared fields cameraProvider, imageCapture and camera, which
 * the other public methods read. Torch, zoom and takePicture do nothing until a bind has
 * succeeded. takePicture saves a photo to a file and reports either its absolute path or an error
 * text through the two callbacks passed to the constructor. The single-thread executor is created
 * here and released by shutdownExecutor.
 */
package app.capture;

import com.google.common.util.concurrent.ListenableFuture;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import kotlin.Unit;

import app.imageloader.ImageUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function1;

public final class CameraController {

    private final AppCompatActivity activity;
    private final Context context;
    private final androidx.camera.view.PreviewView previewView;
    /**
     * Receives the absolute path of a saved photo; onError receives the capture exception's
     * toString. Both run on the main executor.
     */
    private final Function1<? super String, Unit> onSuccess;
    private final Function1<? super String, Unit> onError;
    /**
     * Set only in startCameraOn, once the provider future has completed; bindUseCases throws while
     * it is still null.
     */
    private ProcessCameraProvider cameraProvider;
    private ImageCapture imageCapture;
    private Camera camera;
    private ExecutorService cameraExecutor;
    /**
     * CameraX lens-facing constant: 0 selects the front camera and 1 the back camera. It is read
     * each time a selector is built.
     */
    private int lensFacing;

    public CameraController(AppCompatActivity owner, Context context, androidx.camera.view.PreviewView viewPreview, Function1<? super String, Unit> onSuccess, Function1<? super String, Unit> onError) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "owner");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewPreview, "viewPreview");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onError, "onError");
        this.activity = owner;
        this.context = context;
        this.previewView = viewPreview;
        this.onSuccess = onSuccess;
        this.onError = onError;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(executor, "newSingleThreadExecutor()");
        this.cameraExecutor = executor;
        // Starts on the back camera until startCamera supplies a flag.
        this.lensFacing = 1;
    }

    /**
     * Builds a new selector, preview and ImageCapture on every call, so a rebind (for example
     * after switching lenses) replaces imageCapture with the newly bound instance.
     */
    private final void bindUseCases() {
        ProcessCameraProvider provider = this.cameraProvider;
        if (provider == null) {
            throw new IllegalStateException("Camera initialization failed.");
        }

        CameraSelector cameraSelector = buildCameraSelector();

        Preview preview = buildPreview();
        this.imageCapture = buildImageCapture();

        // Existing bindings are cleared first, so binding the new preview and capture use cases to
        // the same lifecycle does not clash with the previous ones.
        provider.unbindAll();

        try {
            Camera bindToLifecycle = provider.bindToLifecycle(this.activity, cameraSelector, preview, this.imageCapture);
            this.camera = bindToLifecycle;
            if (bindToLifecycle != null) {
                CameraControl control = bindToLifecycle.getCameraControl();
                if (control != null) {
                    // Each successful bind resets linear zoom to 0, the widest end of the 0–1
                    // range.
                    control.setLinearZoom(0.0f);
                }
            }
            // The preview surface is attached only after binding succeeds; if binding throws, this
            // line is skipped as well.
            preview.setSurfaceProvider(this.previewView.getSurfaceProvider());
        } catch (Exception e) {
            // A binding failure is only logged; neither callback is invoked, so the caller gets no
            // signal.
            Log.e(ContentValues.TAG, "Use case binding failed " + e);
        }
    }

    /**
     * Only Boolean.TRUE picks the front lens (0); FALSE and null both give the back lens (1).
     * areEqual compares without throwing on null.
     */
    private final int updateLensFacing(Boolean isFrontCamera) {
        this.lensFacing = kotlin.jvm.internal.Intrinsics.areEqual(isFrontCamera, Boolean.TRUE) ? 0 : 1;
        return this.lensFacing;
    }

    private final CameraSelector buildCameraSelector() {
        CameraSelector build = new CameraSelector.Builder()
                .requireLensFacing(this.lensFacing)
                .build();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(build, "Builder()\n            .r…ing)\n            .build()");
        return build;
    }

    /**
     * Minimize-latency mode favors shutter speed over image quality; the 16:9 target aspect ratio
     * is a request that CameraX may approximate.
     */
    private final ImageCapture buildImageCapture() {
        ImageCapture build = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                .build();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(build, "Builder()\n            .s…6_9)\n            .build()");
        return build;
    }

    private final Preview buildPreview() {
        Preview build = new Preview.Builder().build();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(build, "Builder()\n            .build()");
        return build;
    }

    /**
     * Runs as the future's listener on the main thread, so get() returns the completed provider
     * without blocking. Any checked exception from get() or the IllegalStateException from
     * bindUseCases is rethrown unchanged through sneakyThrow. The lens is updated before binding
     * so that the selector uses the new value.
     */
    private static final void startCameraOn(CameraController cameraController, ListenableFuture<ProcessCameraProvider> cameraProviderFuture, Boolean isFrontCamera) {
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cameraController, "this$0");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cameraProviderFuture, "$cameraProviderFuture");
            cameraController.cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
            cameraController.updateLensFacing(isFrontCamera);
            cameraController.bindUseCases();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Silently ignored before a successful bind, because camera is still null.
     */
    public final void enableTorch(boolean isTorchEnabled) {
        CameraControl cameraControl;
        Camera camera = this.camera;
        if (camera == null || (cameraControl = camera.getCameraControl()) == null) {
            return;
        }
        cameraControl.enableTorch(isTorchEnabled);
    }

    /**
     * ratio is CameraX linear zoom, where 0 is minimum and 1 is maximum zoom; the call is a no-op
     * before a bind.
     */
    public final void setZoomRatio(float ratio) {
        CameraControl cameraControl;
        Camera camera = this.camera;
        if (camera == null || (cameraControl = camera.getCameraControl()) == null) {
            return;
        }
        cameraControl.setLinearZoom(ratio);
    }

    /**
     * Returns at once; the provider lookup and binding happen later on the main thread. Each call
     * rebinds with the lens chosen by isFrontCamera.
     */
    public final void startCamera(Boolean isFrontCamera) {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this.context);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(cameraProviderFuture, "getInstance(context)");
        final CameraController cameraController = this;
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public final void run() {
                startCameraOn(cameraController, cameraProviderFuture, isFrontCamera);
            }

        }, ContextCompat.getMainExecutor(this.context));
    }

    /**
     * Stops the executor from accepting new tasks; it does not unbind the camera.
     */
    public final void shutdownExecutor() {
        this.cameraExecutor.shutdown();
    }

    /**
     * Returns without a callback when nothing has been bound yet. Both capture callbacks run on
     * the main executor. An exception thrown while preparing the output, for example by
     * getCameraImageFile, is only printed and reaches neither callback.
     */
    public final void takePicture() {
        try {
            ImageCapture imageCapture = this.imageCapture;
            if (imageCapture == null) {
                return;
            }
            // The destination path is chosen by ImageUtils for this activity. Its captured
            // reference lets onImageSaved report the same path.
            final File file = ImageUtils.getCameraImageFile(this.activity);
            ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(file)
                    .build();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(outputOptions, "Builder(outputFile).build()");
            imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this.activity), new ImageCapture.OnImageSavedCallback() {

                @Override
                public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(outputFileResults, "outputFileResults");
                    Function1<? super String, Unit> unaryFunction = onSuccess;
                    String absolutePath = file.getAbsolutePath();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(absolutePath, "outputFile.absolutePath");
                    unaryFunction.invoke(absolutePath);
                }

                @Override
                public void onError(ImageCaptureException exception) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
                    Function1<? super String, Unit> unaryFunction = onError;
                    unaryFunction.invoke(exception.toString());
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast does not check the type and the original throwable is
        // thrown as it is. The RuntimeException return type lets callers write "throw
        // sneakyThrow(x)" to satisfy flow analysis; the method never returns normally.
        throw (T) thrown;
    }

}
