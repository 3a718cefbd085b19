/*
 * Scans QR codes from the camera preview. The camera opens only once the preview surface exists
 * and camera permission is held. Each preview frame is requested one at a time, decoded on a
 * background HandlerThread, and the outcome posted back to the main thread. The main thread then
 * either accepts the text or asks for another frame after a short pause. The done flag ends the
 * loop for good: once set, no camera is opened and no frame is requested or handled.
 */
package com.seldator.space.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.utils.Utils;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * 扫一扫：相机预览里识别二维码（zxing）。
 * 
 * A link is opened through Utils.ParseWebUrlToJump: an app link (channel, invite, message...)
 * opens its screen, any other link the in-app browser; other text is shown as a toast. The
 * decoded text is also returned as extra "result" with RESULT_OK.
 */
public class ScanCode extends GActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final int REQUEST_CAMERA = 0x101;
	/** Pause between two frames that held no code. */
	private static final long FRAME_DELAY = 300;

	private SurfaceView preview;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. openCamera needs the surface, so
	 * onResume and the permission result check this first.
	 */
	private boolean hasSurface = false;
	private Camera camera;
	/**
	 * Set once by onResult and never cleared. It stops the frame loop and keeps onResume from
	 * reopening the camera.
	 */
	private boolean done = false;

	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scancode);
		preview = (SurfaceView) findViewById(R.id.scan_preview);

		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);

		decodeThread = new HandlerThread("ScanCode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());

		// hasCameraPermission is true below API 23, so requestPermissions is only reached where it
		// exists. Once permission is granted, the camera opens in onRequestPermissionsResult.
		if (!hasCameraPermission()) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	private boolean hasCameraPermission() {
		return Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = preview.getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops pending retries so requestFrame does not run after destroy, then stops the decode
		// looper.
		uiHandler.removeCallbacksAndMessages(null);
		if (decodeThread != null) {
			decodeThread.quit();
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (hasSurface) {
					openCamera(preview.getHolder());
				}
			} else {
				showTost(R.string.scan_camera_error);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		// These guards let onResume, surfaceCreated and the permission result all call this in any
		// order while at most one camera is open.
		if (camera != null || done || !hasCameraPermission()) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				showTost(R.string.scan_camera_error);
				return;
			}
			camera.setPreviewDisplay(holder);
			// Rotates only the on-screen preview for portrait. The frames passed to onPreviewFrame
			// keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters params = camera.getParameters();
			List<String> modes = params.getSupportedFocusModes();
			if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(params);
			}
			camera.startPreview();
			requestFrame();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			showTost(R.string.scan_camera_error);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			try {
				// Clearing the callback before release keeps a frame from arriving for a released
				// camera.
				camera.setOneShotPreviewCallback(null);
				camera.stopPreview();
			} catch (Exception e) {
			}
			camera.release();
			camera = null;
		}
	}

	private void requestFrame() {
		if (camera != null && !done) {
			// A one-shot callback delivers a single frame. The next frame is asked for only after
			// this one is decoded, so at most one frame is in flight.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (data == null || cam == null || done) {
			return;
		}
		Camera.Size size;
		try {
			size = cam.getParameters().getPreviewSize();
		} catch (Exception e) {
			return;
		}
		final int width = size.width;
		final int height = size.height;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (text != null) {
							onResult(text);
						} else {
							// No code was found in the frame, so this waits FRAME_DELAY (300 ms)
							// and then requests the next one. Frames are therefore tried no more
							// than about three times a second.
							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									requestFrame();
								}
							}, FRAME_DELAY);
						}
					}
				});
			}
		});
	}

	/**
	 * Reads a QR code from a preview frame (YUV, luminance first); null when there is none.
	 */
	private String decode(byte[] data, int width, int height) {
		try {
			// Reads the first width*height bytes as luminance, using the whole frame with no crop
			// and no mirroring. For example, a 640x480 frame uses 307200 bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0,
					0, width, height, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result == null ? null : result.getText();
		} catch (Exception e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	/**
	 * A decoded code: returned to the caller, then opened.
	 */
	private void onResult(String text) {
		if (done || TextUtils.isEmpty(text)) {
			return;
		}
		// Set before anything else, so a retry already posted finds done true and requests
		// nothing.
		done = true;
		closeCamera();
		Intent data = new Intent();
		data.putExtra("result", text);
		setResult(RESULT_OK, data);
		String str = text.trim();
		if (str.startsWith("http://") || str.startsWith("https://")) {
			Utils.ParseWebUrlToJump(this, str, "", false, true);
		} else {
			showTost(str);
		}
		finish();
	}
}
