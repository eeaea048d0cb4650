/*
 * Ties a Camera to the lifecycle of a SurfaceView's surface. The constructor registers this object
 * for the surface's callbacks. The camera is attached to the surface when it is created, and
 * attached again with the preview started whenever the surface changes. The preview is stopped
 * when the surface is destroyed.
 */
package util;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Holds the camera's SurfaceView for CameraActivity and keeps the preview attached to its surface.
 * previewHolder is the surface's holder, for a camera opened after the surface exists.
 */
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

    public static SurfaceHolder previewHolder;
    private final SurfaceView surfaceView;
    private Camera camera;

    public CameraPreview(Context context, SurfaceView surfaceView) {
        super(context);
        this.surfaceView = surfaceView;
        // previewHolder is static, so each new instance replaces the holder that any earlier one
        // stored.
        previewHolder = surfaceView.getHolder();
        previewHolder.addCallback(this);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (surfaceView.getParent() == this) {
            // The surface view fills this group's whole area from its own origin: width r − l,
            // height b − t.
            surfaceView.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs after every size or format change. The holder is attached again before
        // startPreview, and any failure, including runtime exceptions, is only printed.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Only the preview stops here; the camera stays open and remains the caller's to
            // release.
            camera.stopPreview();
        }
    }
}
