/*
 * Walks the voice-introduction screen opened from the Me tab: upload is refused before recording,
 * then record, play and upload to the test server follow, and the uploaded bytes are compared with
 * those the test wrote. It then opens the video recorder screen with a registered back camera and
 * profile, and starts and stops a recording there. The last part pauses and resumes mid-recording
 * and counts the recorder preparations that rapid taps queue.
 */
package tcyl.com.citychatapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tcyl.com.citychatapp.activity.MeTabTest.text;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import chatserver.Store;
import tcyl.com.citychatapp.AppTestBase;
import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.common.FileStatic;
import tcyl.com.citychatapp.utils.SPStorage;

/** The voice introduction: record, play, upload; the video entry. */
public class RecordingVoiceTest extends AppTestBase {


    @Test
    public void recordsPlaysUploadsAndOpensTheVideoRecorder() throws Exception {
        Store.Member m = server.register("1", 27, "166", "广东", 113.3, 23.1);
        tab(homeAs(m), "me").findViewById(R.id.tabme_mid_voice).performClick();
        Activivty_RecordingVoice voice = open(Activivty_RecordingVoice.class);
        // Upload with nothing recorded is refused with a toast.
        voice.findViewById(R.id.recording_voice_upload).performClick();
        assertEquals("请先录音", ShadowToast.getTextOfLatestToast());

        // Record: the recorder stand-in writes nothing, so the test writes what a recorder would.
        File file = new File(FileStatic.MY_VOICE_INTRODUCE, "myVoice.amr");
        // The same array is later compared with the bytes the server stored, so any change to the
        // file on upload fails the assertArrayEquals below.
        byte[] sound = "#!AMR\n voice of the member".getBytes(StandardCharsets.US_ASCII);
        voice.findViewById(R.id.recording_voice_record).performClick();
        // The file is written between the start and stop taps, so it exists when the stop tap
        // reports the recording done.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(sound);
        }
        voice.findViewById(R.id.recording_voice_record).performClick();
        assertTrue(text(voice, R.id.recording_voice_state).startsWith("录音完成"));

        // Registers media info for this exact path, lasting 2000 ms with no preparation delay;
        // without it Robolectric's MediaPlayer has no info for the source and playback would not
        // start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        voice.findViewById(R.id.recording_voice_play).performClick();
        assertEquals("停止播放", text(voice, R.id.recording_voice_play));

        voice.findViewById(R.id.recording_voice_upload).performClick();
        waitFor("voice saved", () -> "语音介绍已上传".equals(text(voice, R.id.recording_voice_state)));
        // The voice URL the server saved is also the one kept on the device under getVioce.
        assertEquals(server.member(m.id).voice, new SPStorage(app()).getVioce());
        // fetch reads that URL from the test server, and the bytes must equal those written above.
        assertArrayEquals(sound, MeTabTest.fetch(server.member(m.id).voice));

        // The device: a back camera that records in high quality.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as back-facing and given a high-quality camcorder profile, so the
        // video screen can open a camera and configure its MediaRecorder.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, 0, 2, 2, 30, 3000000, 640, 480, 2, 64000, 2, 44100));
        voice.findViewById(R.id.recording_voice_video).performClick();
        Activity_RecordVideo video = open(Activity_RecordVideo.class);
        video.findViewById(R.id.btnRecord).performClick();
        waitFor("recording", () -> "Stop".equals(text(video, R.id.btnRecord)));
        // The recorder field is private, so reflection reads it in order to ask its shadow for the
        // output path; renaming the field breaks this line.
        Field recorder = Activity_RecordVideo.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        File output = new File(shadowOf((MediaRecorder) recorder.get(video)).getOutputPath());
        // The video must go to the voice file's directory, and canonical paths make different
        // spellings of the same directory compare equal.
        assertEquals(file.getParentFile().getCanonicalFile(), output.getParentFile().getCanonicalFile());
        video.findViewById(R.id.btnRecord).performClick();
        assertEquals("Capture", text(video, R.id.btnRecord));

        // Paused while recording: the recording ends there, and a tap after resuming starts anew,
        // once however often it is tapped while the recorder is being prepared.
        video.findViewById(R.id.btnRecord).performClick();
        waitFor("recording", () -> "Stop".equals(text(video, R.id.btnRecord)));
        // Pausing during a recording must end it, so after resume the button reads Capture again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(video);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(video);
        assertEquals("Capture", text(video, R.id.btnRecord));
        List<Runnable> preparations = new ArrayList<>();
        // From here AsyncTask work is queued in the list instead of being run, which lets the test
        // count the preparations that the taps start.
        ShadowPausedAsyncTask.overrideExecutor(preparations::add);
        tap(video.findViewById(R.id.btnRecord));
        tap(video.findViewById(R.id.btnRecord));
        // Two taps before any preparation runs still queue only one task.
        assertEquals(1, preparations.size());
        // Running the queued task by hand completes preparation, after which the button turns to
        // Stop.
        preparations.get(0).run();
        waitFor("recording again", () -> "Stop".equals(text(video, R.id.btnRecord)));
        tap(video.findViewById(R.id.btnRecord));
        assertEquals("Capture", text(video, R.id.btnRecord));
    }

    /** A finger's tap on the view. */
    private static void tap(View view) {
        // Sends a down event, then an up event 50 ms later at the same point, so the view sees a
        // real touch sequence instead of performClick. It then drains the main looper so that
        // anything the click posted has run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
