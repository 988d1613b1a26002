/*
 * Owns the single camera used for barcode scanning. It opens the camera with a preview size
 * matched to the portrait screen, runs the preview, hands out one frame at a time, drives a
 * repeating autofocus, and maps the on-screen viewfinder square into preview coordinates. init
 * must run once before get returns non-null, and openDriver must come before startPreview. Frame
 * and focus requests do nothing unless the preview is running. Results go as messages to the
 * caller's Handler, so the caller keeps the polling going by asking again.
 */
package com.ixvetor.dianguanjiaphone.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机：竖屏预览，取景框为屏幕中间的正方形
 */
public final class CameraManager {

    /**
     * Delay between a focus finishing and the follow-up focus message, so focusing repeats about
     * every 1.5 seconds.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * Process-wide instance; it stays null until init is called.
     */
    private static CameraManager cameraManager;

    private Camera camera;
    /**
     * Screen size in pixels as reported at construction; both the viewfinder and the preview-size
     * match are computed from it.
     */
    private Point screenResolution;
    /** 相机预览尺寸（横向，x 大于 y） */
    private Point cameraResolution;
    /**
     * Built on the first getFramingRect call and never recomputed afterwards.
     */
    private Rect framingRect;
    /**
     * Makes repeated start and stop calls no-ops, and lets frame and focus requests go out only
     * while frames are flowing.
     */
    private boolean previewing;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenResolution = new Point(dm.widthPixels, dm.heightPixels);
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // Reuses a camera that is already open, so calling openDriver again only rebinds the
        // surface and reapplies the parameters.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("没有可用的后置摄像头");
            }
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        cameraResolution = findPreviewSize(parameters);
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        // Rotates only the on-screen image; frames delivered to callbacks stay landscape, which is
        // why the decoder rotates them itself.
        camera.setDisplayOrientation(90);
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            // Clearing the reference lets a later openDriver reopen the camera; previewing is
            // reset because a released camera no longer previews.
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Drops any pending one-shot callback so that no frame message arrives after the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 取一帧预览数据，发给 handler：obj 为数据，arg1/arg2 为预览宽高
     */
    public void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // One-shot: each call yields at most one frame, so the consumer must ask again to keep
            // scanning.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // The sizes sent are the landscape preview size, for example 1920 and 1080,
                    // not the rotated portrait size.
                    handler.obtainMessage(message, cameraResolution.x, cameraResolution.y, data)
                            .sendToTarget();
                }
            });
        }
    }

    /**
     * 对焦一次，完成后隔一段时间给 handler 发 message 以便再次对焦
     */
    public void requestAutoFocus(final Handler handler, final int message) {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // Fires whether or not focusing succeeded, so the loop continues until the
                        // receiving handler stops re-requesting.
                        handler.sendMessageDelayed(handler.obtainMessage(message), AUTO_FOCUS_INTERVAL_MS);
                    }
                });
            } catch (RuntimeException e) {
                // 定焦镜头不支持自动对焦
            }
        }
    }

    /**
     * 屏幕上的取景框
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            // The side is five eighths of the shorter screen edge, centred on screen; for example,
            // 1080x1920 gives side 675, left 202 and top 622.
            int side = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * 由竖屏（已旋转）的预览数据生成取景框内的亮度数据
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = new Rect(getFramingRect());
        // Scales screen coordinates into the rotated frame, where width and height are the
        // portrait frame size; a 1080x1920 screen with a 1080x1920 rotated frame leaves the
        // rectangle unchanged.
        rect.left = rect.left * width / screenResolution.x;
        rect.right = rect.right * width / screenResolution.x;
        rect.top = rect.top * height / screenResolution.y;
        rect.bottom = rect.bottom * height / screenResolution.y;
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /**
     * 选与屏幕（竖屏，宽高对调）最接近的预览尺寸
     */
    private Point findPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // Fallback if the supported list is empty: the camera's current preview size.
        Camera.Size best = parameters.getPreviewSize();
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // The preview is landscape while the screen is portrait, so width is compared with
            // screen height and height with screen width. On a 1080x1920 screen a 1920x1080 size
            // scores 0, and on a tie the earlier size is kept.
            int diff = Math.abs(size.width - screenResolution.y) + Math.abs(size.height - screenResolution.x);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return new Point(best.width, best.height);
    }
}
