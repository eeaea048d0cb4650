/*
 * Three static fields tie the shadows to the methods that tests call. scene holds the JPEG that
 * every captured Image returns, previews counts repeating requests so showPreview can tell that a
 * camera2 preview has started, and previewing names the older-API camera whose preview callback is
 * waiting for a frame. install must run first in each test, because it registers camera 0 with
 * both APIs, sets the scene and clears previewing. After that, showPreview brings up the preview
 * surfaces, and show or a still capture puts pictures in.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the device's camera, which Robolectric does not have: one back camera. Through
 * camera2, its still captures deliver a JPEG of what it sees (a plain grey {@link #picture}) to
 * the ImageReader the capture targets; through the older camera API, its preview sends frames of
 * what it is shown ({@link #show}) to the preview callback, and a recording (MediaRecorder) leaves
 * a short MP4 file where it was asked to. Preview surfaces become available when a test says the
 * camera screen is drawn ({@link #showPreview}). A test class that
 * uses it names its shadows: {@code @Config(shadows = {DeviceCamera.Session.class,
 * DeviceCamera.Frame.class, DeviceCamera.Lens.class, DeviceCamera.Film.class})}.
 */
public final class DeviceCamera {

    /**
     * These fields are written and read both by the test thread and by the threads the app makes
     * camera calls on, so they are volatile or atomic.
     */
    private static volatile byte[] scene;
    /**
     * The count only ever grows, and showPreview compares it with a value it read beforehand, so
     * it never needs resetting.
     */
    private static final AtomicInteger previews = new AtomicInteger();
    /**
     * Lens sets this when a preview callback is registered, and show clears it once it delivers,
     * so one call to show gives one frame to one callback.
     */
    private static volatile Lens previewing;

    private DeviceCamera() {
    }

    /** Fits the device with its camera (a test's @Before). */
    public static void install() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        // The same back camera, with sensor orientation 90, is registered here for camera2 and
        // below for the older API, so the app sees the same device whichever path it takes.
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        // With 1600 by 1200, the map offers JPEG at 1600 by 1200 and preview outputs at 1600 by
        // 1200 and 320 by 240.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams(1600, 1200));
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", characteristics);
        // The scene matches the JPEG output size, so a still capture returns a picture of the size
        // the app asked for.
        scene = picture(1600, 1200);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // A QUALITY_LOW profile for camera 0, using MPEG-4 with H.264 video and AMR-NB audio, lets
        // the app set up a recording from CamcorderProfile.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_LOW,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 192000, 15, 176, 144,
                MediaRecorder.AudioEncoder.AMR_NB, 12200, 8000, 1));
        // Clears any camera that an earlier test left waiting for a frame.
        previewing = null;
    }

    /** A plain grey picture of that size, as JPEG. */
    public static byte[] picture(int width, int height) {
        // TYPE_INT_RGB has no alpha channel, which ImageIO's JPEG writer needs.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * The camera screen's preview surfaces become available, as they do once the screen is drawn
     * (Robolectric draws none), once the screen has put its preview up: the texture view (camera2)
     * opens the camera on it, and this waits until the preview runs; the surface view (older API)
     * reports its surface.
     */
    public static void showPreview(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // The screen puts its preview view up asynchronously, so this waits until either kind of
        // view is in the tree before going on.
        AppHost.waitUntil(() -> Forms.first(root, TextureView.class) != null || Forms.first(root, SurfaceView.class) != null);
        TextureView view = Forms.first(root, TextureView.class);
        if (view != null) {
            int before = previews.get();
            SurfaceTexture texture = new SurfaceTexture(0);
            view.setSurfaceTexture(texture);
            // Calling the listener directly takes the place of the system's first draw. The app
            // opens the camera on this texture at 1080 by 1440 and starts a repeating request,
            // which Session counts.
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1440);
            // before was read ahead of handing over the texture, so only a preview started after
            // this point ends the wait.
            AppHost.waitUntil(() -> previews.get() > before);
        }
        SurfaceView surface = Forms.first(root, SurfaceView.class);
        if (surface != null) {
            ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(surface).getFakeSurfaceHolder();
            Surface drawn = new Surface(new SurfaceTexture(0));
            // The proxy answers getSurface with a Surface of its own and passes every other holder
            // call on to Robolectric's FakeSurfaceHolder.
            SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                    (proxy, method, args) -> method.getName().equals("getSurface") ? drawn : method.invoke(fake, args));
            // The callbacks are copied first, so a callback that adds or removes callbacks while
            // it runs cannot disturb the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
                callback.surfaceCreated(holder);
                // surfaceCreated comes before surfaceChanged, the order Android uses, and the size
                // is the view's laid-out width and height.
                callback.surfaceChanged(holder, PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
            }
        }
    }

    /**
     * Holds this picture before the camera (older API) until its preview hands one frame of it
     * (NV21, at the preview size) to the preview callback.
     */
    public static void show(BufferedImage picture) {
        // Waits until some camera has a preview callback, because before that the frame would have
        // nowhere to go.
        AppHost.waitUntil(() -> previewing != null);
        Camera.Size size = previewing.previewSize();
        BufferedImage frame = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size.width, size.height);
        // The picture is centred on a white frame of the preview size, and a larger picture gets
        // negative offsets and is cropped evenly. Example: a 200-wide picture in a 640-wide frame
        // starts at x 220.
        g.drawImage(picture, (size.width - picture.getWidth()) / 2, (size.height - picture.getHeight()) / 2, null);
        g.dispose();
        // NV21 holds a full-size Y plane followed by interleaved V and U at quarter resolution, so
        // width * height * 3 / 2 bytes; at 640 by 480 that is 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so leaving the V and U half at 128 makes the frame greyscale; the
        // loop below fills only the Y bytes.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int rgb = frame.getRGB(x, y);
                // Luma uses weights of 299, 587 and 114 in thousandths. For white, (299 + 587 +
                // 114) * 255 / 1000 = 255, and integer division truncates any fraction.
                nv21[y * size.width + x] = (byte) ((299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000);
            }
        }
        // previewing is cleared before the callback runs, so a callback that registers a new
        // one-shot callback stays registered for the next show rather than being wiped out
        // afterwards.
        Lens lens = previewing;
        previewing = null;
        lens.invokePreviewCallback(nv21);
    }

    /** JPEG (BLOB) output of that size; preview (implementation-defined) outputs of that size and a fifth of it. */
    private static StreamConfigurationMap streams(int width, int height) {
        // Each output is given as format, width, height and an input flag of false; at 1600 by
        // 1200 the fifth-size preview is 320 by 240.
        StreamConfiguration[] outputs = {
                new StreamConfiguration(0x21, width, height, false),
                new StreamConfiguration(0x22, width, height, false),
                new StreamConfiguration(0x22, width / 5, height / 5, false),
        };
        StreamConfigurationDuration[] none = new StreamConfigurationDuration[0];
        // The map is given only output configurations, with empty duration arrays and null for
        // everything else.
        return new StreamConfigurationMap(outputs, none, none, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, false);
    }

    /** The capture session: a still capture exposes the scene into each target surface. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // No frames are produced; the request only counts as a running preview for
            // showPreview, and its callback is never called.
            previews.incrementAndGet();
            return 1;
        }

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // Each target surface gets one posted buffer, and for an ImageReader target that is
            // the new image the app then acquires, whose bytes come from Frame.
            for (Surface target : request.getTargets()) {
                Canvas canvas = target.lockCanvas(null);
                target.unlockCanvasAndPost(canvas);
            }
            // The capture callback is never called, so the app gets its picture only through the
            // ImageReader.
            return 1;
        }
    }

    /** An image the ImageReader hands out: one plane holding the JPEG of the scene. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {

        @Implementation
        protected Image.Plane[] getPlanes() {
            // Every call copies the scene into a fresh buffer positioned at 0, so reading or
            // changing one image's bytes never alters what other images return.
            final ByteBuffer jpeg = ByteBuffer.wrap(scene.clone());
            return new Image.Plane[]{new Image.Plane() {
                @Override
                public int getRowStride() {
                    // Both strides are 0 because the plane holds compressed JPEG bytes, not rows
                    // of pixels.
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return jpeg;
                }
            }};
        }
    }

    /** The older camera API: the camera whose preview waits for a frame is the one {@link #show} feeds. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {

        @Implementation
        @Override
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            // super runs first so that ShadowCamera keeps its own record of the callback, which
            // invokePreviewCallback uses.
            super.setOneShotPreviewCallback(callback);
            // A null callback releases this camera from show, and a non-null one makes it the
            // camera that show feeds, replacing any camera registered before.
            previewing = callback == null ? null : this;
        }

        @Implementation
        @Override
        protected void setPreviewCallback(Camera.PreviewCallback callback) {
            super.setPreviewCallback(callback);
            previewing = callback == null ? null : this;
        }

        Camera.Size previewSize() {
            // The size is whatever the app last set in the camera parameters, so the frame built
            // by show matches what the app expects.
            return getParameters().getPreviewSize();
        }
    }

    /** The recorder: a stopped recording leaves a short MP4 (its file-type box) at the output path. */
    @Implements(MediaRecorder.class)
    public static class Film extends ShadowMediaRecorder {

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // getOutputPath is the path the app gave to setOutputFile, and the file is written
            // only after the recorder has stopped.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                // The first four bytes give the box size as 24, the length of the whole array, so
                // the file holds exactly one complete box.
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
