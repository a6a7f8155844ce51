/*
 * Converts fixed-layout binary messages to and from Java objects. Each nested class holds one
 * message's fields: GetBuffer allocates a new zero-filled array and writes the fields at fixed
 * offsets, and SetBuffer reads the same offsets back into the fields. Most classes also have a
 * SetBuffer overload that starts at nStartPos inside a larger array. Multi-byte numbers go through
 * the static helpers at the top, which store ints as four bytes and shorts as two, low byte first.
 * Text fields are copied as whole fixed-length byte arrays, and no terminator is added. In most
 * classes the static nBufferLen is the size GetBuffer allocates, and every instance shares it.
 */
package com.Socket;

public class Struct {

	/**
	 * Copies the bytes of src into dst at dstBegin, but never more than nMaxStrLen of them. No
	 * terminator is written, so any bytes of dst after the copied ones keep their old values.
	 * Returns false for a null src and true once the copy has run.
	 */
	static boolean CopyByteFromString(String src,byte[] dst, int dstBegin, int nMaxStrLen) {

		byte[] temp = null;
		int nCopyByte =0;

		boolean bResult = false;

		// The do/while(false) block lets each failed check break straight to the single return at
		// the end; the same pattern recurs in the helpers and GetBuffer methods below.
		do {
			if (src==null) {
				break;
			}

			// String.getBytes() with no argument uses the JVM's default charset, so the byte count
			// of non-ASCII text depends on that setting, and a cut at nMaxStrLen may fall inside a
			// multi-byte character.
			temp = src.getBytes();

			nCopyByte = temp.length;
			// With nMaxStrLen 20, a 25-byte string copies only its first 20 bytes; a 5-byte string
			// copies 5 and leaves dst[dstBegin+5] onward untouched.
			if (nCopyByte > nMaxStrLen) {
				nCopyByte = nMaxStrLen;
			}

			if (nCopyByte + dstBegin >= dst.length || dst.length
					- dstBegin > 0) {
				System.arraycopy(temp,0, dst,dstBegin,nCopyByte);
				bResult = true;
				break;
			}
		} while (false);

		return bResult;
	}

	/**
	 * Copies all of src into dst starting at dstBegin; the message classes use it to place each
	 * fixed-size array field at its offset. It returns false when src is null and leaves that slot
	 * as it was, which is zero in a freshly allocated buffer. System.arraycopy throws
	 * IndexOutOfBoundsException if src does not fit.
	 */
	static boolean CopyByte(byte[] src,byte[] dst, int dstBegin) {

		int nCopyByte =0;

		boolean bResult = false;

		do {
			if (src==null) {
				break;
			}

			nCopyByte = src.length;

			if (nCopyByte + dstBegin >= dst.length || dst.length
					- dstBegin > 0) {
				System.arraycopy(src,0, dst,dstBegin,src.length);
				bResult = true;
				break;
			}
		} while (false);

		return bResult;
	}

	/**
	 * Copies length bytes from src[srcBegin] into dst[dstBegin], and returns false without copying
	 * when either array is null.
	 */
	static boolean CopyByte(byte[] src,int srcBegin,
                            byte[] dst, int dstBegin, int length) {

		int nCopyByte =0;

		boolean bResult = false;

		do {
			if (src==null || dst==null) {
				break;
			}

			nCopyByte = length;

			if (nCopyByte + dstBegin >= dst.length || dst.length
					- dstBegin > 0) {
				System.arraycopy(src,srcBegin, dst,dstBegin,nCopyByte);
				bResult = true;
				break;
			}
		} while (false);

		return bResult;
	}

	/**
	 * Writes nSrc as four bytes, low byte first, into dst[dstBegin] through dst[dstBegin+3]; for
	 * example, 0x12345678 becomes 78 56 34 12. Returns false and writes nothing when the range
	 * check at the top trips.
	 */
	static boolean CopyByteFromInt(int nSrc, byte[] dst, int dstBegin) {
		boolean b;
		b = true;
		do
		{
			if( dstBegin+3 > dst.length )
			{
				b = false;
				break;
			}

			// The shift moves each byte of nSrc into the low eight bits and the mask keeps only
			// those bits, so negative values go out in two's complement: -1 is written as FF FF FF
			// FF.
			dst[ dstBegin+3 ] = (byte)(( nSrc >> 24 ) & 0xff );
			dst[ dstBegin+2 ] = (byte)(( nSrc >> 16 ) & 0xff );
			dst[ dstBegin+1 ] = (byte)(( nSrc >> 8 ) & 0xff );
			dst[ dstBegin+0 ] = (byte)( nSrc & 0xff );
		} while( false );

		return b;
	}

	/**
	 * Reads four bytes at srcBegin as a little-endian int, the inverse of CopyByteFromInt. Each
	 * step ORs in the next lower byte and then shifts left eight bits. So 78 56 34 12 builds 0x12,
	 * then 0x1234, then 0x123456, and ends as 0x12345678. It returns 0 when the range check trips,
	 * and a caller cannot tell that from a stored zero.
	 */
	static int CopyIntFromByte(byte[] src, int srcBegin) {

		int nDst;
		nDst = 0;

		do
		{

			if( srcBegin+3 > src.length )
			{
				nDst = 0;
				break;
			}


			// & binds tighter than |, and the & 0xff strips the sign extension Java applies to a
			// byte: without it, a byte 0x80 would OR in FFFFFF80 and spoil the higher bytes.
			nDst = ( nDst | src[srcBegin+3] & 0xff ) << 8;
			nDst = ( nDst | src[srcBegin+2] & 0xff ) << 8;
			nDst = ( nDst | src[srcBegin+1] & 0xff ) << 8;
			nDst = ( nDst | src[srcBegin+0] & 0xff );
		} while( false );

		return nDst;
	}
	/**
	 * Reads nByteCount bytes, low byte first: the loop reads src[srcBegin+nByteCount-1] down to
	 * src[srcBegin]. With nByteCount 2, the bytes 34 12 give 0x1234. At least one byte is always
	 * read, even when nByteCount is 0 or 1.
	 */
	static int CopyIntFromByte(byte[] src, int srcBegin,int nByteCount) {

		int nDst;
		nDst = 0;

		do
		{

			// Returns 0 when this range check trips, the same as the four-byte reader.
			if( srcBegin+nByteCount-1 > src.length )
			{
				nDst = 0;
				break;
			}

			// Only four bytes fit in the int. With nByteCount 5, the byte at srcBegin+4 is shifted
			// left 32 bits in total and drops off the top, so the result holds bytes 3 down to 0.
			for(int i=nByteCount-1;i>0;i--){
				nDst = ( nDst | src[srcBegin+i] & 0xff ) << 8;
			}

			nDst = ( nDst | src[srcBegin+0] & 0xff );
		} while( false );

		return nDst;
	}


	/**
	 * Reads two bytes at srcBegin, low byte first, as an unsigned value from 0 to 65535. The
	 * masked bytes are never sign-extended, so FF FF gives 65535, not -1. Returns 0 when the range
	 * check trips.
	 */
	static int CopyShortFromByte(byte[] src, int srcBegin) {


		int nDst;
		nDst = 0;

		do
		{

			if( srcBegin+1 > src.length )
			{
				nDst = 0;
				break;
			}


			nDst = ( nDst | src[srcBegin+1] & 0xff ) << 8;
			nDst = ( nDst | src[srcBegin+0] & 0xff );
		} while( false );

		return nDst;
	}

	/**
	 * Writes only the low 16 bits of nSrc, low byte first, and drops the higher bits. For example,
	 * 70000 (0x11170) is written as 70 11, and CopyShortFromByte reads it back as 4464 (0x1170).
	 */
	static boolean CopyByteFromShort(int nSrc, byte[] dst, int dstBegin) {

		boolean b;
		b = true;
		do
		{
			if( dstBegin+1 > dst.length )
			{
				b = false;
				break;
			}

			dst[ dstBegin+1 ] = (byte)(( nSrc >> 8 ) & 0xff );
			dst[ dstBegin+0 ] = (byte)( nSrc & 0xff );
		} while( false );

		return b;
	}

//AVHeader

	/**
	 * class		AVHeader 
	 * brief		包头
	 */
	public static class AVHeader
	{
		public int nMessageLength = 0;		// 包体长度，不包括包头长度
		public int nCommandID = 0;			// 命令,即属于哪种请求或者回复
		public int nTime = 0;				// 时间参数
		public int nSerialNumber = 0;		// 序列号
		/**
		 * Static and non-final, so every AVHeader shares it and GetBuffer allocates whatever value
		 * it holds at the time of the call.
		 */
		public static int nBufferLen = 16;

		/**
		 * Packs the four ints at offsets 0, 4, 8 and 12 of a new zero-filled 16-byte array. The
		 * chain stops at the first failed write, which would leave the later fields zero.
		 */
		public byte[] GetBuffer()
		{
			byte[] buffer = new byte[nBufferLen];
			do
			{
				if (!CopyByteFromInt(nMessageLength, buffer, 0 + 0))			// 包体长度，不包括包头长度
				{
					break;
				}
				if (!CopyByteFromInt(nCommandID, buffer, 0 + 4))				// 命令,即属于哪种请求或者回复
				{
					break;
				}
				if (!CopyByteFromInt(nTime, buffer, 0 + 8))					// 时间参数
				{
					break;
				}
				if (!CopyByteFromInt(nSerialNumber, buffer, 0 + 12))			// 序列号
				{
					break;
				}
			} while (false);
			return buffer;
		}

		/**
		 * Reads the four ints back from the same offsets, starting at index 0 of bufferIn, which
		 * should hold at least 16 bytes. A field whose range check trips comes back as 0.
		 */
		public void SetBuffer(byte[] bufferIn)
		{
			int pos = 0;
			nMessageLength = CopyIntFromByte(bufferIn, 0 + pos);
			nCommandID = CopyIntFromByte(bufferIn, 4 + pos);
			nTime = CopyIntFromByte(bufferIn, 8 + pos);
			nSerialNumber = CopyIntFromByte(bufferIn, 12 + pos);
		}
	}

	/**
	 * A 100-byte message of five fixed 20-byte text slots: user at 0, password at 20, room at 40,
	 * room password at 60 and reserve at 80.
	 */
	static class AVEnterRoom {

        public static int nBufferLen = 100;

		public byte[]	UserID = new byte[20];			// 用户帐号(玩家姓名)
		public byte[]	Password = new byte[20];				// 用户密码
		public byte[]	RoomID = new byte[20];			// 房间号
		public byte[]	RoomPassword = new byte[20];			// 房间密码
		public byte[]	Reserve= new byte[20];
	
		public byte[] GetBuffer()
		{
			byte[] buffer = new byte[nBufferLen];
            do
			{
				int offset = 0;
				// CopyByte copies each array whole. If a field is replaced by a longer array, it
				// spills into the next slot, and that slot's own copy then overwrites the spill.
				// Keep every array at 20 bytes.
				CopyByte(UserID, buffer, offset + 0);			// 用户帐号(玩家姓名)
				CopyByte(Password, buffer, offset + 20);				// 用户密码
				CopyByte(RoomID, buffer, offset + 40);			// 房间号
				CopyByte(RoomPassword, buffer, offset + 60);			// 房间密码
				CopyByte(Reserve, buffer, offset + 80);
			} while (false);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			// Every copy here takes UserID.length as its count, so this depends on all five arrays
			// staying 20 bytes long. bufferIn needs at least 100 bytes.
			System.arraycopy(bufferIn, 0, UserID, 0, UserID.length);
			System.arraycopy(bufferIn, 20, Password, 0, UserID.length);
			System.arraycopy(bufferIn, 40, RoomID, 0, UserID.length);
			System.arraycopy(bufferIn, 60, RoomPassword, 0, UserID.length);
			System.arraycopy(bufferIn, 80, Reserve, 0, UserID.length);
		}

	}

//AVEnterRoomKey

	/**
	 * class		AVEnterRoomKey
	 * brief		通过dest构造key的进入房间
	*/
    static class AVEnterRoomKey
	{
		public byte[]	UserID = new byte[20];			// 用户帐号(玩家姓名)
		public byte[]	Password = new byte[20];				// 用户密码
		public byte[]	RoomID = new byte[20];			// 房间号
		public byte[]	RoomPassword = new byte[20];			// 房间密码
		public byte[]	Reserve= new byte[20];
		public byte[]	Des= new byte[100];
		public int		nDes;		// 0 不加密 ，1 加密
        /**
         * Totals 204 bytes: the same five 20-byte slots as AVEnterRoom at 0 to 99, the 100-byte
         * Des at 100, and nDes as an int at 200. The first 100 bytes therefore match the
         * AVEnterRoom layout.
         */
        public static int nBufferLen = 204;

		public byte[] GetBuffer()
		{
			byte[] buffer = new byte[nBufferLen];
			do
			{
				int offset = 0;
				CopyByte(UserID, buffer, offset + 0);			// 用户帐号(玩家姓名)
				CopyByte(Password, buffer, offset + 20);				// 用户密码
				CopyByte(RoomID, buffer, offset + 40);			// 房间号
				CopyByte(RoomPassword, buffer, offset + 60);			// 房间密码
				CopyByte(Reserve, buffer, offset + 80);
				// Des is copied whole into bytes 100 to 199, whatever part of it holds data.
				CopyByte(Des, buffer, offset + 100);
				CopyByteFromInt(nDes, buffer, offset + 200);
			} while (false);
            return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			// As in AVEnterRoom, the five slot copies all take UserID.length as their count, so
			// the arrays must keep equal lengths.
			System.arraycopy(bufferIn, 0, UserID, 0, UserID.length);
			System.arraycopy(bufferIn, 20, Password, 0, UserID.length);
			System.arraycopy(bufferIn, 40, RoomID, 0, UserID.length);
			System.arraycopy(bufferIn, 60, RoomPassword, 0, UserID.length);
			System.arraycopy(bufferIn, 80, Reserve, 0, UserID.length);
			System.arraycopy(bufferIn, 100, Des, 0, Des.length);
			// nDes comes back as a little-endian int from bytes 200 to 203, so bufferIn needs all
			// 204 bytes.
			nDes = CopyIntFromByte(bufferIn, 200);
		}
	}


	/**
	 * A 104-byte key record: nKeyLength as an int at 0, then the 100-byte Key array at 4. Key
	 * always travels as all 100 bytes; nKeyLength is stored beside it, and nothing here trims Key
	 * to that length.
	 */
	static class AVRoomKey
	{

		public int		nKeyLength = 0;		// Key的长度
		public byte[]	Key = new byte[100];			// 密钥
        public static int nBufferLen = 104;

		/**
		 * The Key copy runs only if the length write succeeded. Both fit in 104 bytes, so with a
		 * non-null Key both writes run.
		 */
		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];

			do {
				int offset = 0;
				if (!CopyByteFromInt(nKeyLength,buffer,0 + offset + 0)) // Key的长度
				{
					break;
				}
				if (!CopyByte(Key, buffer, 0+offset+4)) // 密钥
				{
					break;
				}
			} while (false);

			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			int pos = 0;
			nKeyLength = CopyIntFromByte(bufferIn,0 + pos + 0);
			System.arraycopy(bufferIn, 4, Key, 0, Key.length);
		}

		/**
		 * Reads the same layout starting at nStartPos, for a record that sits inside a larger
		 * array. A fixed 104 bytes are read from nStartPos.
		 */
		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nKeyLength = CopyIntFromByte(bufferIn, nStartPos + 0);
			System.arraycopy(bufferIn, nStartPos + 4, Key, 0, Key.length);
		}
	}

//AVEnterBroadCast

	/**
	 * class		AVEnterBroadCast
	 * brief		进入房间的广播
	*/
	static class AVEnterBroadCast {
		public byte					nType;		// 0:群发,  1:密文(需要加密)
		public byte[]				szToUserID = new byte[20];		// 谁发来的，当nType==0,等于NULL
		public byte[]				szFree = new byte[3];		// 当nType==1有用
		public int				nMessageLength = 0;		// 数据包长度
		public byte[]				szRoomInfo = new byte[100];	// type 是0:数据内容
        /**
         * The total is 1 + 20 + 3 + 4 + 100 = 128. The 3-byte szFree brings nMessageLength to
         * offset 24, a multiple of four.
         */
        public static int nBufferLen = 128;
		

		public byte[]  GetBuffer()
		{
			byte[] buffer = new byte[nBufferLen];
			// The first 28 bytes are laid out exactly as in AVTextTalk (type, target name, three
			// filler bytes, length), and szRoomInfo follows at 28.
			buffer[0] = nType;
			CopyByte(szToUserID,buffer, 1);
			CopyByte(szFree,buffer , 21);
			CopyByteFromInt(nMessageLength,buffer, 24);
			CopyByte(szRoomInfo,buffer, 28);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			nType = bufferIn[0];
			System.arraycopy(bufferIn,1,szToUserID,0,szToUserID.length);
			System.arraycopy(bufferIn,21,szFree,0,szFree.length);
			nMessageLength = CopyIntFromByte(bufferIn,24);
			System.arraycopy(bufferIn, 28, szRoomInfo, 0, szRoomInfo.length);
		}

		/**
		 * Uses the same offsets shifted by nStartPos; bufferIn must hold nStartPos + 128 bytes.
		 */
		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nType = bufferIn[nStartPos + 0];
			System.arraycopy(bufferIn,nStartPos + 1,szToUserID,0,szToUserID.length);
			System.arraycopy(bufferIn,nStartPos + 21,szFree,0,szFree.length);
			nMessageLength = CopyIntFromByte(bufferIn,nStartPos + 24);
			System.arraycopy(bufferIn, nStartPos + 28, szRoomInfo, 0, szRoomInfo.length);
		}


	}

//AVAddRoomUser

	/**
	 * class		AVAddRoomUser
	 * brief		添加一个玩家到房间用户列表
	*/
	static class AVAddRoomUser
	{
		public int	nMessageLength = 0;// 包体长度

		/**
		 * The packed form is just nMessageLength as one little-endian int.
		 */
		public static int nBufferLen = 4;
		
		public byte[]  GetBuffer()
		{
			byte[] buffer = new byte[nBufferLen];
			do
			{
				if (!CopyByteFromInt(nMessageLength,buffer , 0 +0 ))		// 包体长度
				{
					break;
				}
			} while (false);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			int pos = 0;
			nMessageLength = CopyIntFromByte(bufferIn,0 + pos + 0);
		}

		/**
		 * Reads the four bytes at nStartPos, so the count can be taken from inside a larger array.
		 */
		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nMessageLength = CopyIntFromByte(bufferIn,nStartPos + 0);
		}
	}



//AVInitRoomUser

	/**
	* class		AVInitRoomUser
	 * brief		初始化房间用户
	 */
	static class AVInitRoomUser
	{

		public int	nMessageLength = 0;// 此结构后面紧跟的数据长度

		/**
		 * Also a single little-endian int, the length of the data that follows this structure.
		 */
		public static int nBufferLen = 4;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			do
			{
				// With a 4-byte buffer and offset 0 the write always fits, so the break is never
				// taken here.
				if (!CopyByteFromInt(nMessageLength, buffer, 0))
				{
					break;
				}
			} while (false);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			nMessageLength = CopyIntFromByte(bufferIn, 0);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nMessageLength = CopyIntFromByte(bufferIn, nStartPos + 0);
		}

	}

//AVInitRoomUserEx

	/**
	 * class		AVInitRoomUserEx
	 * brief		初始化房间用户(带用户数目)
	 */
    static class AVInitRoomUserEx
	{
        /**
         * 8 bytes: nNum at 0, then nMessageLength at 4. GetBuffer and both SetBuffer methods must
         * keep this order.
         */
        public static int nBufferLen = 8;

		public int	nNum = 0;		// 房间用户的数目
		public int	nMessageLength = 0;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			do
			{
				if (!CopyByteFromInt(nNum, buffer, 0 + 0))
				{
					break;
				}
				if (!CopyByteFromInt(nMessageLength, buffer, 0 + 4))
				{
					break;
				}
			} while (false);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			nNum = CopyIntFromByte(bufferIn, 0);
			nMessageLength = CopyIntFromByte(bufferIn, 4);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nNum = CopyIntFromByte(bufferIn, nStartPos + 0);
			nMessageLength = CopyIntFromByte(bufferIn, nStartPos + 4);
		}

	}

	/**
	 * class		AVDelRoomUser
	 * brief		删除一个房间中的一个用户
	 */

	static class AVDelRoomUser {
		byte[]					szUserID= new byte[20];		// 用户名
		byte[]					szReserver = new byte[20];

        public static int nBufferLen = 4;

		public byte[] GetBuffer() {
			// The image is 40 bytes: the user name at 0 and the reserve at 20, each copied whole.
			byte[] buffer = new byte[40];
			do {
				if (!CopyByte(szUserID,buffer, 0 + 0))    // 用户名
				{
					break;
				}
				if (!CopyByte(szReserver, buffer, 0 + 20))
				{
					break;
				}

			} while (false);

			return buffer;
		}

		public void SetBuffer(byte[] bufferIn) {
			int pos = 0;
			System.arraycopy(bufferIn, pos + 0, szUserID, 0, szUserID.length);
			// The reserve copy takes szUserID.length as its count; both arrays are 20 bytes, so
			// the counts agree.
			System.arraycopy(bufferIn, pos + 20, szReserver, 0, szUserID.length);
		}

		/**
		 * Reads the same 40-byte layout starting at nStartPos.
		 */
		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength) {
			System.arraycopy(bufferIn, nStartPos + 0, szUserID, 0, szUserID.length);
			System.arraycopy(bufferIn, nStartPos + 20, szReserver, 0, szReserver.length);
		}
	}

//AVLogin

	/**
	 * class		AVLogin
	 * brief		登陆服务器
	 */
	public static class AVLogin {
		public 		byte[]	User= new byte[20];			// 用户帐号(玩家姓名)
		public 		byte[]	Password= new byte[20] ;		// 用户密码
		public 		byte[]	LocalIP= new byte[16];			// 用户本地IP地址
		public 		byte[]	Reserver= new byte[20];
		public		int		nVertion = 0;			// 版本号
		public		int		nLoginType = 0;		// 0：默认 1：机器登陆
		public		int		nAgentID = 0;	// 代理ID
		public		byte[]		HDSerial = new byte[33];// 硬盘序列号
        public static int           nBufferLen = 116;



		/**
		 * Layout: User at 0-19, Password at 20-39, LocalIP at 40-55, nVertion at 56, nLoginType at
		 * 60, nAgentID at 76, HDSerial at 80-112. Nothing is written to bytes 64-75 or 113-115, so
		 * they stay zero.
		 */
		public byte[] GetBuffer()
		{
			byte[] buffer = new byte[nBufferLen];
			do
			{
				CopyByte(User, buffer, 0);			// 用户帐号(玩家姓名)
				CopyByte(Password, buffer, 20);		// 用户密码
				CopyByte(LocalIP, buffer, 40);		// 用户本地IP地址
				CopyByteFromInt(nVertion, buffer, 56);	// 版本号

				CopyByteFromInt(nLoginType, buffer, 56+4);//0：默认 1：机器登陆
				// 56 + 4 + 16 = 76: the 16 skips bytes 64 to 75 after nLoginType, so nAgentID
				// lands at 76 and HDSerial at 80.
				CopyByteFromInt(nAgentID, buffer, 56+4+16);//代理ID
				CopyByte(HDSerial, buffer, 56+4+16+4);//硬盘序列号
			} while (false);

			return buffer;
		}

		/**
		 * Reads from the offsets GetBuffer writes to. bufferIn needs at least 113 bytes: 80 plus
		 * the 33 of HDSerial.
		 */
		public void SetBuffer(byte[] bufferIn)
        {
            int pos = 0;
            System.arraycopy(bufferIn, 0, User, 0, User.length);
            System.arraycopy(bufferIn, 20, Password, 0, Password.length);
            System.arraycopy(bufferIn, 40, LocalIP, 0, LocalIP.length);
            nVertion = CopyIntFromByte(bufferIn, 56 + pos + 0);

            nLoginType = CopyIntFromByte(bufferIn, 60+ pos + 0);
            nAgentID = CopyIntFromByte(bufferIn, 76+ pos + 0);
            System.arraycopy(bufferIn, 80, HDSerial, 0, HDSerial.length);
        }

	}

	/**
	 * class		AVLoginRes
	 * brief		登陆成功或者失败
	 */
	static class AVLoginRes {
		public byte 	nResult;			// 0:成功, 1：错误
		public byte[]		Error= new byte[100];			// 错误的描述
		public byte[]		UserID= new byte[20] ;		// 如果成功，返回系统分配给用户的UserID
		public byte[]		Reserver= new byte[20] ;

        /**
         * The total is 1 + 100 + 20 + 20 = 141. The single result byte comes first and no padding
         * follows it, so the arrays start at 1, 101 and 121.
         */
        public static int nBufferLen = 141;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			do {
				buffer[0] = nResult;			// 0:成功, 1：错误
				CopyByte(Error, buffer, 0+1);
				CopyByte(UserID, buffer, 0+1+100);
				CopyByte(Reserver, buffer, 0+1+100+ 20);
			} while (false);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			nResult = bufferIn[0];			// 0:成功, 1：错误
			System.arraycopy(bufferIn,0 + 1,Error,0,Error.length);
			System.arraycopy(bufferIn,0 + 1+ 100,UserID,0,UserID.length);
			System.arraycopy(bufferIn,0 + 1+ 100+ 20,Reserver,0,Reserver.length);
		}

		/**
		 * Uses the same offsets from nStartPos; bufferIn must hold nStartPos + 141 bytes.
		 */
		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nResult = bufferIn[nStartPos + 0];			// 0:成功, 1：错误
			System.arraycopy(bufferIn,nStartPos + 1,Error,0,Error.length);
			System.arraycopy(bufferIn,nStartPos + 1+ 100,UserID,0,UserID.length);
			System.arraycopy(bufferIn,nStartPos + 1+ 100+ 20,Reserver,0,Reserver.length);
		}
	}

//AVCommonRes

	/**
	 * class		AVCommonRes
	 * brief		通用的应答结构
	 */
	static class AVCommonRes
	{
		public byte	nResult = 0;			// 如果是字符类型，0表示失败，1表示成功     如果是整形>=0表示成功;
		public byte[]		szReserver = new byte[20];
		/**
		 * One result byte followed by 20 reserve bytes.
		 */
		public static int nBufferLen = 21;
		
		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];

			do {
				int nOffset = 0;
				buffer[nOffset] = nResult;			// 如果是字符类型，0表示失败，1表示成功
				// 如果是整形>=0表示成功;
				nOffset += 1;
				CopyByte(szReserver, buffer, nOffset);
			} while (false);

			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			int nOffset = 0;
			nResult = bufferIn[nOffset+0];			// 如果是字符类型，0表示失败，1表示成功
			// 如果是整形>=0表示成功;
			nOffset += 1;
			System.arraycopy(bufferIn,nOffset,szReserver,0,szReserver.length);
		}

		/**
		 * Reads the same 21 bytes starting at nStartPos.
		 */
		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			int nOffset = nStartPos;
			nResult = bufferIn[nOffset+0];
			nOffset += 1;
			System.arraycopy(bufferIn,nOffset,szReserver,0,szReserver.length);
		}
	}

//AVModalStruct

	/**
	 * class		AVModalStruct
	 * brief		模态化的结构
	 */
	static class AVModalStruct
	{
        /**
         * An opaque 200-byte payload copied whole both ways; nothing inside it is read as separate
         * fields here.
         */
        public static int nBufferLen = 200;
		public byte[] szContent = new byte[200];

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			do {
				int nOffset = 0;

				CopyByte(szContent, buffer, nOffset);
			} while (false);

			return buffer;
		}


		public void SetBuffer(byte[] bufferIn)
		{
			int pos = 0;
			System.arraycopy(bufferIn, pos + 0, szContent, 0, szContent.length);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			System.arraycopy(bufferIn, nStartPos + 0, szContent, 0, szContent.length);
		}


	}

//AVGItem 

	/**
	 * class		AVGItem
	 * brief		钻石操作
	 */
	static class AVGItem
	{
		public int nIndex;		// 用户索引号
		public int nUserIDX;		// 用户ID号
		public int nNum ;		//  数量
		public int nValue;			// 兑换到的数量   相对于赠送的钻石
		public int nItemSerialNum;	// 编号 或者礼品
		public int nSendtype;			// 类型: 0钻石赠送,1兑换成灵玉,2努力兑灵玉
        /**
         * Six ints, 4 bytes each, in declaration order at offsets 0 to 20: 6 × 4 = 24.
         */
        public static int nBufferLen = 24;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			do {

				CopyByteFromInt(nIndex,buffer, 0); //  用户索引号
				CopyByteFromInt(nUserIDX,buffer, 4); //  用户ID号
				CopyByteFromInt(nNum,buffer, 8);		//  数量
				CopyByteFromInt(nValue,buffer, 12); // 整型
				CopyByteFromInt(nItemSerialNum,buffer, 16); // 整型
				CopyByteFromInt(nSendtype,buffer, 20); // 整型

			} while (false);

			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			int pos = 0;
			nIndex = CopyIntFromByte(bufferIn, pos + 0);
			nUserIDX = CopyIntFromByte(bufferIn, pos + 4);
			nNum = CopyIntFromByte(bufferIn, pos + 8);
			nValue = CopyIntFromByte(bufferIn, pos + 12);
			nItemSerialNum = CopyIntFromByte(bufferIn, pos + 16);
			nSendtype = CopyIntFromByte(bufferIn, pos + 20);
		}

		/**
		 * Uses the same six offsets, counted from nStartPos.
		 */
		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			int pos = nStartPos;
			nIndex = CopyIntFromByte(bufferIn, pos + 0);
			nUserIDX = CopyIntFromByte(bufferIn, pos + 4);
			nNum = CopyIntFromByte(bufferIn, pos + 8);
			nValue = CopyIntFromByte(bufferIn, pos + 12);
			nItemSerialNum = CopyIntFromByte(bufferIn, pos + 16);
			nSendtype = CopyIntFromByte(bufferIn, pos + 20);
		}


	}

//AVApplyTalkWithOther

	/**
	 * class		AVApplyTalkWithOther
	 * brief		申请与其他用户对话
	 */
	static class AVApplyTalkWithOther
	{
		public byte[]	szFromUser = new byte[20];
		public byte[]	szToUser = new byte[20];
		public byte[]	szReserver = new byte[20];
		/**
		 * Three 20-byte names at offsets 0, 20 and 40.
		 */
		public static int nBufferLen = 60;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			CopyByte(szFromUser, buffer, 0);
			CopyByte(szToUser, buffer, 20);
			CopyByte(szReserver, buffer, 40);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			System.arraycopy(bufferIn, 0, szFromUser, 0, szFromUser.length);
			System.arraycopy(bufferIn, 20, szToUser, 0, szToUser.length);
			System.arraycopy(bufferIn, 40, szReserver, 0, szReserver.length);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			System.arraycopy(bufferIn, nStartPos + 0, szFromUser, 0, szFromUser.length);
			System.arraycopy(bufferIn, nStartPos + 20, szToUser, 0, szToUser.length);
			System.arraycopy(bufferIn, nStartPos + 40, szReserver, 0, szReserver.length);
		}
	}

//AVCodeBase

	/**
	 * class		AVCodeBase
	 * brief		代码和结果
	 */
	static class AVCodeBase
	{
		public byte[]	szcode = new byte[100];
		public int		nResult = 0;
		/**
		 * szcode fills bytes 0-99, and nResult sits at 100-103.
		 */
		public static int nBufferLen = 104;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			CopyByte(szcode, buffer, 0);
			CopyByteFromInt(nResult, buffer, 100);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			System.arraycopy(bufferIn, 0, szcode, 0, szcode.length);
			nResult = CopyIntFromByte(bufferIn, 100);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			System.arraycopy(bufferIn, nStartPos + 0, szcode, 0, szcode.length);
			nResult = CopyIntFromByte(bufferIn, nStartPos + 100);
		}
	}

//AVColorWord

	/**
	 * class		AVColorWord
	 * brief		彩色文字
	 */
	static class AVColorWord
	{
		public int		nResult = 0;
		public int		nIndex = 0;
		public int		nFromUseridx = 0;		// 发送者索引号
		public int		nToUseridx = 0;		// 接收者索引号
		public byte[]	szReserve = new byte[20];
		/**
		 * Four ints at 0, 4, 8 and 12, then 20 reserve bytes from 16: 16 + 20 = 36.
		 */
		public static int nBufferLen = 36;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt(nResult, buffer, 0);
			CopyByteFromInt(nIndex, buffer, 4);
			CopyByteFromInt(nFromUseridx, buffer, 8);
			CopyByteFromInt(nToUseridx, buffer, 12);
			CopyByte(szReserve, buffer, 16);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			nResult = CopyIntFromByte(bufferIn, 0);
			nIndex = CopyIntFromByte(bufferIn, 4);
			nFromUseridx = CopyIntFromByte(bufferIn, 8);
			nToUseridx = CopyIntFromByte(bufferIn, 12);
			System.arraycopy(bufferIn, 16, szReserve, 0, szReserve.length);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nResult = CopyIntFromByte(bufferIn, nStartPos + 0);
			nIndex = CopyIntFromByte(bufferIn, nStartPos + 4);
			nFromUseridx = CopyIntFromByte(bufferIn, nStartPos + 8);
			nToUseridx = CopyIntFromByte(bufferIn, nStartPos + 12);
			System.arraycopy(bufferIn, nStartPos + 16, szReserve, 0, szReserve.length);
		}
	}

//AVEnterVIPRoomRes

	/**
	 * class		AVEnterVIPRoomRes
	 * brief		进入VIP房间的应答
	 */
	static class AVEnterVIPRoomRes
	{
		public byte		nResult = 0;
		public byte[]	szReserver = new byte[20];
		public byte[]	szAVIP = new byte[20];
		public byte[]	szReserver2 = new byte[20];
		public int[]	nParam = new int[20];
		/**
		 * 1 + 3 × 20 = 61 bytes of result and text, then 3 zero bytes to reach offset 64, then 20
		 * ints: 64 + 80 = 144.
		 */
		public static int nBufferLen = 144;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			buffer[0] = nResult;
			CopyByte(szReserver, buffer, 1);
			CopyByte(szAVIP, buffer, 21);
			CopyByte(szReserver2, buffer, 41);
			// Each nParam[i] goes to 64 + 4i, so i = 19 lands at bytes 140-143, the last four of
			// the buffer.
			for (int i = 0; i < nParam.length; i++) {
				CopyByteFromInt(nParam[i], buffer, 64 + i * 4);
			}
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			// Bytes 61-63 lie between szReserver2 and nParam and are not read.
			nResult = bufferIn[0];
			System.arraycopy(bufferIn, 1, szReserver, 0, szReserver.length);
			System.arraycopy(bufferIn, 21, szAVIP, 0, szAVIP.length);
			System.arraycopy(bufferIn, 41, szReserver2, 0, szReserver2.length);
			for (int i = 0; i < nParam.length; i++) {
				nParam[i] = CopyIntFromByte(bufferIn, 64 + i * 4);
			}
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nResult = bufferIn[nStartPos + 0];
			System.arraycopy(bufferIn, nStartPos + 1, szReserver, 0, szReserver.length);
			System.arraycopy(bufferIn, nStartPos + 21, szAVIP, 0, szAVIP.length);
			System.arraycopy(bufferIn, nStartPos + 41, szReserver2, 0, szReserver2.length);
			for (int i = 0; i < nParam.length; i++) {
				nParam[i] = CopyIntFromByte(bufferIn, nStartPos + 64 + i * 4);
			}
		}
	}

//AVFireCodeInfo

	/**
	 * class		AVFireCodeInfo
	 * brief		类型、结果和错误号
	 */
	static class AVFireCodeInfo
	{
		int		nType;
		int		nResult;
		int		nErrorNum;
		/**
		 * Three ints, type, result and error number, at offsets 0, 4 and 8.
		 */
		public static int nBufferLen = 12;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt(nType, buffer, 0);
			CopyByteFromInt(nResult, buffer, 4);
			CopyByteFromInt(nErrorNum, buffer, 8);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			nType = CopyIntFromByte(bufferIn, 0);
			nResult = CopyIntFromByte(bufferIn, 4);
			nErrorNum = CopyIntFromByte(bufferIn, 8);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nType = CopyIntFromByte(bufferIn, nStartPos + 0);
			nResult = CopyIntFromByte(bufferIn, nStartPos + 4);
			nErrorNum = CopyIntFromByte(bufferIn, nStartPos + 8);
		}
	}

//AVLuckyWin

	/**
	 * class		AVLuckyWin
	 * brief		幸运中奖
	 */
	public static class AVLuckyWin
	{
		public int		nFromUseridx = 0;
		public int		nMulti = 0;
		public int		index = 0;
		public int		nCash = 0;
		public int		nOwnCash = 0;
		public int		nlevel = 0;
		public byte[]	szNickName = new byte[20];
		/**
		 * Six ints (24 bytes) plus the 20-byte nickname make 44.
		 */
		public static int nBufferLen = 44;

		public byte[] GetBuffer() {
			// 比 nBufferLen 多留 4 字节
			byte[] buffer = new byte[48];
			// Bytes 44-47 of the 48-byte array stay zero, and SetBuffer reads only the first 44.
			CopyByteFromInt(nFromUseridx, buffer, 0);
			CopyByteFromInt(nMulti, buffer, 4);
			CopyByteFromInt(index, buffer, 8);
			CopyByteFromInt(nCash, buffer, 12);
			CopyByteFromInt(nOwnCash, buffer, 16);
			CopyByteFromInt(nlevel, buffer, 20);
			CopyByte(szNickName, buffer, 24);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			nFromUseridx = CopyIntFromByte(bufferIn, 0);
			nMulti = CopyIntFromByte(bufferIn, 4);
			index = CopyIntFromByte(bufferIn, 8);
			nCash = CopyIntFromByte(bufferIn, 12);
			nOwnCash = CopyIntFromByte(bufferIn, 16);
			nlevel = CopyIntFromByte(bufferIn, 20);
			System.arraycopy(bufferIn, 24, szNickName, 0, szNickName.length);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nFromUseridx = CopyIntFromByte(bufferIn, nStartPos + 0);
			nMulti = CopyIntFromByte(bufferIn, nStartPos + 4);
			index = CopyIntFromByte(bufferIn, nStartPos + 8);
			nCash = CopyIntFromByte(bufferIn, nStartPos + 12);
			nOwnCash = CopyIntFromByte(bufferIn, nStartPos + 16);
			nlevel = CopyIntFromByte(bufferIn, nStartPos + 20);
			System.arraycopy(bufferIn, nStartPos + 24, szNickName, 0, szNickName.length);
		}
	}

//AVMultiRoomItemMulti

	/**
	 * class		AVMultiRoomItemMulti
	 * brief		礼物赠送
	 */
	static class AVMultiRoomItemMulti
	{
		public int		nItemIndex;				// 物品索引号
		public int		nNum;					// 个数
		public int		nRetVal;
		public int		nFromUserID;			// 发送者的索引号
		public int		nToUserID;			    // 接收者的ID号
		public int		nUserCash;              // 剩余用户钱数
		public int		nSendNum;				// 发送个数
		public int		nSerialNum;				// 序列号
		/**
		 * Eight ints in declaration order, at offsets 0 to 28.
		 */
		public static int nBufferLen = 32;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt(nItemIndex, buffer, 0);
			CopyByteFromInt(nNum, buffer, 4);
			CopyByteFromInt(nRetVal, buffer, 8);
			CopyByteFromInt(nFromUserID, buffer, 12);
			CopyByteFromInt(nToUserID, buffer, 16);
			CopyByteFromInt(nUserCash, buffer, 20);
			CopyByteFromInt(nSendNum, buffer, 24);
			CopyByteFromInt(nSerialNum, buffer, 28);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			// Delegates with a start of 0, so both overloads share one set of offsets.
			SetBuffer(bufferIn, 0, nBufferLen);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nItemIndex = CopyIntFromByte(bufferIn, nStartPos + 0);
			nNum = CopyIntFromByte(bufferIn, nStartPos + 4);
			nRetVal = CopyIntFromByte(bufferIn, nStartPos + 8);
			nFromUserID = CopyIntFromByte(bufferIn, nStartPos + 12);
			nToUserID = CopyIntFromByte(bufferIn, nStartPos + 16);
			nUserCash = CopyIntFromByte(bufferIn, nStartPos + 20);
			nSendNum = CopyIntFromByte(bufferIn, nStartPos + 24);
			nSerialNum = CopyIntFromByte(bufferIn, nStartPos + 28);
		}
	}

//AVMultiRoomItemUnique

	/**
	 * class		AVMultiRoomItemUnique
	 * brief		发送单个物品，带发送者、接收者名字和日期
	 */
	static class AVMultiRoomItemUnique
	{
		public int		nItemIndex;				// 物品索引号
		public int		nNum;					// 个数
		public int		nRetVal;
		public int		nFromUserID;			// 发送者的索引号
		public int		nToUserID;			    // 接收者的ID号
		public int		nUserCash;              // 剩余用户钱数
		public int		nSendNum;				// 发送个数
		public int		nSerialNum;				// 序列号
		public byte[]	szUserName = new byte[50]; //名字
		public byte[]	szRecUserName = new byte[50]; //名字
		public byte[]	szDate = new byte[12];		//时间
		/**
		 * 32 bytes of ints, two 50-byte names at 32 and 82, and a 12-byte date at 132: 32 + 50 +
		 * 50 + 12 = 144. The first 32 bytes match AVMultiRoomItemMulti.
		 */
		public static int nBufferLen = 144;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt(nItemIndex, buffer, 0);
			CopyByteFromInt(nNum, buffer, 4);
			CopyByteFromInt(nRetVal, buffer, 8);
			CopyByteFromInt(nFromUserID, buffer, 12);
			CopyByteFromInt(nToUserID, buffer, 16);
			CopyByteFromInt(nUserCash, buffer, 20);
			CopyByteFromInt(nSendNum, buffer, 24);
			CopyByteFromInt(nSerialNum, buffer, 28);
			CopyByte(szUserName, buffer, 32);
			CopyByte(szRecUserName, buffer, 82);
			CopyByte(szDate, buffer, 132);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			SetBuffer(bufferIn, 0, nBufferLen);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nItemIndex = CopyIntFromByte(bufferIn, nStartPos + 0);
			nNum = CopyIntFromByte(bufferIn, nStartPos + 4);
			nRetVal = CopyIntFromByte(bufferIn, nStartPos + 8);
			nFromUserID = CopyIntFromByte(bufferIn, nStartPos + 12);
			nToUserID = CopyIntFromByte(bufferIn, nStartPos + 16);
			nUserCash = CopyIntFromByte(bufferIn, nStartPos + 20);
			nSendNum = CopyIntFromByte(bufferIn, nStartPos + 24);
			nSerialNum = CopyIntFromByte(bufferIn, nStartPos + 28);
			System.arraycopy(bufferIn, nStartPos + 32, szUserName, 0, szUserName.length);
			System.arraycopy(bufferIn, nStartPos + 82, szRecUserName, 0, szRecUserName.length);
			System.arraycopy(bufferIn, nStartPos + 132, szDate, 0, szDate.length);
		}
	}

//AVMultiRoomItemUniqueEx

	/**
	 * class		AVMultiRoomItemUniqueEx
	 * brief		多个物品，带发送者、接收者名字和日期
	 */
	static class AVMultiRoomItemUniqueEx
	{
		public int		nItemIndex;				// 物品索引号
		public int		nNum;					// 个数
		public int		nRetVal;
		public int		nFromUserID;			// 发送者的索引号
		public int		nToUserID;			    // 接收者的ID号
		public int		nUserCash;              // 剩余用户钱数
		public int		nSendNum;				// 发送个数
		public int		nSerialNum;				// 序列号
		public int		nItemNumber;			// 物品数目
		public byte[]	szUserName = new byte[50]; //名字
		public byte[]	szRecUserName = new byte[50]; //名字
		public byte[]	szDate = new byte[12];		//时间
		/**
		 * AVMultiRoomItemUnique's 144 bytes plus nItemNumber at 144. Putting it last keeps bytes
		 * 0-143 the same as in AVMultiRoomItemUnique.
		 */
		public static int nBufferLen = 148;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt(nItemIndex, buffer, 0);
			CopyByteFromInt(nNum, buffer, 4);
			CopyByteFromInt(nRetVal, buffer, 8);
			CopyByteFromInt(nFromUserID, buffer, 12);
			CopyByteFromInt(nToUserID, buffer, 16);
			CopyByteFromInt(nUserCash, buffer, 20);
			CopyByteFromInt(nSendNum, buffer, 24);
			CopyByteFromInt(nSerialNum, buffer, 28);
			CopyByte(szUserName, buffer, 32);
			CopyByte(szRecUserName, buffer, 82);
			CopyByte(szDate, buffer, 132);
			// Written last although it is declared ninth: the offset, not the field order, sets
			// where it goes.
			CopyByteFromInt(nItemNumber, buffer, 144);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			SetBuffer(bufferIn, 0, nBufferLen);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nItemIndex = CopyIntFromByte(bufferIn, nStartPos + 0);
			nNum = CopyIntFromByte(bufferIn, nStartPos + 4);
			nRetVal = CopyIntFromByte(bufferIn, nStartPos + 8);
			nFromUserID = CopyIntFromByte(bufferIn, nStartPos + 12);
			nToUserID = CopyIntFromByte(bufferIn, nStartPos + 16);
			nUserCash = CopyIntFromByte(bufferIn, nStartPos + 20);
			nSendNum = CopyIntFromByte(bufferIn, nStartPos + 24);
			nSerialNum = CopyIntFromByte(bufferIn, nStartPos + 28);
			System.arraycopy(bufferIn, nStartPos + 32, szUserName, 0, szUserName.length);
			System.arraycopy(bufferIn, nStartPos + 82, szRecUserName, 0, szRecUserName.length);
			System.arraycopy(bufferIn, nStartPos + 132, szDate, 0, szDate.length);
			// Read from 144-147, so bufferIn must hold nStartPos + 148 bytes.
			nItemNumber = CopyIntFromByte(bufferIn, nStartPos + 144);
		}
	}

//AVTempPost

	/**
	 * class		AVTempPost
	 * brief		临时消息
	 */
	public static class AVTempPost
	{
		public byte		nType;
		public int		nFromUserIdx = 0;		// 发送者索引号
		public byte[]	szContent = new byte[500];	// 内容
		/**
		 * nType at 0, zero bytes at 1-3, nFromUserIdx at 4, and 500 content bytes from 8: 8 + 500
		 * = 508.
		 */
		public static int nBufferLen = 508;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			buffer[0] = nType;
			CopyByteFromInt(nFromUserIdx, buffer, 4);
			CopyByte(szContent, buffer, 8);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			nType = bufferIn[0];
			nFromUserIdx = CopyIntFromByte(bufferIn, 4);
			System.arraycopy(bufferIn, 8, szContent, 0, szContent.length);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nType = bufferIn[nStartPos + 0];
			nFromUserIdx = CopyIntFromByte(bufferIn, nStartPos + 4);
			System.arraycopy(bufferIn, nStartPos + 8, szContent, 0, szContent.length);
		}
	}

//AVTextTalk

	/**
	 * class		AVTextTalk
	 * brief		文字聊天
	 */
	static class AVTextTalk
	{
		public byte		nType;
		public byte[]	szToUserID = new byte[20];
		public byte[]	szFree = new byte[3];
		public int		nMessageLength = 0;		// 数据包长度
		/**
		 * Its 28 bytes have the same layout as the first 28 of AVEnterBroadCast, which adds
		 * szRoomInfo after them.
		 */
		public static int nBufferLen = 28;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			buffer[0] = nType;
			CopyByte(szToUserID, buffer, 1);
			CopyByte(szFree, buffer, 21);
			CopyByteFromInt(nMessageLength, buffer, 24);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			nType = bufferIn[0];
			System.arraycopy(bufferIn, 1, szToUserID, 0, szToUserID.length);
			System.arraycopy(bufferIn, 21, szFree, 0, szFree.length);
			nMessageLength = CopyIntFromByte(bufferIn, 24);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nType = bufferIn[nStartPos + 0];
			System.arraycopy(bufferIn, nStartPos + 1, szToUserID, 0, szToUserID.length);
			System.arraycopy(bufferIn, nStartPos + 21, szFree, 0, szFree.length);
			nMessageLength = CopyIntFromByte(bufferIn, nStartPos + 24);
		}
	}

//AVUserAudioChange

	/**
	 * class		AVUserAudioChange
	 * brief		用户音频状态变化
	 */
	static class AVUserAudioChange
	{
		public int		nUserID;
		public int		nState;
		/**
		 * Two ints, user then state, at 0 and 4.
		 */
		public static int nBufferLen = 8;

		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			CopyByteFromInt(nUserID, buffer, 0);
			CopyByteFromInt(nState, buffer, 4);
			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			nUserID = CopyIntFromByte(bufferIn, 0);
			nState = CopyIntFromByte(bufferIn, 4);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			nUserID = CopyIntFromByte(bufferIn, nStartPos + 0);
			nState = CopyIntFromByte(bufferIn, nStartPos + 4);
		}
	}

//tgUserInfo

	/**
	 * class		tgUserInfo
	 * brief		用户信息
	 */
	static class tgUserInfo {

		public byte[]	szUserName = new byte[20];			// 用户帐号(玩家姓名)
		public int	nUseridx  ;				//用户数据库ID号
		public byte	byHaveCamera  ;			//是否有摄像头 255:有摄像头，切设置了不允许看; 0:没有摄像头; 1:有摄像头，并且允许查看
		public byte	byUserGuest  ;				// 是否是游客登陆:255:游客登陆, 0:用户正常登陆
		public byte[]	bySex = new byte[2]; //玩家性别  "0" - 男, "1",  -- 女
		public int dwIsWork;
		public int	nLevel;				// 用户等级
		public int	nLeader ;				//头像ID
		public int	nCash ;				// 现金
		public int	nWebLevel;				//网站等级号
		public int	nStopTalk ;				//是否禁言:0不禁言，1禁言
		public int    nBlackListInfo		;	//0:无 1:用户在黑名单里 2:用户在白名单里	
		public int    nRankLevel		;
		public int	  n1Vs1				;
		public int    nVideoApprove		;
		public int	  nSealIndex		;	//印章ID
		public int    LuckyIndex  ;				//幸运儿ID号
		public int	  Familyhuizhang;       //0:无权利;1:长老;2:族长
		public byte[]     szAera  = new byte[16];		   //地域
		public byte[]     szBirthday  = new byte[10];	   //生日
		public int	nCardIndex;
		public int byClientType;//用户类型 1.安卓 2. IOS
	    /**
	     * The packed record is 88 bytes: 20 name, 4 index, 2 flag bytes, 2 sex, then mixed 2- and
	     * 4-byte numbers up to 56, 16 area, 10 birthday and three trailing shorts ending at 87.
	     */
	    public static int nBufferLen = 88;

		public byte[] GetBuffer() {

			// The array is 114 bytes, but the writes end at offset 87, so bytes 88-113 stay zero.
			byte[] buffer = new byte[114];

			do {
				int nOffset = 0;

				CopyByte(szUserName, buffer, nOffset);			// 用户名
				nOffset += 20;
				CopyByteFromInt(nUseridx, buffer, nOffset);
				nOffset += 4;
				buffer[nOffset] = byHaveCamera;
				nOffset += 1;
				buffer[nOffset] = byUserGuest;
				nOffset += 1;
				CopyByte(bySex, buffer, nOffset);
				nOffset += 2;
				// nLevel and every other int sent through CopyByteFromShort keeps only 16 bits: a
				// level of -1 is written as FF FF, and SetBuffer reads it back as 65535.
				CopyByteFromShort(nLevel, buffer, nOffset);				// 用户等级
				nOffset += 2;
				CopyByteFromShort(nLeader, buffer, nOffset);
				nOffset += 2;
				CopyByteFromInt(nCash, buffer, nOffset);
				nOffset += 4;
				CopyByteFromShort(nWebLevel, buffer, nOffset);
				nOffset += 2;
				CopyByteFromShort(nStopTalk, buffer, nOffset);
				nOffset += 2;
				// After nUseridx, only nCash and nBlackListInfo are packed as full 4-byte ints;
				// the other numbers are shorts.
				CopyByteFromInt(nBlackListInfo, buffer, nOffset);
				nOffset += 4;
				CopyByteFromShort(nRankLevel, buffer, nOffset);
				nOffset += 2;
				CopyByteFromShort(n1Vs1, buffer, nOffset);
				nOffset += 2;
				CopyByteFromShort(nVideoApprove, buffer, nOffset);
				nOffset += 2;

				CopyByteFromShort(nSealIndex, buffer, nOffset);
				nOffset += 2;
				CopyByteFromShort(LuckyIndex, buffer, nOffset);
				nOffset += 2;
				CopyByteFromShort(Familyhuizhang, buffer, nOffset);
				nOffset += 2;
				// szAera goes to 56-71 and szBirthday to 72-81, and the steps after them are the
				// fixed values 16 and 10.
				CopyByte(szAera,  buffer, nOffset);
				nOffset += 16;
				CopyByte(szBirthday,  buffer, nOffset);
				nOffset += 10;

				CopyByteFromShort(nCardIndex, buffer,nOffset);
				nOffset += 2;
				
				CopyByteFromShort(byClientType, buffer,nOffset);
				nOffset += 2;

				// dwIsWork is packed last, at 86-87, although it is declared right after bySex.
				CopyByteFromShort(dwIsWork, buffer,nOffset);
			} while (false);

			return buffer;
		}

		public void SetBuffer(byte[] bufferIn)
		{
			// Reads 88 bytes from index 0 through the offset-based overload.
			SetBuffer(bufferIn, 0, nBufferLen);
		}

		public void SetBuffer(byte[] bufferIn, int nStartPos, int nLength)
		{
			int nOffset = nStartPos;
			System.arraycopy(bufferIn, nOffset + 0, szUserName, 0, szUserName.length);           // 用户名
			nOffset += 20;

			nUseridx = CopyIntFromByte(bufferIn, nOffset);
			nOffset += 4;
			byHaveCamera = bufferIn[nOffset];
			nOffset += 1;
			byUserGuest = bufferIn[nOffset];
			nOffset += 1;
			System.arraycopy(bufferIn, nOffset,bySex , 0 , bySex.length);
			nOffset += 2;
			// Values read through CopyShortFromByte come back from 0 to 65535, because no sign
			// extension is done.
			nLevel = CopyShortFromByte(bufferIn, nOffset);				// 用户等级
			nOffset += 2;
			nLeader = CopyShortFromByte(bufferIn, nOffset);
			nOffset += 2;

			nCash = CopyIntFromByte(bufferIn, nOffset);
			nOffset += 4;
			nWebLevel = CopyShortFromByte(bufferIn, nOffset);
			nOffset += 2;

			nStopTalk = CopyShortFromByte(bufferIn, nOffset);
			nOffset += 2;
			nBlackListInfo = CopyIntFromByte(bufferIn, nOffset);
			nOffset += 4;
			nRankLevel = CopyShortFromByte(bufferIn, nOffset);
			nOffset += 2;
			n1Vs1 = CopyShortFromByte(bufferIn, nOffset);
			nOffset += 2;
			nVideoApprove = CopyShortFromByte(bufferIn, nOffset);
			nOffset += 2;

			nSealIndex = CopyShortFromByte(bufferIn, nOffset);
			nOffset += 2;
			LuckyIndex = CopyShortFromByte(bufferIn, nOffset);
			nOffset += 2;
			Familyhuizhang = CopyShortFromByte(bufferIn, nOffset);
			nOffset += 2;
			System.arraycopy(bufferIn, nOffset, szAera, 0, szAera.length);
			// Advances by the array lengths, 16 and 10, which match the fixed steps in GetBuffer.
			// Resizing either array would shift every later field on read but not on write.
			nOffset += szAera.length;
			System.arraycopy(bufferIn, nOffset, szBirthday, 0, szBirthday.length);
			nOffset += szBirthday.length;

			nCardIndex = CopyShortFromByte(bufferIn, nOffset);
			nOffset +=2;

			byClientType = CopyShortFromByte(bufferIn, nOffset);
			nOffset +=2;
			
			dwIsWork = CopyShortFromByte(bufferIn, nOffset);
		}
	}

//AVOnlyUserIDRES

	/**
	 * class		AVOnlyUserIDRES
	 * brief		应答结构体
	 */
	static class AVOnlyUserIDRES {
		public int				nRes;			// res >= 0：成功, < 0：错误
		public byte[]				szUserID =  new byte[20];		// 如果成功，返回系统分配给用户的UserID
		public byte[]				szReserver = new byte[20];
		public int				nPos		;	//位置
		/**
		 * nRes at 0, user ID at 4-23, reserve at 24-43, and nPos at 44-47.
		 */
		public static int nBufferLen = 48;


		public byte[] GetBuffer() {
			byte[] buffer = new byte[nBufferLen];
			do {
				CopyByteFromInt(nRes, buffer, 0 + 0);                            // res >= 0：成功, < 0：错误
				CopyByte(szUserID, buffer, 0 + 4);          // 如果成功，返回系统分配给用户的UserID
				CopyByte(szReserver, buffer, 0 + 24);
				CopyByteFromInt(nPos, buffer, 0 + 44);                            //位置
			} while (false);

			return buffer;
		}

		public void SetBuffer(byte[] buffer)
		{
			nRes = CopyIntFromByte(buffer, 0 + 0);
			System.arraycopy(buffer, 0 + 4, szUserID, 0,   szUserID.length);
			System.arraycopy(buffer, 0 + 24, szReserver, 0,   szReserver.length);
			nPos = CopyIntFromByte(buffer, 0 + 44);
		}

		/**
		 * Uses the same four offsets from nStartPos; buffer must hold nStartPos + 48 bytes.
		 */
		public void SetBuffer(byte[] buffer, int nStartPos, int nLength)
		{
			nRes = CopyIntFromByte(buffer, nStartPos + 0);
			System.arraycopy(buffer, nStartPos + 4, szUserID, 0,   szUserID.length);
			System.arraycopy(buffer, nStartPos + 24, szReserver, 0,   szReserver.length);
			nPos = CopyIntFromByte(buffer, nStartPos + 44);
		}
	}
}
