/*
 * Drives a serial card reader through native methods from a library loaded once when the class
 * initializes, and turns the raw replies into Java values. Most public methods forward to one
 * native call and return its status unchanged. The TypeB read methods fill a local buffer and
 * treat status 0x90 as success. They split the buffer into big-endian length-prefixed sections,
 * pass the text section to decodeBaseMsg and the photo section to decodeWlt, and write the results
 * into a holder object the caller supplies. GetSamId and GetNewAppMsg use the same status check
 * but parse their own layouts.
 */
package com.Evtator.iDR220SDK;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Reader {

	final static private String TAG = "Reader";
	/**
	 * Result strings for the one-character gender field in decodeBaseMsg: '1' gives this value,
	 * and any other character gives female.
	 */
	final static private String male = "男";
	final static private String female = "女";
	/**
	 * Indexed by the two-digit code from decodeBaseMsg minus one, so code 1 maps to the first
	 * entry. Codes below 1 or past the end fall back to "其他".
	 */
	final static private String[] mStrNationList = {"汉","蒙古","回","藏","维吾尔","苗","彝","壮","布依","朝鲜","满","侗","瑶","白","土家",
			   "哈尼","哈萨克","傣","黎","傈僳","佤","畲","高山","拉祜","水","东乡","纳西","景颇","柯尔克孜","土",
			   "达斡尔","仫佬","羌","布朗","撒拉","毛南","仡佬","锡伯","阿昌","普米","塔吉克","怒","乌孜别克","俄罗斯" ,
			   "鄂温克","德昂","保安","裕固","京","塔塔尔","独龙","鄂伦春","赫哲","门巴","珞巴","基诺",
			   "其他","其他","其他","其他","其他","其他","其他","其他","其他","其他","其他","其他","其他","其他","其他",
			   "其他","其他","其他","其他","其他","其他","其他","其他","其他","其他","其他","其他","其他","其他","其他",
			   "其他","芒人","摩梭人","革家人","穿青人","入籍","其他族"};
	// 照片信息
	private static final int mPhotoWidth = 102;
	/**
	 * Bytes per stored pixel row: 102 pixels times 3 bytes is 306, which rounded up to the next
	 * multiple of 4 gives 308.
	 */
	private static final int mPhotoWidthBytes = 308;
	private static final int mPhotoHeight = 126;
	
	/**
	 * Each native call returns an int status. The parsing methods below treat 0x90 as success and
	 * hand any other value back to their caller.
	 */
	private native static int SerialOpenPort(String port);
	private native static int SerialClosePort();
	private native static int TypeBGetSAMStatus();
	private native static int TypeBGetSAMID(byte[] id);
	private native static int TypeBFindCard(byte[] id);
	private native static int TypeBSelectCard(byte[] id);
	private native static int TypeBReadCardNo(byte[] id);
	private native static int TypeBReadBaseMsg(byte[] buf);
	private native static int TypeBReadBaseFPMsg(byte[] buf);
	private native static int TypeBReadNewAppMsg(byte[] buf);
	private native static int dewlt(byte[] src, byte[] dst);
	
	private native static int TypeASearch(byte[] id);
	private native static int TypeAReadCID(byte[] id);
	private native static int TypeAAuth(byte sector, byte block, byte encyType, byte[] key, byte[] cardNo);
	private native static int TypeAReadBlock(byte btSector, byte btBlock, byte[] pData);
	private native static int TypeAWriteBlock(byte btSector, byte btBlock, byte[] pData);
	private native static int TypeAReadBlockEncy(byte sector, byte block, byte encyType, byte[] key, byte[] data);
	private native static int TypeAWriteBlockEncy(byte sector, byte block, byte encyType, byte[] key, byte[] data);
	private native static int TypeABeepLed(byte bTime, byte bStatus);
	
	static{
        // Runs once when the class is first loaded, so the native methods are bound before any
        // instance method can run.
        System.loadLibrary("idr220s-jni");
    }
	
	public int openDevice(String port){
		return SerialOpenPort(port);
	}
	public int closeDevice(){
	    return SerialClosePort();
	}

	// TypeB
	public int GetSamStaus(){
		return TypeBGetSAMStatus();
	}

	/**
	 * This is an inner, non-static class, so it must be created through a Reader instance, e.g.
	 * reader.new SamIDInfo().
	 */
	public class SamIDInfo {
	    public String samID;
	}
	
	public int GetSamId(SamIDInfo samIDInfo){
        int ret = 0;
        byte[] buf = new byte[16];

        // On any status other than 0x90, the native value is returned as is and samID is left
        // untouched.
        if ((ret = TypeBGetSAMID(buf)) != 0x90)
        {
            return ret;
        }
 
        ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
        // The 16 bytes are read in order as two little-endian shorts followed by three
        // little-endian ints.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        short[] num = new short[2];
        num[0] = byteBuffer.getShort();
        num[1] = byteBuffer.getShort();
        int[] cardNo = new int[3];
        cardNo[0] = byteBuffer.getInt();
        cardNo[1] = byteBuffer.getInt();
        cardNo[2] = byteBuffer.getInt();
        long[] id = new long[3];
        id[0] = cardNo[0];
        // Java ints are signed, so adding 2^32 recovers the unsigned value; for example, an int of
        // -1 becomes 4294967295 before formatting.
        if (id[0] < 0) id[0] += 0x100000000L;
        id[1] = cardNo[1];
        if (id[1] < 0) id[1] += 0x100000000L;
        id[2] = cardNo[2];
        if (id[2] < 0) id[2] += 0x100000000L;
        // The zero padding sets only minimum widths: num values 1 and 2 with ids 5, 6 and 7 give
        // "01.02-00000005-0000000006-0000000007", and larger values print in full.
        samIDInfo.samID = String.format("%02d.%02d-%08d-%010d-%010d", num[0],num[1],id[0],id[1], id[2]);
        
        return 0x0;
	}

	public int readCardNo(byte[] id){
		return TypeBReadCardNo(id);
	}

	public int findIDCard(byte[] id){
		return TypeBFindCard(id);
	}

	public int selectIDCard(byte[] id){
		return TypeBSelectCard(id);
	}

	/**
	 * Like SamIDInfo, this is an inner class. decodeBaseMsg and the ReadBase methods overwrite
	 * only the fields they set.
	 */
	public class SecondIDInfo {
		public String name;
		public String gender;
		public String folk;
		public String birthday;
		public String address;
		public String id;
		public String agency;
		public String expireStart;
		public String expireEnd;
		public Bitmap photo;
		/**
		 * Number of fingerprint bytes that ReadBaseFPMsg copied into the caller's array;
		 * ReadBaseMsg sets it to 0.
		 */
		public int fingerPrint;
	}

	/**
	 * Reads fixed-width UTF-16LE fields at these byte offsets: name 0 (30 bytes), gender 30 (2),
	 * nation 32 (4), birthday 36 (16), address 52 (70), id 122 (36), agency 158 (30), expire start
	 * 188 (16) and expire end 204 (16). buf must therefore hold at least 220 bytes.
	 */
	public void decodeBaseMsg(byte[] buf, SecondIDInfo sIDInfo) {
        int packOffset = 0;
        
        //姓名
        try {
		sIDInfo.name = new String(buf, 0, 30, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
			sIDInfo.name = "";
			e.printStackTrace();
		}
        StringBuffer strb = new StringBuffer(sIDInfo.name);
        int delnum = 15;
        if(strb.length() >= delnum){
    		// Walks back from the last of the 15 characters, deleting spaces until it finds a
    		// non-space; "AB" plus 13 spaces ends as "AB". Index 0 is never examined, and the trim
    		// is skipped if fewer than 15 characters were decoded.
    		for(int j=delnum-1;j>0;j--){
    			if(' '==strb.charAt(j)){
    				strb.deleteCharAt(j);
    			}else{
    				break;
    			}
    		}
        }
        sIDInfo.name = strb.toString();
        
        //性别
        packOffset += 30;
        String gender = "";
        try {
		gender = new String(buf, packOffset, 2, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        if(gender.charAt(0)=='1'){
        	sIDInfo.gender = male;
        }else{
        	sIDInfo.gender = female;
        }
        //民族
        packOffset += 2;
        String index = "";
        try {
		index = new String(buf, packOffset, 4, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The 4 bytes decode to two digit characters; e.g. "01" parses to 1 and selects the first
		// table entry.
		int iNation = Integer.parseInt(index);
		if ((iNation >= 1)&& (iNation<=mStrNationList.length)){
			sIDInfo.folk = mStrNationList[iNation-1];
		}
		else{
			sIDInfo.folk = "其他";
		}
        //出生日期
        packOffset += 4;
        try {
		// The dates and the id number are kept exactly as decoded, with no trailing-space
		// trimming.
		sIDInfo.birthday = new String(buf, packOffset, 16, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
			sIDInfo.birthday = "";
			e.printStackTrace();
		}
        //地址
        packOffset += 16;
        try {
 		sIDInfo.address = new String(buf, packOffset, 70, "UTF-16LE");
         } catch (UnsupportedEncodingException e) {
 			sIDInfo.address = "";
 			e.printStackTrace();
 		}
        // Same back-trim as the name, applied to the 35 characters that the 70 bytes decode to.
        strb = new StringBuffer(sIDInfo.address);
        delnum = 35;
        if(strb.length() >= delnum){
    		for(int j=delnum-1;j>0;j--){
    			if(' '==strb.charAt(j)){
    				strb.deleteCharAt(j);
    			}else{
    				break;
    			}
    		}
        }
        sIDInfo.address = strb.toString();
        //身份证号码
        packOffset += 70;
        try {
		sIDInfo.id = new String(buf, packOffset, 36, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
			sIDInfo.id = "";
			e.printStackTrace();
		}
        //证书机关
        packOffset += 36;
        try {
		sIDInfo.agency = new String(buf, packOffset, 30, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
			sIDInfo.agency = "";
			e.printStackTrace();
		}
        // Same back-trim again, over 15 characters.
        strb = new StringBuffer(sIDInfo.agency);
        delnum = 15;
        if(strb.length() >= delnum){
    		for(int j=delnum-1;j>0;j--){
    			if(' '==strb.charAt(j)){
    				strb.deleteCharAt(j);
    			}else{
    				break;
    			}
    		}
        }
        sIDInfo.agency = strb.toString();
        //过期开始时间
        packOffset += 30;
        try {
		sIDInfo.expireStart = new String(buf, packOffset, 16, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
			sIDInfo.expireStart = "";
			e.printStackTrace();
		}
        //过期结束时间
        packOffset += 16;
        try {
		sIDInfo.expireEnd = new String(buf, packOffset, 16, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
			sIDInfo.expireEnd = "";
			e.printStackTrace();
		}
	}

	public Bitmap decodeWlt(byte[] plain){
		// 308 * 126 = 38808 pixel bytes. The 54 extra bytes match the size of a standard BMP file
		// and info header, and the whole buffer is handed to BitmapFactory.
		int pic_len = mPhotoWidthBytes*mPhotoHeight;
		byte[] photo = new byte[pic_len + 54];		
		int ret = dewlt(plain, photo);	
		// A negative native result yields null, so the photo field can be null even when the text
		// fields decoded.
		if(ret < 0){
			return null;
		}
		return BitmapFactory.decodeByteArray(photo, 0, photo.length);
	}
    //返回参数： 成功返回0
    public int ReadBaseMsg(SecondIDInfo sIDInfo) {
        int ret = 0;
        // 1300 bytes: two 2-byte lengths, then the text section and the photo section back to
        // back.
        byte[] buf = new byte[1024+256+20];

        if ((ret = TypeBReadBaseMsg(buf)) != 0x90)
        {
            return ret;
        }
        
        ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        short mlen = byteBuffer.getShort();
        short plen = byteBuffer.getShort();
        // Rejects lengths that are negative or would read past the buffer. For example, mlen 256
        // and plen 1024 need 1280 of the 1296 bytes after the header, so they pass.
        if (mlen < 0 || plen < 0 || mlen + plen > byteBuffer.remaining())
        {
            return -1;
        }
        byte msg[] = new byte[mlen];
        byte photo[] = new byte[plen];
        byteBuffer.get(msg, 0, mlen);
        byteBuffer.get(photo, 0, plen);

        decodeBaseMsg(msg, sIDInfo);
        sIDInfo.photo = decodeWlt(photo);
        sIDInfo.fingerPrint = 0;
        return 0;
    }
    
    //返回参数：成功返回0
    public int ReadBaseFPMsg(SecondIDInfo sIDInfo, byte[] fingerPrint) {
        int ret = 0;
        // Same layout as ReadBaseMsg, plus a third big-endian length for the fingerprint section
        // that follows the photo.
        byte[] buf = new byte[2330];

        if ((ret = TypeBReadBaseFPMsg(buf)) != 0x90)
        {
            return ret;
        }
        
        ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        short mlen = byteBuffer.getShort();
        short plen = byteBuffer.getShort();
        short flen = byteBuffer.getShort();
        // Besides the bounds check against the 2324 bytes left, the caller's fingerPrint array
        // must be non-null and at least flen long, since the bytes are copied into it from index
        // 0.
        if (mlen < 0 || plen < 0 || flen < 0
                || mlen + plen + flen > byteBuffer.remaining()
                || fingerPrint == null || flen > fingerPrint.length)
        {
            return -1;
        }
        byte msg[] = new byte[mlen];
        byte photo[] = new byte[plen];
        byteBuffer.get(msg, 0, mlen);
        byteBuffer.get(photo, 0, plen);
        byteBuffer.get(fingerPrint, 0, flen);

        decodeBaseMsg(msg, sIDInfo);
        sIDInfo.photo = decodeWlt(photo);
        // Recorded so the caller knows how many leading bytes of fingerPrint are valid.
        sIDInfo.fingerPrint = flen;

        return 0;
    }

    /**
     * This is an inner class. Fields beyond the count returned by GetNewAppMsg keep whatever value
     * they had before the call.
     */
    public class MoreAddrInfo {
        public String addr0;
        public String addr1;
        public String addr2;
        public String addr3;
    }

    //返回值:后面地址的条数.
    public int GetNewAppMsg(MoreAddrInfo mAddr) {
        int ret = 0;
        int offset = 0;
        byte[] buf = new byte[300];

        if ((ret = TypeBReadNewAppMsg(buf)) != 0x90)
        {
            return ret;
        }
        
        //解析
        ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        short len = byteBuffer.getShort();
        // The length counts 4 bytes plus 70-byte address records; e.g. len 144 gives (144-4)/70 =
        // 2. Integer division drops any remainder.
        int AddrNum = (len-4)/70;
        
        byte[] recv = new byte[280];
        // Takes the 280 bytes right after the length field, which is room for four records.
        byteBuffer.get(recv);
        // Caps the count at four so the loop never reads past recv.
        if (AddrNum > recv.length / 70) {
            AddrNum = recv.length / 70;
        }
        
        for(int index=0;index<AddrNum;index++){
        	String Addr = "";
            try {
            	Addr = new String(recv, offset+index*70, 70, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
            	Addr = "";
    			e.printStackTrace();
    		}
            StringBuffer strb = new StringBuffer(Addr);
            int delnum = 35;
            // Each record decodes to 35 characters and is back-trimmed the same way as the address
            // in decodeBaseMsg.
            if(strb.length() >= delnum){
        		for(int j=delnum-1;j>0;j--){
        			if(' '==strb.charAt(j)){
        				strb.deleteCharAt(j);
        			}else{
        				break;
        			}
        		}
            }
            // Record indexes 0 to 3 go to addr0 to addr3 in order.
            switch(index){
            case 0:
            	mAddr.addr0 = strb.toString();
            	break;
            case 1:
            	mAddr.addr1 = strb.toString();
            	break;
            case 2:
            	mAddr.addr2 = strb.toString();
            	break;
            case 3:
            	mAddr.addr3 = strb.toString();
            	break;
            }
            
        }
        
        // On success, the number of records stored, from 0 to 4.
        return AddrNum;
    }

	// TypeA
	public int typeASearch(byte[] id) {
		return TypeASearch(id);
	}

	public int typeAReadCID(byte[] id) {
		return TypeAReadCID(id);
	}

	/**
	 * Like the other TypeA wrappers, this forwards its arguments to the native layer and returns
	 * the status without checking it.
	 */
	public int typeAAuth(byte sector, byte block, byte encyType, byte[] key, byte[] cardNo) {
		return TypeAAuth(sector, block, encyType, key, cardNo);
	}

	public int typeAReadBlock(byte btSector, byte btBlock, byte[] pData) {
		return TypeAReadBlock(btSector, btBlock, pData);
	}

	public int typeAWriteBlock(byte btSector, byte btBlock, byte[] pData) {
		return TypeAWriteBlock(btSector, btBlock, pData);
	}

	public int typeAReadBlockEncy(byte sector, byte block, byte encyType, byte[] key, byte[] data) {
		return TypeAReadBlockEncy(sector, block, encyType, key, data);
	}

	public int typeAWriteBlockEncy(byte sector, byte block, byte encyType, byte[] key, byte[] data) {
		return TypeAWriteBlockEncy(sector, block, encyType, key, data);
	}

	public int typeABeepLed(byte timeTick, byte mode) {
		return TypeABeepLed(timeTick, mode);
	}

}
