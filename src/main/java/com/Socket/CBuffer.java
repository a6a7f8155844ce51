/*
 * Holds a byte array and a filled range within it. Callers track their progress by moving the two
 * positions and take a trimmed copy with GetRealBuffer.
 */
package com.Socket;

/**
 * Fixed-size byte buffer with a filled range [m_nStartPos, m_nEndPos). The socket readers fill it
 * at m_nEndPos and replace it with a larger one once a header tells the full message length.
 */
public class CBuffer {
	public byte[] m_buffer;
	/**
	 * Both constructors keep this equal to m_buffer.length.
	 */
	public int m_nBufferLen;
	public int m_nStartPos = 0;
	public int m_nEndPos = 0;

	public CBuffer(int nLen) {
		m_buffer = new byte[nLen];
		m_nBufferLen = nLen;
	}

	/**
	 * Copies the bytes and both positions, so later reads into the source do not change this copy.
	 */
	public CBuffer(CBuffer other) {
		m_buffer = other.m_buffer.clone();
		m_nBufferLen = other.m_nBufferLen;
		m_nStartPos = other.m_nStartPos;
		m_nEndPos = other.m_nEndPos;
	}

	public int GetBufferLen() {
		return m_nBufferLen;
	}

	public int GetRealLen() {
		return m_nEndPos - m_nStartPos;
	}

	/**
	 * The positions are not checked; GetRealBuffer throws if the range lies outside the array or
	 * if end comes before start.
	 */
	public void SetPos(int nStart, int nEnd) {
		m_nStartPos = nStart;
		m_nEndPos = nEnd;
	}

	public byte[] GetRealBuffer() {
		// Positions 2 and 7 copy five bytes, starting at index 2.
		byte[] real = new byte[GetRealLen()];
		System.arraycopy(m_buffer, m_nStartPos, real, 0, real.length);
		return real;
	}
}
