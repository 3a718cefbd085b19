// Stand-in for the EaseUI kit of the Hyphenate SDK (com.hyphenate.easeui): only the members this app calls.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Records a voice clip while the "hold to talk" button is held: releasing sends it, sliding up and
 * releasing drops it. Shown as a hint while recording.
 */
public class EaseVoiceRecorderView extends TextView {
	private MediaRecorder recorder;
	private File voiceFile;
	private long startTime;

	public EaseVoiceRecorderView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0x99000000);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setVisibility(GONE);
	}

	public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setPressed(true);
			startRecording();
			return true;
		case MotionEvent.ACTION_MOVE:
			setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
			return true;
		case MotionEvent.ACTION_UP:
			v.setPressed(false);
			if (event.getY() < 0) {
				discardRecording();
			} else {
				int length = stopRecording();
				if (length > 0) {
					if (recorderCallback != null) {
						recorderCallback.onVoiceRecordComplete(voiceFile.getAbsolutePath(), length);
					}
				} else if (voiceFile != null) {
					Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		default:
			v.setPressed(false);
			discardRecording();
			return false;
		}
	}

	private void startRecording() {
		discardRecording();
		File dir = new File(getContext().getFilesDir(), "voice");
		dir.mkdirs();
		voiceFile = new File(dir, System.currentTimeMillis() + ".amr");
		try {
			voiceFile.createNewFile();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			// This stub shows only a text hint; EaseUI's recorder view also shows a microphone
			// image whose level follows the recording's amplitude.
			setText("手指上滑，取消发送");
			setVisibility(VISIBLE);
		} catch (Exception e) {
			releaseRecorder();
			voiceFile = null;
			Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ends the recording; its length in whole seconds, 0 when there was none or it was too short.
	 */
	private int stopRecording() {
		if (recorder == null) {
			return 0;
		}
		int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		try {
			recorder.stop();
		} catch (Exception e) {
			seconds = 0;
		}
		releaseRecorder();
		if (seconds == 0 && voiceFile != null) {
			voiceFile.delete();
		}
		return seconds;
	}

	private void discardRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				// nothing recorded
			}
			releaseRecorder();
			if (voiceFile != null) {
				voiceFile.delete();
			}
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		setVisibility(GONE);
	}

	public interface EaseVoiceRecorderCallback {
		void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
	}
}
