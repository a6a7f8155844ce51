/*
 * Five on/off settings held as public fields, each starting true.
 */
package com.dorraro.entity;

public class Attribute {
	
	public boolean roomVideo = true;
	public boolean roomVoice = true;
	public boolean receiveMsg = true;
	public boolean msgSound = true;
	public boolean msgShake = true;

}
