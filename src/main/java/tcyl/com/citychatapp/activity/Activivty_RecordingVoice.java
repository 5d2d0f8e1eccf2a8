/*
 * Records a voice introduction to one fixed AMR file, plays it back, and uploads it in three
 * chained steps. First a Qiniu upload token comes from the server, then the file goes to Qiniu,
 * and finally a save call sends the returned key, whose reply URL is stored through SPStorage. The
 * recorder and player are held in fields and exist only while in use. The recording flag decides
 * whether the record button starts or stops. Play, upload and leaving the screen each stop a
 * running recording first, so the file is finished before it is read.
 */
package tcyl.com.citychatapp.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import tcyl.com.citychatapp.R;
import tcyl.com.citychatapp.common.AppOkHttpInterface;
import tcyl.com.citychatapp.common.FileStatic;
import tcyl.com.citychatapp.common.HttpUrlCommon;
import tcyl.com.citychatapp.handler.LoadingResponseHandler;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.SPStorage;
import tcyl.com.citychatapp.view.LoadingDialog;

/**
 * function: 语音介绍。用 MediaRecorder 录音到 FileStatic.MY_VOICE_INTRODUCE 目录下的 myVoice.amr，
 * 用 MediaPlayer 试听，上传到七牛 (getMediaQiniuToken) 后保存到服务器 (type "audio")，
 * 保存成功的地址存到 SPStorage voice。也可以进入 Activity_RecordVideo 录制视频介绍。
 */
public class Activivty_RecordingVoice extends BaseTitleActivity implements View.OnClickListener {

    private SPStorage spStorage;
    private TextView stateText;
    private Button recordButton, playButton, uploadButton, videoButton;

    /**
     * Non-null only between startRecording and releaseRecorder.
     */
    private MediaRecorder recorder;
    /**
     * Non-null only while a playback is prepared or running; playVoice reads this to toggle
     * playback off.
     */
    private MediaPlayer player;
    private boolean recording = false;
    /**
     * Wall-clock start of the current recording, used only for the seconds shown after stopping.
     */
    private long recordStartTime;
    private File voiceFile;
    /**
     * Set by the token request and read by the Qiniu upload that follows it.
     */
    private String uploadToken;
    private LoadingDialog uploadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spStorage = new SPStorage(this);
        setContentView(R.layout.activity_recording_voice);

        setTitleText("语音介绍");
        setLeftBackground(R.drawable.btn_back_selector);
        setLeftClickListener(this);

        stateText = (TextView) findViewById(R.id.recording_voice_state);
        recordButton = (Button) findViewById(R.id.recording_voice_record);
        playButton = (Button) findViewById(R.id.recording_voice_play);
        uploadButton = (Button) findViewById(R.id.recording_voice_upload);
        videoButton = (Button) findViewById(R.id.recording_voice_video);
        recordButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);

        // 录音文件，与 Activity_RecordVideo 的视频在同一个目录
        voiceFile = new File(FileStatic.MY_VOICE_INTRODUCE, "myVoice.amr");
        // A file left from an earlier session counts as a recording, so it can be played or
        // uploaded without recording again.
        if (voiceFile.exists()) {
            stateText.setText("已有录音，可以试听或上传");
        } else {
            stateText.setText("点击开始录音，介绍一下自己吧");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.recording_voice_record:
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
                break;
            case R.id.recording_voice_play:
                playVoice();
                break;
            case R.id.recording_voice_upload:
                // Stopping first finishes the file before upload. A recording too short to save is
                // deleted by stopRecording, so the exists check below then shows the toast instead
                // of uploading.
                if (recording) {
                    stopRecording();
                }
                if (!voiceFile.exists()) {
                    AppUtils.toastMsg(this, "请先录音");
                } else {
                    requestUploadToken();
                }
                break;
            case R.id.recording_voice_video:
                //录制视频介绍
                Intent intent = new Intent(this, Activity_RecordVideo.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        // Playback is stopped before the recorder writes to the same file the player may be
        // reading.
        stopPlaying();
        // Creates the directory on first use; an output path in a missing directory makes
        // prepare() fail with IOException.
        voiceFile.getParentFile().mkdirs();
        recorder = new MediaRecorder();
        // Sources before format, format before encoder, output file before prepare(); any other
        // order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(voiceFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
            // The flag and start time are set only after start() succeeds, so a failure leaves the
            // screen in its idle state.
            recording = true;
            recordStartTime = System.currentTimeMillis();
            recordButton.setText("停止录音");
            stateText.setText("正在录音...");
        } catch (IOException e) {
            Log.d("Recorder", "IOException preparing MediaRecorder: " + e.getMessage());
            // Both failure paths release the half-set-up recorder, leaving recorder null and
            // recording false, so the next tap starts afresh.
            releaseRecorder();
            AppUtils.toastMsg(this, "录音失败");
        } catch (RuntimeException e) {
            Log.d("Recorder", "RuntimeException starting MediaRecorder: " + e.getMessage());
            releaseRecorder();
            AppUtils.toastMsg(this, "录音失败");
        }
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        // Expects a recorder to exist; every caller reaches here only while recording is true.
        boolean saved = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() throws and leaves no usable file.
            Log.d("Recorder", "RuntimeException: stop() is called immediately after start()");
            voiceFile.delete();
            saved = false;
        }
        releaseRecorder();
        recording = false;
        recordButton.setText("开始录音");
        if (saved) {
            // Integer division truncates: a 4700 ms recording shows 4 seconds, and a saved
            // recording under 1000 ms shows 0.
            long seconds = (System.currentTimeMillis() - recordStartTime) / 1000;
            stateText.setText("录音完成，" + seconds + "秒");
        } else {
            stateText.setText("录音太短，请重新录音");
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // reset() returns the recorder to idle before release() frees it; clearing the field
            // lets later null checks see that no recorder exists.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 试听录音，播放中再点一次停止
     */
    private void playVoice() {
        // A second tap while a player exists stops it, so the play button toggles.
        if (player != null) {
            stopPlaying();
            return;
        }
        if (recording) {
            stopRecording();
        }
        if (!voiceFile.exists()) {
            AppUtils.toastMsg(this, "请先录音");
            return;
        }
        player = new MediaPlayer();
        // At the natural end the player is released and the label reset, so the next tap plays
        // from the start.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
        try {
            player.setDataSource(voiceFile.getAbsolutePath());
            player.prepare();
            player.start();
            playButton.setText("停止播放");
        } catch (IOException e) {
            e.printStackTrace();
            // A failed prepare still releases the player and clears the field; otherwise the next
            // tap would take the toggle-off path.
            stopPlaying();
            AppUtils.toastMsg(this, "播放失败");
        }
    }

    private void stopPlaying() {
        if (player != null) {
            // stop() is called only while playing; release() then frees the player whatever its
            // state.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        // The label is reset even when nothing was playing, since onPause and startRecording call
        // this unconditionally.
        playButton.setText("试听");
    }

    /**
     * 请求音频上传Token
     */
    private void requestUploadToken() {
        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        appOkHttpInterface.getMediaQiniuToken(spStorage.getTOKEN(), "/qiniu/getQiniuToken", new LoadingResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The upload starts only when the body's code is 200; any other code shows a toast
                // and nothing is uploaded.
                if (response.optInt("code") == 200) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    uploadToken = jsonObject.optString("uploadToken");
                    uploadToQiniu(voiceFile);
                } else {
                    AppUtils.toastMsg(Activivty_RecordingVoice.this, "失败");
                }
            }
        });
    }

    /**
     * 上传到七牛，完成后把返回的 key 保存到服务器
     */
    private void uploadToQiniu(File file) {
        uploadDialog = new LoadingDialog(this);
        uploadDialog.show();
        // The zone's upload address and its backup address are both HttpUrlCommon.QINIU_UP.
        UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(new ServiceAddress(HttpUrlCommon.QINIU_UP), new ServiceAddress(HttpUrlCommon.QINIU_UP))).dns(null).build());
        // The SDK uploads in the background and calls complete on the main thread.
        uploadManager.put(file, null, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                // The dialog is closed whatever the outcome, before success or failure is handled.
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                }
                // On success, the key read from the response body is the one the storage side
                // assigned, because put was given a null key.
                if (responseInfo.isOK()) {
                    //上传成功，然后保存
                    saveVoice(jsonObject.optString("key"));
                } else {
                    AppUtils.toastMsg(Activivty_RecordingVoice.this, "上传失败");
                }
            }
        }, new UploadOptions(null, null, true, null, null));
    }

    /**
     * 保存语音到服务器，返回的地址存到本地
     */
    private void saveVoice(String voiceKey) {
        AppOkHttpInterface appOkHttpInterface = new AppOkHttpInterface();
        // The key is saved under the type "audio", and the reply's data.url is what gets stored as
        // the voice address.
        appOkHttpInterface.uploadToService("audio", voiceKey, spStorage.getTOKEN(), "/user/saveUpload", new LoadingResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.optInt("code") == 200) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    spStorage.setVoice(jsonObject.optString("url"));
                    stateText.setText("语音介绍已上传");
                    AppUtils.toastMsg(Activivty_RecordingVoice.this, "上传成功");
                } else {
                    AppUtils.toastMsg(Activivty_RecordingVoice.this, "上传失败");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Runs on every pause, including when the video screen opens over this one, so neither the
        // recorder nor the player stays open while the screen is paused.
        super.onPause();
        // 离开界面（包括进入录制视频）时停止录音和播放
        if (recording) {
            stopRecording();
        }
        stopPlaying();
    }
}
