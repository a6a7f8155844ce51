/*
 * Pairs one user's video view with an audio player. SetAudioParam and InitVideo must run before
 * any buffers are fed in, because AddVideoBuffer, AddAudioBuffer, GetWaveBufferCount and Stop all
 * use the players those two methods create. Close undoes both setups: it releases the audio and
 * removes the view from the layout it was added to.
 */
package com.NordaTra;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.nio.ByteBuffer;

/**
 * One user's output from the media engine: a view showing the latest video frame (RGB 565,
 * width * height * 2 bytes) and an AudioPlay thread for the PCM frames.
 */
public class AVOutput {
	public int m_nUserID;
	public VideoPlay m_videoPlay = null;
	private ViewGroup m_layout = null;
	private AudioPlay m_audioPlay = null;
	private boolean m_bAudioInit = false;	// AudioPlay.Close needs a successful Init

	public AVOutput(int userid) {
		m_nUserID = userid;
	}

	/**
	 * Starts the playback thread for this audio format.
	 */
	public void SetAudioParam(int nCodec, int nSampleRate, int nChannels, int nBitRate, int nBitSample) {
		m_audioPlay = new AudioPlay();
		// Init's result is stored so that Close releases the audio player only after a successful
		// Init.
		m_bAudioInit = m_audioPlay.Init(nCodec, nSampleRate, nChannels, nBitRate, nBitSample);
	}

	/**
	 * Creates the video view for frames of nWidth x nHeight and adds it to layout.
	 */
	public void InitVideo(Activity activity, ViewGroup layout, ViewGroup.LayoutParams param, int nWidth, int nHeight) {
		m_videoPlay = new VideoPlay(activity, nWidth, nHeight);
		m_layout = layout;
		// The layout is remembered so that Close can remove the view from the same parent it was
		// added to.
		m_layout.addView(m_videoPlay, param);
	}

	/**
	 * Copies one frame into the view's bitmap and redraws; frames of another size are dropped.
	 * Callable from the engine's thread.
	 */
	public void AddVideoBuffer(byte[] buffer, int nLength) {
		m_videoPlay.SetFrame(buffer, nLength);
	}

	public void AddAudioBuffer(byte[] buffer, int nLength) {
		m_audioPlay.AddBuffer(buffer, nLength);
	}

	/**
	 * Frames queued for playback and not yet played.
	 */
	public int GetWaveBufferCount() {
		return m_audioPlay.GetWaveBufferCount();
	}

	public void Stop() {
		m_audioPlay.Stop();
	}

	/**
	 * Releases the audio track (AVModule calls Stop first) and takes the video view out of its
	 * layout.
	 */
	public void Close() {
		if (m_bAudioInit) {
			m_audioPlay.Close();
			// Cleared so that a second Close does not release the audio player again.
			m_bAudioInit = false;
		}
		m_layout.removeView(m_videoPlay);
	}

	/**
	 * Draws the last frame scaled to the view's size.
	 */
	public static class VideoPlay extends View {
		private Bitmap m_bitmap;
		private Rect m_dst = new Rect();

		public VideoPlay(Context context, int nWidth, int nHeight) {
			super(context);
			m_bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
		}

		void SetFrame(byte[] buffer, int nLength) {
			// RGB_565 takes two bytes per pixel, so a 320x240 view accepts exactly 153600 bytes;
			// any other length returns without drawing.
			if (nLength != m_bitmap.getWidth() * m_bitmap.getHeight() * 2) {
				return;
			}
			// Locks the same monitor as onDraw, so a frame is never drawn while it is only partly
			// copied.
			synchronized (this) {
				m_bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer, 0, nLength));
			}
			// postInvalidate is used because this can run off the UI thread, where invalidate is
			// not allowed.
			postInvalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The destination is the whole view, so the frame is stretched to the view's aspect
			// ratio.
			m_dst.set(0, 0, getWidth(), getHeight());
			synchronized (this) {
				canvas.drawBitmap(m_bitmap, null, m_dst, null);
			}
		}
	}
}
