/*
 * Mutable set of audio stream settings in public int fields, with a constructor presetting two
 * channels of 16-bit samples and a toString that lists every field in declaration order.
 */
package com.dorraro.entity;

public class AudioInfo
{
	public int nCodecType;
    public int nSample;
    public int nChannels;
    public int nBitSample;
    public int nBitRate;
    public int bOpenAudio;
    public int nSetBufferTime;     // Audio set buffer time.
    
    /**
     * Every field not set here starts at 0.
     */
    public AudioInfo()
    {
    	this.nChannels = 2;
    	this.nBitSample = 16;
    }

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("AudioInfo [ ");
		strBuilder.append("nCodecType= ");
		strBuilder.append(nCodecType);
		strBuilder.append(", nSample = ");
		strBuilder.append(nSample);
		strBuilder.append(", nChannels = ");
		strBuilder.append(nChannels);
		strBuilder.append(", nBitSample = ");
		strBuilder.append(nBitSample);
		strBuilder.append(", nBitRate = ");
		strBuilder.append(nBitRate);
		strBuilder.append(", bOpenAudio = ");
		strBuilder.append(bOpenAudio);
		strBuilder.append(", nSetBufferTime = ");
		strBuilder.append(nSetBufferTime);
		strBuilder.append(" ]");
		return strBuilder.toString();
	}
    
    
}
