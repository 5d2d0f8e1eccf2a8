package tcyl.com.citychatapp.activity;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.util.List;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.utils.video.CameraHelper;

/**
 * 用 Camera 在 TextureView 上预览并用 MediaRecorder 录像的Activity
 */

public class Activity_RecordVideo extends BaseActivity {
    /**
     * recorder is only non-null while camera is non-null: it is created after the camera in
     * prepareRecorder, and releaseRecorder calls camera.lock().
     */
    private Camera camera;
    private TextureView previewView;
    private Button recordButton;

    private MediaRecorder recorder;
    private boolean recording = false;
    private File outputFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        previewView = (TextureView) findViewById(R.id.record_video_camera);

        recordButton = (Button) findViewById(R.id.btnRecord);
    }

    /**
     * This toggles recording. While recording it stops and frees the recorder and camera;
     * otherwise it prepares and starts on a background task.
     */
    public void onCaptureClick(View button) {
        if (recording) {
            // stop recording and release camera
            try {
                recorder.stop(); // stop the recording
            } catch (RuntimeException e) {
                // RuntimeException is thrown when stop() is called immediately after start().
                // In this case the output file is not properly constructed ans should be deleted.
                Log.d("Recorder", "RuntimeException: stop() is called immediately after start()");
                //noinspection ResultOfMethodCallIgnored
                outputFile.delete();
            }
            releaseRecorder(); // release the MediaRecorder object
            camera.lock();         // take camera access back from MediaRecorder

            // inform the user that recording has stopped
            setButtonText("Capture");
            recording = false;
            releaseCamera();
        } else {
            // no second preparation until this one has finished
            recordButton.setEnabled(false);
            new MediaPrepareTask().execute(null, null, null);
        }
    }

    private void setButtonText(String btnText) {
        recordButton.setText(btnText);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Order matters here: releaseRecorder calls camera.lock(), which needs the camera still
        // open.
        releaseRecorder();       // if you are using MediaRecorder, release it first
        releaseCamera();              // release the camera immediately on pause event
        // the recording has ended with the recorder; the next click starts a new one
        recording = false;
        setButtonText("Capture");
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // clear recorder configuration
            recorder.reset();
            // release the recorder object
            recorder.release();
            recorder = null;
            // Lock camera for later use i.e taking it back from MediaRecorder.
            // MediaRecorder doesn't need it anymore and we will release it if the activity pauses.
            camera.lock();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // release the camera for other applications
            camera.release();
            camera = null;
        }
    }

    /**
     * 配置相机和 MediaRecorder，准备成功返回 true
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean prepareRecorder() {
        // Returns false without a recorder if the preview texture cannot be set. Returns false
        // with a recorder if there is no output file or prepare() fails. The caller releases the
        // recorder in both cases.
        boolean prepared = false;

        camera = CameraHelper.getDefaultCameraInstance();
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        Camera.Size optimalVideoSize = CameraHelper.getOptimalVideoSize(videoSizes,
                previewSizes, previewView.getWidth(), previewView.getHeight());
        // Use the same size for recording profile.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        // QUALITY_HIGH supplies the bitrate and codecs. Only the frame size is replaced, so
        // preview and recording share one size.
        profile.videoFrameWidth = optimalVideoSize.width;
        profile.videoFrameHeight = optimalVideoSize.height;

        // likewise for the camera object itself.
        parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
        camera.setParameters(parameters);

        try {
            // Requires API level 11+, For backward compatibility use {@link setPreviewDisplay}
            //      with {@link SurfaceView}
            //注意这里将在TextureView中显示获取的数据
            camera.setPreviewTexture(previewView.getSurfaceTexture());
        } catch (IOException e) {
            Log.e("Recorder", "Surface texture is unavailable or unsuitable" + e.getMessage());
            return false;
        }

        recorder = new MediaRecorder();

        // Step 1: Unlock and set camera to MediaRecorder
        camera.unlock();
        recorder.setCamera(camera);

        // Step 2: Set sources
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        // MediaRecorder needs its sources set before setProfile and its output file set before
        // prepare(). Any other order throws IllegalStateException.
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set a CamcorderProfile (requires API Level 8 or higher)
        recorder.setProfile(profile);

        // Step 4: Set output file
        outputFile = CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_VIDEO);
        // A null file from CameraHelper leaves prepared false and skips prepare().
        if (outputFile != null) {
            recorder.setOutputFile(outputFile.getPath());
            try {
                recorder.prepare();
                prepared = true;
            } catch (IllegalStateException e) {
                Log.d("Recorder", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
                releaseRecorder();
            } catch (IOException e) {
                Log.d("Recorder", "IOException preparing MediaRecorder: " + e.getMessage());
                releaseRecorder();
            }
        }
        return prepared;
    }

    /**
     * Asynchronous task for preparing the {@link MediaRecorder} since it's a long blocking
     * operation.
     */
    class MediaPrepareTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // This runs off the main thread because prepare() blocks. recording becomes true only
            // after start() returns.
            if (prepareRecorder()) {
                recorder.start();
                recording = true;
            } else {
                releaseRecorder();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, so the button text is changed here rather
            // than in doInBackground.
            recordButton.setEnabled(true);
            if (!result) {
                Activity_RecordVideo.this.finish();
            }
            // inform the user that recording has started
            setButtonText("Stop");
        }
    }
}
