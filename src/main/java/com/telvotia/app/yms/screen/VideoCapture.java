/*
 * Landscape, full-screen recorder that previews the camera, records one clip on a button tap and
 * returns the file path and the caller's row position as its result. Tapping starts
 * prepareMediaRecorder2, which reopens the camera for MediaRecorder and writes an MP4 under a
 * video folder; a 30-second countdown or a second tap ends the clip through stopRecording. The
 * camera, recorder and isRecording fields are shared by the click handler, timer and lifecycle
 * methods, and onPause releases the recorder before the camera.
 */
package com.telvotia.app.yms.screen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvotia.app.yms.R;

import java.io.File;
import java.io.IOException;

import util.AppUtils;

public class VideoCapture extends Activity {

    private Camera camera;
    private CameraPreview preview;
    private MediaRecorder recorder;
    private Button captureButton;
    protected FrameLayout cameraContainer;
    private TextView timerText;
    CountDownTimer countDownTimer;

    private boolean isRecording = false;

    private String fileName, ymsId;
    private File videoDir;
    private int clickedPosition;
    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Attempt to get the Camera instance
     */
    private Camera openCamera() {
        // Camera.open() opens the first back-facing camera; any failure is logged and null is
        // returned.
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Step order matters: the camera is unlocked for the recorder, sources are set before the
     * profile, and the output file, limits and preview surface are set before prepare.
     */
    private boolean prepareMediaRecorder2() {
        camera = openCamera();
        recorder = new MediaRecorder();

        camera.unlock();
        recorder.setCamera(camera);

        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // From Android 11 (API 30) the app-specific documents folder is used, otherwise the
        // external storage root; in both cases clips go into a video subfolder.
        videoDir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ?
                new ContextWrapper(getApplicationContext()).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) :
                Environment.getExternalStorageDirectory();

        File dir = new File(videoDir.getAbsolutePath() + "/video");
        if (!dir.isDirectory())
            dir.mkdirs();

        // With ymsId "Y1" and a clock reading of 123456 the file is "Y1_123456.mp4"; without a
        // ymsId extra it is "_123456.mp4".
        fileName = String.format("%s.mp4", ymsId + "_" + System.currentTimeMillis());

        // Starts from the low-quality profile and overwrites it with 176x144 frames, a frame rate
        // of 240, H.264 video, AMR-NB audio and an MPEG-4 container.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        profile.quality = 1;
        profile.videoFrameWidth = 176;
        profile.videoFrameHeight = 144;
        profile.videoFrameRate = 240;
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        profile.audioCodec = MediaRecorder.AudioEncoder.AMR_NB;
        profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        recorder.setProfile(profile);

        // stopRecording rebuilds this same path from videoDir and fileName, so the two must stay
        // in sync.
        recorder.setOutputFile(videoDir.getAbsolutePath() + "/video/" + fileName);
        recorder.setMaxDuration(60000); // Set max duration 60 sec.
        recorder.setMaxFileSize(5000000); // Set max file size 5M
        recorder.setPreviewDisplay(preview.getHolder().getSurface());

        try {
            // A failed prepare releases the recorder and returns false, and the click handler then
            // shows a toast.
            recorder.prepare();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            releaseRecorder();
            return false;
        }
        return true;
    }//end of prepareMediaRecorder2

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Reset then release frees the recorder; camera.lock hands the camera back to this activity
     * after the earlier unlock.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    private void startTimer() {
        // Counts down 30 seconds in 1-second ticks; at 12,400 ms remaining the integer division
        // gives 12, shown after "00:" via AppUtils.formatTwoDigits.
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String timer = "00:" + AppUtils.formatTwoDigits((int) (millisUntilFinished / 1000));
                timerText.setText(timer);
            }

            @Override
            public void onFinish() {
                // Stops only if recording is still active, so a countdown ending after a stop does
                // nothing.
                if (isRecording)
                    stopRecording();
            }
        };
        countDownTimer.start();
    }

    /**
     * recorder.stop throws a RuntimeException when no valid data was recorded; that is caught
     * here, so no result is set and the screen stays open.
     */
    private void stopRecording() {
        try {
            if (recorder != null)
                recorder.stop(); // stop the recording

            isRecording = false;
            releaseRecorder();
            Intent intent = new Intent();
            intent.putExtra("result", videoDir.getAbsolutePath() + "/video/" + fileName);
            intent.putExtra("clickedImage", clickedPosition);
            setResult(RESULT_OK, intent);
            finish();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }//end of stopRecording

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.vedio_layout);

        try {
            camera = openCamera();
            // The preview gets the camera opened here; the record click releases this camera
            // before prepareMediaRecorder2 opens a new one.
            preview = new CameraPreview(this, camera);
            cameraContainer = findViewById(R.id.camera_view);
            cameraContainer.addView(preview);

            timerText = findViewById(R.id.txt_timer);
            timerText = findViewById(R.id.txt_timer);

            captureButton = findViewById(R.id.btnCapture);
            captureButton.setBackgroundResource(R.drawable.video1);

            if (getIntent().hasExtra("clickedImage"))
                clickedPosition = getIntent().getIntExtra("clickedImage", 0);

            ymsId = (getIntent().hasExtra("ymsId") ? getIntent().getStringExtra("ymsId") : "");
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            // Disabling the keyguard lets recording happen over the lock screen; onDestroy
            // re-enables it.
            keyguardLock = keyguardManager.newKeyguardLock("keyguard");
            keyguardLock.disableKeyguard();

            captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRecording) {
                        // Calling onFinish directly stops recording and finishes the screen
                        // without waiting for the countdown.
                        countDownTimer.onFinish();
                    } else {
                        releaseCamera();
                        if (!prepareMediaRecorder2()) {
                            AppUtils.showToastText(getApplicationContext(), "Fail in prepareMediaRecorder()");
                        } else {
                            captureButton.setBackgroundResource(R.drawable.record);

                            try {
                                recorder.start();

                                isRecording = true;

                                startTimer();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end of onCreate

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder must be released before the camera because releaseRecorder relocks the
        // camera.
        releaseRecorder();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        if (keyguardLock != null)
            keyguardLock.reenableKeyguard();
        super.onDestroy();
    }

    /**
     * SurfaceView that hands its surface to the camera preview and restarts the preview when the
     * surface changes.
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

        private SurfaceHolder holder;
        private Camera camera;

        public CameraPreview(Context context, Camera camera) {
            super(context);
            this.camera = camera;

            holder = getHolder();
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // stopPreview errors are ignored because the preview may not be running yet; the
            // preview is then reattached to the current holder.
            if (this.holder.getSurface() == null) {
                return;
            }
            try {
                camera.stopPreview();
            } catch (Exception e) {
            }

            try {
                camera.setPreviewDisplay(this.holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Starts the preview as soon as the surface exists; the recorder later uses this surface
         * through preview.getHolder().
         */
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }
}
