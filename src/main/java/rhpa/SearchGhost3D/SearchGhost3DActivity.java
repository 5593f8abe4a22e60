/*
 * Hosts the ghost radar by showing one SurfView as its content and feeding it compass headings
 * from the orientation sensor and, once the microphone is allowed, audio buffers read on a
 * background thread. onResume starts both feeds and onPause stops them, so nothing records while
 * the activity is in the background. A permission granted after onCreate only takes effect at the
 * next onResume.
 */
package rhpa.SearchGhost3D;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;

public class SearchGhost3DActivity extends Activity implements SensorEventListener {
	final static int RATE = 8000;
	SurfView mSurfView;
	SensorManager mSensorManager;
	AudioRecord mRecord;
	Thread mRecordThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSurfView = new SurfView(this);
		mSurfView.m_SearchGhost3DActivity = this;
		// Korean locales get language 1, every other language 0.
		mSurfView.language = getResources().getConfiguration().getLocales().get(0).getLanguage().equals("ko") ? 1 : 0;
		setContentView(mSurfView);
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		if(!recordGranted()){
			requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
		}
	}

	boolean recordGranted(){
		return checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sensor orientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if(orientation != null){
			mSensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_GAME);
		}
		// Without the permission mRecord stays null, which makes onPause skip the audio teardown.
		if(!recordGranted()){
			return;
		}
		// 마이크 녹음
		final int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		record.startRecording();
		mRecord = record;
		mRecordThread = new Thread() {
			public void run() {
				// The minimum buffer size is in bytes and each 16-bit sample takes two, hence
				// size/2 shorts.
				short[] sdata = new short[size/2];
				while(record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
					if(record.read(sdata, 0, sdata.length) > 0){
						mSurfView.setfrequency(sdata);
					}
				}
			}
		};
		mRecordThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
		if(mRecord != null){
			// stop() ends the reader's loop; joining before release() keeps the thread from
			// reading a released recorder.
			mRecord.stop();
			try{
				mRecordThread.join();
			}catch(InterruptedException e){
			}
			mRecord.release();
			mRecord = null;
		}
	}

	public void onSensorChanged(SensorEvent event) {
		// 방향 센서의 방위각
		mSurfView.setrotate(event.values[0]);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
