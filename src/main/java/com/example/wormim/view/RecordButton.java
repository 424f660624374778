/*
 * Records an AMR clip from the microphone while the button is held. ACTION_DOWN runs startRecord,
 * which makes a timestamped file in the cache dir, starts a MediaRecorder, shows a dialog holding
 * one ImageView and schedules updateMic every 100 ms. A release inside the button runs
 * finishRecord; a release outside or a cancel runs cancelRecord. Both go through stopRecord, which
 * ends the recorder, the level updates and the dialog, and reports whether a recording was
 * running. A non-null recorder is what marks a recording in progress.
 */
package com.example.wormim.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;

import com.example.wormim.R;
import com.example.wormim.utils.UiUtils;

import java.io.File;

/**
 * 按住说话的按钮：按下开始录音（.amr 文件），松开结束并回调文件路径和秒数；
 * 录音不足一秒或在按钮外松开的录音作废。录音时弹出的对话框按音量显示 mic_1 到 mic_6。
 */
public class RecordButton extends Button {
	/** 最短录音时间（毫秒） */
	private static final int MIN_INTERVAL_TIME = 1000;
	/** 音量图片，由小到大 */
	private static final int[] MIC_RES = { R.drawable.mic_1, R.drawable.mic_2,
			R.drawable.mic_3, R.drawable.mic_4, R.drawable.mic_5, R.drawable.mic_6 };

	private String mFileName;
	private OnFinishedRecordListener finishedListener;
	private long startTime;
	private MediaRecorder recorder;
	private Dialog recordIndicator;
	private ImageView micView;
	private Handler volumeHandler = new Handler();

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass still sees each event, so the button shows its pressed state. Returning
		// true every time keeps the rest of the gesture, ACTION_UP included, coming to this view.
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecord();
			break;
		case MotionEvent.ACTION_UP:
			// 在按钮外松开算取消
			if (event.getX() < 0 || event.getX() > getWidth()
					|| event.getY() < 0 || event.getY() > getHeight()) {
				cancelRecord();
			} else {
				finishRecord();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelRecord();
			break;
		}
		return true;
	}

	private void startRecord() {
		File dir = getContext().getExternalCacheDir();
		// getExternalCacheDir gives null when external storage is not available, and the internal
		// cache dir is used then.
		if (dir == null) {
			dir = getContext().getCacheDir();
		}
		mFileName = new File(dir, System.currentTimeMillis() + ".amr")
				.getAbsolutePath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mFileName);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// 没有录音权限或麦克风被占用
			e.printStackTrace();
			// After a failed start recorder is null, so the following up or cancel finds nothing
			// to stop. It then deletes no file and calls no listener.
			recorder.release();
			recorder = null;
			return;
		}
		startTime = SystemClock.elapsedRealtime();
		micView = new ImageView(getContext());
		micView.setImageResource(MIC_RES[0]);
		recordIndicator = new Dialog(getContext(), R.style.like_toast_dialog_style);
		recordIndicator.setContentView(micView);
		recordIndicator.show();
		volumeHandler.postDelayed(updateMic, 100);
	}

	private void finishRecord() {
		if (!stopRecord()) {
			return;
		}
		long intervalTime = SystemClock.elapsedRealtime() - startTime;
		// Timing starts only once the recorder has started. A release after 900 ms is under
		// MIN_INTERVAL_TIME, so the file is deleted; a release after 2,700 ms reports 2 seconds,
		// because the division truncates.
		if (intervalTime < MIN_INTERVAL_TIME) {
			UiUtils.showToast(getContext(), "录音时间太短！");
			new File(mFileName).delete();
			return;
		}
		if (finishedListener != null) {
			finishedListener.onFinishedRecord(mFileName, (int) (intervalTime / 1000));
		}
	}

	private void cancelRecord() {
		if (stopRecord()) {
			new File(mFileName).delete();
		}
	}

	/**
	 * 停止录音并关闭对话框
	 * 
	 * @return 是否有正在进行的录音
	 */
	private boolean stopRecord() {
		if (recorder == null) {
			return false;
		}
		// The queued level update is removed before the recorder is released, so none stays
		// queued. updateMic also returns at once when recorder is null.
		volumeHandler.removeCallbacks(updateMic);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有数据
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
		if (recordIndicator.isShowing()) {
			recordIndicator.dismiss();
		}
		return true;
	}

	/** 每 100 毫秒按当前音量换图 */
	private Runnable updateMic = new Runnable() {
		@Override
		public void run() {
			if (recorder == null) {
				return;
			}
			// getMaxAmplitude gives the peak since the last call, at most 32767, so level runs
			// from 0 to 5. For example 20000 * 6 / 32768 = 3 shows mic_4, and Math.min keeps any
			// result inside the array.
			int level = recorder.getMaxAmplitude() * MIC_RES.length / 32768;
			micView.setImageResource(MIC_RES[Math.min(level, MIC_RES.length - 1)]);
			volumeHandler.postDelayed(this, 100);
		}
	};

	public interface OnFinishedRecordListener {
		/**
		 * @param audioPath
		 *            录好的 .amr 文件
		 * @param seconds
		 *            录音的整秒数
		 */
		void onFinishedRecord(String audioPath, int seconds);
	}
}
