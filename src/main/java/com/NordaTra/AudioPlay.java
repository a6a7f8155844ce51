/*
 * Plays 16-bit PCM frames through an AudioTrack on its own thread. Init picks a frame size from
 * the codec number, creates a streaming track and starts the thread. The thread's run calls Play,
 * then writes queued frames until Stop sets the stop flag. AddBuffer copies frames into the shared
 * list and raises a pending count, which the track's periodic notification lowers and
 * GetWaveBufferCount reports.
 */
package com.NordaTra;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioPlay extends Thread {
	AudioTrack	m_out_trk = null;
	int			m_nFrameSize = 0;
	int			m_out_buf_size = 0;
	// Filled by the caller's thread and emptied by the playback thread.
	List<byte[]> m_outputList = Collections.synchronizedList(new ArrayList<byte[]>());
	int			m_nWaveBuffer = 0;
	/**
	 * Frames per queued buffer. It scales both the write size and the pending-count increment.
	 */
	static int m_nBufferMaxPos = 1;
	int m_nBufferPos = 0;
	boolean m_bStop = false;
	boolean m_bPlay = false;
	int		m_nCodec = 0;
	int		m_nSampleRate = 0;
	int		m_nChannels = 0;
	int		m_nBitRate = 0;
	int		m_nBitSample = 0;
	
	public boolean Init(int nCodec, int nSampleRate, int nChannels, int nBitRate, int nBitSample) {
		Stop();
		int out_buf_size = 0;
		m_nCodec = nCodec;
		m_nSampleRate = nSampleRate;
		m_nChannels = nChannels;
		m_nBitRate = nBitRate;
		m_nBitSample = nBitSample;
		m_bStop = false;
		m_bPlay = false;
		boolean bOK = true;
		// Codec 0 gives a 4608-byte frame and a 13824-byte track buffer. Codecs 1 and 5 give 4096
		// and 8192. Codec 2 gives sampleRate*4/50, so 44100 gives 3528 and 14112. Codec 6 gives
		// 4096 and 16384. Any other codec leaves m_nFrameSize unchanged, so on a new instance it
		// stays 0 and Init returns false.
		switch (nCodec) {
		case 0: {
			m_nFrameSize = 4608;
			out_buf_size = m_nFrameSize * 3;
			break;
		}
		case 1:
		case 5: {
			m_nFrameSize = 4096;
			out_buf_size = m_nFrameSize * 2;
			break;
		}
		case 2: {
			m_nFrameSize = nSampleRate * 4 / 50;
			out_buf_size = m_nFrameSize * 4;
			break;
			}
		case 6: {
			m_nFrameSize = 4096;
			out_buf_size = m_nFrameSize * 4;
			break;
		}
		}
		if(m_nFrameSize <= 0) {
			bOK = false;
		} else {
			m_out_buf_size = m_nFrameSize * m_nBufferMaxPos;
		
			// The track buffer is raised to the minimum the platform reports for stereo 16-bit
			// output at this rate.
			int min = AudioTrack.getMinBufferSize(nSampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
			if(out_buf_size < min)
				out_buf_size = min;
			
			m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC, nSampleRate, (m_nChannels == 1) ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, out_buf_size, AudioTrack.MODE_STREAM);
			if(m_out_trk != null) {
				start();
			} else {
				bOK = false;
			}
		}
		return bOK;
	}
	
	public void Play() {
		if(m_out_trk != null) {
			m_out_trk.play();m_out_trk.pause();
			
			// The period is a quarter of m_out_buf_size, so a 4096-byte frame gives a notification
			// every 1024 frames. A failure here is only logged.
			if(-3 == m_out_trk.setPositionNotificationPeriod(m_out_buf_size/4))
			{
				Log.v("JNI_DEBUG", "setPositionNotificationPeriod error ");
			}
			
			m_out_trk.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener()
			{
				@Override
				public void onMarkerReached(AudioTrack track)
				{
					m_nWaveBuffer--;
					track.setNotificationMarkerPosition(m_out_buf_size);
					Log.v("JNI_DEBUG", "onMarkerReached = "+m_nWaveBuffer+ " time= "+System.currentTimeMillis());
				}
	
				@Override
				public void onPeriodicNotification(AudioTrack track)
				{
					// Each period lowers the pending count, but never below zero.
					if (m_nWaveBuffer > 0)
					{					
						m_nWaveBuffer--;
					}
				}
			});
			
			m_out_trk.play();
		}
	}
	
	public void Stop() {
		m_bStop = true;
		if(m_out_trk != null) {
			m_out_trk.stop();
			m_bPlay = false;
			m_nWaveBuffer = 0;
		}
	}

	public void Close() {
		// Needs a track from a successful Init, otherwise this throws NullPointerException.
		m_out_trk.release();
		m_out_trk = null;
	}

	public void AddBuffer(byte[] buffer, int length) {
		// Only frames exactly m_nFrameSize bytes long are accepted, which keeps the fixed-size
		// write in run within each buffer.
		if(length != m_nFrameSize)
			return;
		if(m_out_trk != null) {
			try {
				if (m_outputList.add(buffer.clone())){
					m_nWaveBuffer += m_nBufferMaxPos;
				}
			} catch (Exception ex) {
				Log.v("JNI_DEBUG", "m_outputList add error!");
			}
		}	
	}
	public int GetWaveBufferCount() {
		return m_nWaveBuffer;
	}
	
	public void run()
	{
		Log.v("JNI_DEBUG", "audio thread run()!");
		Play();
		while(m_bStop != true)
		{
			if (!m_outputList.isEmpty())
			{
				while (!m_outputList.isEmpty())
				{
					// Writes m_out_buf_size bytes, which equals the frame length that AddBuffer
					// enforces. The head is removed only after the write returns.
					m_out_trk.write(m_outputList.get(0), 0, m_out_buf_size);
					try {
						m_outputList.remove(0);
					} catch (Exception ex) {
						Log.v("JNI_DEBUG", "m_outputList remove error!");
						break;
					} 
				}
				
			}else
			{
			  try {
				 // Waits 10 ms between checks while the queue is empty.
				 Thread.sleep(10);
			  }  catch (java.lang.InterruptedException e) {
			     e.printStackTrace();
			  }
			}
		}	
		
		Log.v("JNI_DEBUG", "audio thread end!");
		
	}
}
