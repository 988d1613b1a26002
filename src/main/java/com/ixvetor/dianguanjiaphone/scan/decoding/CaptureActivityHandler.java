/*
 * Drives the scan loop between the UI thread and a private decode thread. The constructor starts
 * the decode thread and the preview, then asks the camera for one frame, which arrives on the
 * decode thread as DECODE. That thread rotates and decodes the frame and posts DECODE_SUCCEEDED or
 * DECODE_FAILED to the activity's handler. A failure requests the next frame, while a success
 * hands the result to the activity and stops the loop. The state field gates both the frame loop
 * and the repeating autofocus, and quitSynchronously tears everything down and waits for the
 * decode thread to finish.
 */
package com.ixvetor.dianguanjiaphone.scan.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixvetor.dianguanjiaphone.activity.ScanActivity;
import com.ixvetor.dianguanjiaphone.scan.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 扫码界面的消息处理：循环取预览帧交给解码线程，解出结果后交给 ScanActivity
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * These message codes are shared by this handler and the decode thread's handler, and each
     * side acts only on its own subset.
     */
    private static final int AUTO_FOCUS = 1;
    private static final int DECODE = 2;
    private static final int DECODE_SUCCEEDED = 3;
    private static final int DECODE_FAILED = 4;
    private static final int QUIT = 5;

    /**
     * PREVIEW means a frame is awaited or being decoded, SUCCESS means a result was delivered, and
     * DONE is set on shutdown.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(ScanActivity activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet);
        decodeThread.start();
        // Set to SUCCESS first because restartPreviewAndDecode only proceeds from that state.
        state = State.SUCCESS;
        // The preview must be running before the frame and focus requests below, since those
        // requests are ignored otherwise.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Outside PREVIEW the focus loop ends, so no new focus is requested after a result
                // or after shutdown.
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                // Leaving PREVIEW stops the autofocus loop; no new frame is requested here, so
                // decoding pauses after one result.
                state = State.SUCCESS;
                Bitmap barcode = message.getData().getParcelable("barcode_bitmap");
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                state = State.PREVIEW;
                // The next frame is requested only after the previous one was processed, so at
                // most one frame is in flight.
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
        }
    }

    public void quitSynchronously() {
        // DONE is set first so that any AUTO_FOCUS message still arriving does nothing.
        state = State.DONE;
        CameraManager.get().stopPreview();
        // getHandler blocks until the decode thread's looper exists, so QUIT cannot be sent to a
        // null handler.
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            // Waits for the decode looper to exit, after which the decode thread posts no new
            // results.
            decodeThread.join();
        } catch (InterruptedException e) {
            // 继续退出
        }
        // Drops results already queued so the activity gets no callback after shutdown.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }

    /**
     * 解码线程
     */
    private static final class DecodeThread extends Thread {

        private final ScanActivity activity;
        /**
         * Decoding hints for the reader; formats are added only for a non-empty list, and the
         * character set only when one is given.
         */
        private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        /**
         * Released once run has created the handler, so getHandler can hand a usable handler to
         * other threads.
         */
        private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(ScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
            this.activity = activity;
            if (decodeFormats != null && !decodeFormats.isEmpty()) {
                hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            }
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
        }

        Handler getHandler() {
            try {
                // Callers on other threads wait here until run has set the handler.
                handlerInitLatch.await();
            } catch (InterruptedException e) {
                // 继续使用
            }
            return handler;
        }

        @Override
        public void run() {
            // The looper must exist before the Handler below is built, so that the handler is
            // bound to this thread.
            Looper.prepare();
            final MultiFormatReader reader = new MultiFormatReader();
            // The reader is created on this thread and used only from it.
            reader.setHints(hints);
            handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == DECODE) {
                        decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == QUIT) {
                        // Ends Looper.loop so that run returns and the join in quitSynchronously
                        // can complete.
                        Looper.myLooper().quit();
                    }
                }
            };
            handlerInitLatch.countDown();
            Looper.loop();
        }

        /**
         * 预览数据是横向的，先转成竖向再解码取景框内的部分
         */
        private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
            byte[] rotated = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rotates the luminance bytes 90 degrees clockwise: pixel (x, y) of the
                    // landscape frame goes to row x, column height-1-y of a frame that is height
                    // pixels wide. For example, with width 4 and height 2, data[0] lands at
                    // rotated[1].
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // Width and height are passed swapped because the rotated frame is portrait.
            PlanarYUVLuminanceSource source = CameraManager.get()
                    .buildLuminanceSource(rotated, height, width);
            Result result = null;
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // 本帧未识别
            } finally {
                // Clears the reader's state between frames so each decode starts fresh.
                reader.reset();
            }
            Handler resultHandler = activity.getHandler();
            // A null handler means the activity cannot take results, so the frame is dropped
            // without requesting another.
            if (resultHandler == null) {
                return;
            }
            if (result != null) {
                Message message = Message.obtain(resultHandler, DECODE_SUCCEEDED, result);
                Bundle bundle = new Bundle();
                // A thumbnail of the cropped luminance source travels in the bundle so the
                // activity can show the scanned code.
                int[] pixels = source.renderThumbnail();
                bundle.putParcelable("barcode_bitmap", Bitmap.createBitmap(pixels,
                        source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
                message.setData(bundle);
                message.sendToTarget();
            } else {
                Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
            }
        }
    }
}
