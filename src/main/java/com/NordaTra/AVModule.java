/*
 * Connects a native audio/video library to per-user outputs kept in a Java list. Init stores the
 * stream parameters and gets a native handle from AVInit. InsertOutput and DeleteOutput keep the
 * list and the native side in step for each user ID. The static javaOn methods send incoming video
 * and audio data, or queue-count queries, to the output whose user ID matches. Every public method
 * other than Init that calls native code first checks for a nonzero handle, so nothing reaches the
 * library before a successful Init or after Close.
 */
package com.NordaTra;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AVModule {
	/**
	 * Native session handle. 0 means the module is not initialized or is already closed, and the
	 * guards throughout the class rely on that.
	 */
	int m_handle = 0;
	List<AVOutput> m_outputList = null;
	Activity m_content = null;
	int m_nVideoCodec = 0;
	int m_nVideoWidth = 0;
	int m_nVideoHeight = 0;
	int m_nFrame = 0;
	int m_nQuality = 0;
	int m_nAudioCodec = 0;
	int m_nSamlpeRate = 0;
	int m_nChannels = 0;
	int m_nBitSample = 0;
	int m_nBitRate = 0;
	/**
	 * Copy set by SetBitmap and queued as the first video frame of each new output.
	 */
	byte[] m_defaultVideo = null;
	
	public static void javaOnChangeOutputAVStatus(AVModule obj, int nUserID, int nAudio, int nVideo) {
	}

	/**
	 * Data for a user ID with no output in the list is dropped. The module is passed in explicitly
	 * because the method is static.
	 */
	public static void javaOnOutputVideoData(AVModule obj, int nUserID, byte[] videoBuf, int nLength) {
		AVOutput output = obj.GetOutput(nUserID);
		if(output != null) {
		    output.AddVideoBuffer(videoBuf, nLength);
		}
	}
	
	/**
	 * Returns 0 when no output matches, so a caller cannot tell an unknown user from an empty
	 * queue.
	 */
	public static int javaOnGetWaveOutPlayCount(AVModule obj, int nUserID) {
		AVOutput output = obj.GetOutput(nUserID);
		if(output != null) {
			return output.GetWaveBufferCount();
		}
		return 0;
	}

	public static  void javaOnOutputAuidoValue(AVModule obj, int nUserID, int nSamples, int nBytesPerSample, byte[] audioBuf, int nLength, byte[] otherBuf, int nOtherLength) {
		AVOutput output = obj.GetOutput(nUserID);
		if(output != null)
			output.AddAudioBuffer(audioBuf, nLength);
	}
	
	public  AVModule(Activity content) {
		Log.v("JNI_DEBUG", "1");
		m_content = content;
		m_outputList = new ArrayList<AVOutput>();
		Log.v("JNI_DEBUG", "2");
	}	
	
	static {
		// A failed load is only logged, so the class still loads, and the first native call would
		// then throw UnsatisfiedLinkError.
		try {
			System.loadLibrary("AVModule");
			Log.v("JNI_DEBUG", "AVModule load succ");
		} catch (UnsatisfiedLinkError ule) {
			Log.v("JNI_DEBUG", "AVModule load error");
			String ss = ule.getMessage();
			Log.v("JNI_DEBUG", ss);
		}
	}
	
	public void SetBitmap(byte[] buffer) {
		// Cloned so that later changes to the caller's array do not alter the default frame. A
		// null buffer throws NullPointerException.
		m_defaultVideo = buffer.clone();
	}
	
	public AVOutput GetOutput(int nUserID) {
		// Linear search that returns the first output with this user ID, or null when there is
		// none.
		for(int i = 0; i < m_outputList.size(); i++) {
			if(m_outputList.get(i).m_nUserID == nUserID) {
				return m_outputList.get(i);
			}
		}
		return null;
	}
	
	public boolean Init(String szServerIP, int port, int roomid, int userid, int bufferTime,
			int videoCodec, int width, int height, int frame, int quality, int openVideo,
			int audioCodec, int sampleRate, int channels, int bitRate, int bitSample, int openAudio) {
		m_nVideoCodec = videoCodec;
		m_nVideoWidth = width;
		m_nVideoHeight = height;
		m_nFrame = frame;
		m_nQuality = quality;
		m_nAudioCodec = audioCodec;
		m_nSamlpeRate = sampleRate;
		// codecs 1 and 5 are always played back as mono
		if(m_nAudioCodec == 1 || m_nAudioCodec == 5)
			m_nChannels = 1;
		else 
			m_nChannels = channels;
		m_nBitRate = bitRate;
		m_nBitSample = bitSample;
		// The native side receives the adjusted channel count, so codec 5 with channels 2 passes
		// 1. A 0 handle means failure and leaves every guarded method a no-op.
		m_handle = AVInit(this, szServerIP, port, roomid, userid, bufferTime,videoCodec, width, height, frame, quality, openVideo, 
				audioCodec, sampleRate, m_nChannels, bitRate, bitSample, openAudio);
		if(m_handle != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public void Close() {
		// Outputs are stopped before the native session closes and are closed only after it. The
		// handle is zeroed so that later calls do nothing.
		for(int i = 0; i < m_outputList.size(); i++) {
			m_outputList.get(i).Stop();
		}
		if(m_handle != 0) {
			AVClose(m_handle);
			m_handle = 0;
		}
		for(int i = 0; i < m_outputList.size(); i++) {
			m_outputList.get(i).Close();
		}
		m_outputList.clear();
		m_content = null;
	}
	
	protected void StopAVOutput(int nUserID) {
		for(int i = 0; i < m_outputList.size(); i++) {
			if(m_outputList.get(i).m_nUserID == nUserID) {
				m_outputList.get(i).Stop();
				break;
			}
		}
	}
	
	protected void DeleteAVOutput(int nUserID) {
		for(int i = 0; i < m_outputList.size(); i++) {
			if(m_outputList.get(i).m_nUserID == nUserID) {
				m_outputList.get(i).Close();
				m_outputList.remove(i);
				break;
			}
		}		
	}
	
	public void InsertOutput(int userid, ViewGroup layout, ViewGroup.LayoutParams param) {
		if(m_handle == 0)
			return;
		// Any existing output for this user is removed first, so repeated inserts for one ID do
		// not leave duplicates in the list.
		DeleteOutput(userid);
		{
			AVOutput output =  new AVOutput(userid);
			output.SetAudioParam(m_nAudioCodec, m_nSamlpeRate, m_nChannels, m_nBitRate, m_nBitSample);
			output.InitVideo(m_content, layout, param, m_nVideoWidth, m_nVideoHeight);
			if(m_defaultVideo != null) {
		        // The default frame is queued before any streamed data can arrive.
		        output.AddVideoBuffer(m_defaultVideo, m_defaultVideo.length);
			}
			m_outputList.add(output);
		}
        
        // The native side is told last, once the output is already in the list where the data
        // callbacks look it up.
        AVInsertOutput(m_handle, userid);
	}
	
	public void DeleteOutput(int userid) {
		if(m_handle == 0)
			return;
		// Playback stops before the native side drops the user, and the output is closed and
		// removed only afterwards.
		StopAVOutput(userid);
		AVDeleteOutput(m_handle, userid);
		DeleteAVOutput(userid);		
		Log.v("JNI_DEBUG", "DeleteOutput = "+userid);
	}
	
	public void SetAudioStatus(int userid, int bAudio) {
		if(m_handle != 0) {
			AVSetAudioStatus(m_handle, userid, bAudio);
		}
	}
	
	public void SetVideoStatus(int userid, int bVideo) {
		if(m_handle != 0) {
			AVSetVideoStatus(m_handle, userid, bVideo);
		}
	}
	
	public View GetOutputView(int nUserID) {
		AVOutput output = GetOutput(nUserID);
		if(output == null)
			return null;
		return output.m_videoPlay;
	}
	
	// native method 
	private native int AVInit(AVModule obj, String szServerIP, int port, int roomid, int userid, int bufferTime,
			int videoCodec, int width, int height, int frame, int quality, int openVideo,
			int audioCodec, int sampleRate, int channels, int bitRate, int bitSample, int openAudio);
	private native void AVClose(int handle);
	private native void AVInsertOutput(int handle, int userid);
	private native void AVDeleteOutput(int handle, int userid);
	private native void AVSetAudioStatus(int handle, int userid, int bAudio);
	private native void AVSetVideoStatus(int handle, int userid, int bVideo);
}
