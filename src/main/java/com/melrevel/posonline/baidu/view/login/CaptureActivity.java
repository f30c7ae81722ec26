/*
 * Opens the camera on resume and releases it on pause, while the surface callbacks track whether
 * the preview surface exists. The preview starts in whichever of onResume and surfaceCreated runs
 * second, because it needs both. Each preview frame passes through onPreviewFrame to one shared
 * QRCodeReader. The first frame that decodes ends the activity with its text, and frames that do
 * not decode are dropped.
 */
package com.melrevel.posonline.baidu.view.login;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.melrevel.posonline.baidu.R;
import com.melrevel.posonline.baidu.base.BaseActivity;
import com.melrevel.posonline.baidu.custom.MyToast;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code: shows the camera preview, decodes its frames with zxing and, on a code,
 * returns resultCode 102 with the text in extra "RESULT" (LoginActivity puts it in the account
 * field).
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Non-null only between a successful open in onResume and the release in onPause;
	 * surfaceCreated checks it before starting the preview.
	 */
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume starts the preview only
	 * when the surface already exists.
	 */
	private boolean hasSurface;
	/**
	 * Read once per opened camera; onPreviewFrame uses it both to size the luminance source and to
	 * reject frames too short for it.
	 */
	private int previewWidth, previewHeight;
	/**
	 * One reader is reused for every frame and reset after each decode attempt, whether it found a
	 * code or not.
	 */
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// Because the callback is registered here, surfaceCreated may run before or after
		// onResume, and both orders start the preview.
		holder = ((SurfaceView) findViewById(R.id.surfaceview)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.back_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera is busy or not permitted; that
			// case is handled like a null return.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			MyToast.makeText("无法打开相机");
			// Nothing else is set up without a camera, and onPause then finds camera null and
			// skips the release.
			return;
		}
		// Rotates only the on-screen preview; the bytes passed to onPreviewFrame keep the sensor
		// orientation that previewWidth and previewHeight describe.
		camera.setDisplayOrientation(90);
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		camera.setPreviewCallback(this);
		// If the surface is not there yet, surfaceCreated starts the preview later.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before stopping and releasing, so no frame is handled for a
			// released camera; nulling the field keeps a later surfaceCreated from using it.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Callers first check that the camera is open and the surface exists. An IOException from
	 * setPreviewDisplay is only printed, and startPreview is then not reached.
	 */
	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** A preview frame (NV21: its first width*height bytes are the luminance). */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames are skipped once finish has been requested, so a second decoded frame cannot set
		// another result. Frames shorter than the luminance plane are skipped too: a 640x480
		// preview needs at least 307200 bytes.
		if (isFinishing() || data == null || data.length < previewWidth * previewHeight) {
			return;
		}
		// The crop is the whole frame, not mirrored, and only the first previewWidth*previewHeight
		// bytes are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
				0, 0, previewWidth, previewHeight, false);
		Result result;
		try {
			// HybridBinarizer reduces the luminance to black and white before the QR reader
			// searches it; a missing or unreadable code ends in a ReaderException subclass.
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		} finally {
			// Runs on both paths, so the next frame starts from a fresh reader state.
			reader.reset();
		}
		Intent intent = new Intent();
		intent.putExtra("RESULT", result.getText());
		setResult(102, intent);
		finish();
		overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
	}
}
