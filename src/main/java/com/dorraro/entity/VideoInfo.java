/*
 * Plain holder for video capture and encoding settings, with a toString that prints all five
 * fields.
 */
package com.dorraro.entity;

public class VideoInfo {
	public int nCodecType;        //视频编码
	public int nCapWidth;         //采集宽
	public int nCapHeight;        //采集高
	public int nCapFrame;         //采集帧数 
	public int nBitRate;          //视频码率
	
	@Override
	public String toString() {
		return "VideoInfo [ nCodecType= " + nCodecType + ", nCapWidth = "
				+ nCapWidth + ", nCapHeight = " + nCapHeight + ", nCapFrame = "
				+ nCapFrame + ", nBitRate = " + nBitRate + " ]";
	}
}
