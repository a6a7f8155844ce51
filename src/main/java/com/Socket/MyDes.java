/*
 * Thin Java front for a native DES codec that the DesCodec library supplies when the class is
 * initialized. The two public methods pass their arguments unchanged to the native functions and
 * return their int result. The key constants are not used by these methods.
 */
package com.Socket;

public class MyDes
{

	final private static String PASSWORD_CRYPT_KEY = "CRYPT_KEY_PLACEHOLDER";
	final private static String DES = "DES";

	static {
        // If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("DesCodec");
    }

    public MyDes()
    {
    }

    public int MyDes_Encode(byte[] szData, int nDataLen, byte[] szKey, byte[] szOutPut, int nOutLen)
    {
        return DesEncode(szData, nDataLen, szKey, szOutPut, nOutLen);
    }

    public int MyDes_Decode(byte[] szData, int nDataLen, byte[] szKey, byte[] szOutPut, int nOutLen)
    {
        return DesDecode(szData, nDataLen, szKey, szOutPut, nOutLen);
    }
    public native int DesDecode(byte abyData[], int nDataLen, byte abyKey[], byte abyOutPut[], int nOutLen);

    public native int DesEncode(byte abyData[], int nDataLen, byte abyKey[], byte abyOutPut[], int nOutLen);
}
