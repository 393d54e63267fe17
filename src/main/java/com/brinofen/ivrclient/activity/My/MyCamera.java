/*
 * Runs a camera screen that shows a live preview, takes one photo, displays it rotated, and on
 * confirm saves a reduced copy to the path passed in the "photoPath" extra before returning
 * RESULT_OK. onCreate builds the buttons and adds a CameraView, whose surface callbacks open the
 * camera, start the preview and release it. The shutter calls takePicture, and the picture
 * callback decodes the JPEG into mBitmap. Releasing OK hands that bitmap to a worker runnable, and
 * the worker's WORK message makes getMessage finish the activity. The camera field is shared
 * between the surface callbacks and the click and touch handlers. finish releases both the camera
 * and the bitmap.
 */
package com.brinofen.ivrclient.activity.My;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.xlzs03ivrclient.R;

import java.io.File;
import java.io.IOException;

import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.PictureUtils;

public class MyCamera extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Preview surface; a new one is made by openCamera and the reference is dropped in finish.
	 */
	private CameraView cv = null;
	private LinearLayout linearLayoutCamera;
	/**
	 * Opened in surfaceCreated and nulled on release; the shutter and retake handlers call it
	 * unchecked, so they need the surface to exist already.
	 */
	private Camera camera;
	private ImageView imagePhoto;
	/**
	 * Output file path; when the extra is missing this stays null and savaPhoto saves nothing.
	 */
	private String cameraPath;
	private Button cameraRetake;
	private ImageView cameraPhoto;
	private Button cameraOk;
	private ImageView cameraExit;
	/**
	 * Read and written only by isFastDoubleClick.
	 */
	private long lastClickTime;
	/**
	 * Rotated capture, set by the picture callback, handed off and cleared by savaPhoto, and
	 * recycled in finish if still held.
	 */
	private Bitmap mBitmap;
	/**
	 * Code the save worker sends through the handler once the file is written.
	 */
	private static final int WORK = 1000;
	private ViewGroup loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_camera);
		cameraPath = getIntent().getStringExtra("photoPath");
		initView();
		openCamera();
	}

	private void initView() {
		linearLayoutCamera = (LinearLayout) findViewById(R.id.preciew);
		imagePhoto = (ImageView) findViewById(R.id.image_mycamera_photo);
		cameraRetake = (Button) findViewById(R.id.btn_camera_retake);
		cameraPhoto = (ImageView) findViewById(R.id.btn_camera_photo);
		cameraOk = (Button) findViewById(R.id.btn_camera_ok);
		cameraExit = (ImageView) findViewById(R.id.btn_camera_exit);
		loadingView = (ViewGroup) findViewById(R.id.llyt_loading);

		// Starting state: only the shutter and exit are usable; confirm and retake appear after a
		// shot.
		cameraOk.setVisibility(View.INVISIBLE);
		cameraRetake.setVisibility(View.INVISIBLE);
		imagePhoto.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);

		// OK and retake use touch listeners so they can change text color on press and act on
		// release.
		cameraOk.setOnTouchListener(this);
		cameraExit.setOnClickListener(this);
		cameraPhoto.setOnClickListener(this);
		cameraRetake.setOnTouchListener(this);
	}

	class CameraView extends SurfaceView {
		public SurfaceHolder holder = null;

		@SuppressLint("NewApi")
		public CameraView(Context context) {
			super(context);
			holder = getHolder(); // 获得surfaceHolder引用
			// 设置SurfaceView自己不管理的缓冲区
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			holder.addCallback(new SurfaceHolder.Callback() {
				// SurfaceView启动时的初始化函数
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					try {
						// 打开摄像头
						camera = Camera.open(0);
						// Rotates the preview 90 degrees, matching the 90-degree rotation the
						// picture callback applies to the captured bitmap.
						camera.setDisplayOrientation(90);
						// 设置用于显示拍照影像的SurfaceHolder对象
						camera.setPreviewDisplay(holder);
					} catch (IOException e) {
						// If attaching the holder fails, the opened camera is released and nulled.
						camera.release();
						camera = null;
						e.printStackTrace();
					}
				}

				// SurfaceView的尺寸发生改变时的函数
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
					LogUtil.e(LOGTAG, "width ==" + width + "   height==" + height);
					// Parameters are written back unchanged; the preview starts here, so every
					// surface size change restarts it.
					Camera.Parameters parameters = camera.getParameters();
					camera.setParameters(parameters);
					camera.startPreview();
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					// 释放摄像头资源
					if (camera != null) {
						camera.stopPreview();
						camera.release();
						camera = null;
					}
				}
			});
		}

	}

	int i = 0;

	/**
	 * JPEG callback from takePicture; if decoding gives null, the photo view is still made visible
	 * but gets no background.
	 */
	private Camera.PictureCallback picture = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			// 生成图片文件
			File file = new File(Environment.getExternalStorageDirectory(),
					System.currentTimeMillis() + ".jpg");
			imagePhoto.setVisibility(View.VISIBLE);
			mBitmap = PictureUtils
					.toRotate(PictureUtils.bytesToBimap(data), 90);
			if (mBitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(mBitmap);
				imagePhoto.setBackgroundDrawable(drawable);
			}
		}

	};

	private void openCamera() {
		// Clears the container first so repeated calls never stack two preview surfaces.
		linearLayoutCamera.removeAllViews();
		cv = new CameraView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayoutCamera.addView(cv, layoutParams);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera_exit:
			// Exit returns RESULT_CANCELED.
			Intent mintent = new Intent(MyCamera.this, MyActivity.class);
			MyCamera.this.setResult(Activity.RESULT_CANCELED, mintent);
			finish();
			break;

		case R.id.btn_camera_photo:
			// The buttons switch at once, before the callback arrives; an OK released before
			// mBitmap is set finds it null and saves nothing.
			camera.takePicture(null, null, picture);
			cameraPhoto.setVisibility(View.INVISIBLE);
			cameraOk.setVisibility(View.VISIBLE);
			cameraRetake.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v.getId() == R.id.btn_camera_ok) {
				cameraOk.setTextColor(getResources().getColor(R.color.white));
			} else if (v.getId() == R.id.btn_camera_retake) {
				cameraRetake
						.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		case MotionEvent.ACTION_UP:
			if (v.getId() == R.id.btn_camera_ok) {
				cameraOk.setTextColor(getResources().getColor(
						R.color.mycamer_btn_n));
				LogUtil.e("", "KeyEvent.ACTION_UP");
				savaPhoto();
			} else if (v.getId() == R.id.btn_camera_retake) {
				cameraRetake.setTextColor(getResources().getColor(
						R.color.mycamer_btn_n));
				// takePicture leaves the preview stopped, so retake restarts it and restores the
				// starting buttons; the old mBitmap stays until the next capture replaces it.
				camera.startPreview();
				cameraPhoto.setVisibility(View.VISIBLE);
				cameraOk.setVisibility(View.INVISIBLE);
				cameraRetake.setVisibility(View.INVISIBLE);
				imagePhoto.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void getMessage(Message msg) {
		switch (msg.what) {
		case WORK:
			Intent intent = new Intent(MyCamera.this, MyActivity.class);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void savaPhoto() {
		// The loading view is shown only when a save will run; only a WORK message finishes
		// the screen.
		if (mBitmap != null) {
			if (cameraPath != null) {
				loadingView.setVisibility(View.VISIBLE);
				showLoading();
				// The field is nulled before the hand-off, so finish cannot recycle the bitmap
				// while the worker uses it, and a second OK starts no second save.
				final Bitmap bitmap = mBitmap;
				mBitmap = null;
				MyApplication.getInstance().post2WorkRunnable(new Runnable() {

					@Override
					public void run() {
						// Scales through curBitmap with 400 and 400, then writes at quality 50.
						PictureUtils.saveReduceQuality(cameraPath,
								PictureUtils.curBitmap(bitmap, 400, 400), 50);
						if (handler != null) {
							handler.sendEmptyMessage(WORK);
						}
					}
				});
			}
		}
	}

	/**
	 * Returns true within 1000 ms of the last accepted call. lastClickTime is updated only on
	 * false: accepted at 0, a call at 600 gives true, and one at 1200 gives false and is recorded.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;

	}

	/**
	 * Each resource is null-checked and nulled, so the second call made from onDestroy skips the
	 * releases already done.
	 */
	@Override
	public void finish() {
		dismissLoading();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		cv = null;
		if (linearLayoutCamera != null) {
			linearLayoutCamera.removeAllViews();
		}
		linearLayoutCamera = null;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}
}
