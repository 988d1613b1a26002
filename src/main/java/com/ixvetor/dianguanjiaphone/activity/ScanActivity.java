/*
 * Runs a camera barcode scan and returns the decoded text to the caller. onResume opens the camera
 * right away if the preview surface already exists, or registers for surfaceCreated to open it
 * later; hasSurface tracks which case applies. Once the camera opens, initCamera creates the
 * CaptureActivityHandler. A decode comes back through handleDecode, which beeps and vibrates, puts
 * the text and bitmap in the result, and finishes. onPause stops the handler and closes the
 * camera, and onDestroy releases the timer and the beep player.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.scan.camera.CameraManager;
import com.ixvetor.dianguanjiaphone.scan.decoding.CaptureActivityHandler;
import com.ixvetor.dianguanjiaphone.scan.decoding.InactivityTimer;
import com.ixvetor.dianguanjiaphone.scan.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * 扫码界面
 */

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback {
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private LinearLayout titleBtnLayout;
    /**
     * On any failure to open the camera, this shows a toast and returns without creating the
     * handler, so getHandler returns null until a later attempt succeeds.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Toast.makeText(ScanActivity.this, "Unable to open camera", Toast.LENGTH_SHORT).show();
            return;
        } catch (RuntimeException e) {
            Toast.makeText(ScanActivity.this, "Unable to open camera", Toast.LENGTH_SHORT).show();
            return;
        }
        // The null check keeps a single handler per resume. onPause clears it, so the next open
        // builds a new one.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(ScanActivity.this, decodeFormats,
                    characterSet);
        }
    }


    /**
     * This must run after onResume has set playBeep. If preparing the player throws IOException,
     * beepPlayer is left null, and playBeepAndVibrate then skips the sound.
     */
    private void initBeepSound() {
        if (playBeep && beepPlayer == null) {
            // 使用音乐流播放提示音
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor is closed once setDataSource has taken it, before prepare.
                file.close();
                beepPlayer.setVolume(0.1f, 0.1f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    /**
     * The vibration length is in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Seeking back to 0 after each playback lets the next start() play the beep from the
     * beginning.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }


    /**
     * An empty decode shows a toast and sets no result, so the caller gets Android's default
     * canceled result. Either way the activity finishes. A non-empty decode returns under the keys
     * "result" and "bitmap".
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = result.getText();
        if (resultString.equals("")) {
            Toast.makeText(ScanActivity.this, "Scan failed!",Toast.LENGTH_SHORT).show();
        }else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", resultString);
            bundle.putParcelable("bitmap", barcode);
            resultIntent.putExtras(bundle);
            ScanActivity.this.setResult(RESULT_OK, resultIntent);
        }
        ScanActivity.this.finish();

    }

    /**
     * This returns null before the camera opens and after onPause.
     */
    public Handler getHandler() {
        return captureHandler;
    }


    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_scan);
        // The camera manager is initialised here, before onResume or surfaceCreated call
        // CameraManager.get().
        CameraManager.init(getApplication());

        MyApplication.getInstance().addActivity(this);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        ImageView backButton = (ImageView) findViewById(R.id.im_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanActivity.this.finish();
            }
        });
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        //设置监听
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The decode handler is quit before the driver is closed, so decoding stops before the
        // camera is released. Setting it to null makes initCamera build a fresh one next time.
        super.onPause();
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // hasSurface is still true when the activity resumes and its surface was kept, so the
        // camera opens now. Otherwise surfaceCreated opens it once the surface exists.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // These fields are only ever set to null in this class, so the handler is always built
        // with null formats and character set.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is off in any ringer mode other than normal. Vibration is turned on regardless.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }


    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a second camera open if the callback fires while hasSurface is already
        // true.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
        // camera on a surface that is gone.
        hasSurface = false;

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }


}
