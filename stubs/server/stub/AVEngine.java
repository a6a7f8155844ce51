/*
 * Stand-in for the native media engine libAVModule (the device's audio/video renderer behind
 * com.NordaTra.AVModule), which no registry serves: a Robolectric shadow of AVModule's native
 * methods, registered in robolectric.properties. AVInit gives a non-zero handle; the engine
 * receives no stream, so the others do nothing and each output keeps the default frame.
 */
package stub;

import com.NordaTra.AVModule;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AVModule.class, isInAndroidSdk = false)
public class AVEngine {

	@Implementation
	protected int AVInit(AVModule obj, String szServerIP, int port, int roomid, int userid, int bufferTime,
			int videoCodec, int width, int height, int frame, int quality, int openVideo,
			int audioCodec, int sampleRate, int channels, int bitRate, int bitSample, int openAudio) {
		// All arguments are ignored and no connection is opened, so every call returns the same
		// handle, 1.
		return 1;
	}

	@Implementation
	protected void AVClose(int handle) {
	}

	@Implementation
	protected void AVInsertOutput(int handle, int userid) {
	}

	@Implementation
	protected void AVDeleteOutput(int handle, int userid) {
	}

	@Implementation
	protected void AVSetAudioStatus(int handle, int userid, int bAudio) {
	}

	@Implementation
	protected void AVSetVideoStatus(int handle, int userid, int bVideo) {
	}
}
