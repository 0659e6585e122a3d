/*
 * Singleton facade over ICCard in which each call delegates to icCard, and getData strips every
 * data-carrying reply down to its payload. Power-off and type selection pass straight through and
 * return nothing. getICCardNum runs a fixed order: power on, then three APDU exchanges of which
 * only the last reply is parsed. From that reply it pulls a hex string out of the bytes that
 * follow a marker byte.
 */
package com.dalmeren.sdk.function.financialmodule;

import com.dalmeren.sdk.protocol.financialmodule.ICCard;

public class FICCard extends FinancialDevice {

	/**
	 * Slot codes passed as the card-type argument of the power and communicate calls.
	 */
	public static int CARDTYPE_IC1 = 0;
	public static int CARDTYPE_SAM1 = 3;
	public static int CARDTYPE_SAM2 = 4;
	public static int CARDTYPE_NONCONTACTCARD = 6;

	/**
	 * Values passed in the second argument of ICPowerOn by getICCardNum.
	 */
	public static int CARD_CPU = 0;
	public static int CARD_M1 = 1;

	private ICCard icCard = new ICCard();

	private FICCard() {

	}

	private static FICCard ficCard = new FICCard();

	public static FICCard getInstance() {
		return ficCard;
	}

	public byte[] ICDetect() {
		byte[] buffer = icCard.ICDetect();
		buffer = getData(buffer);
		return buffer;
	}

	public void setType(byte type) {
		icCard.setType(type);
	}

	public byte[] ICPowerOn(int _cardType, int _voltage) {
		byte[] buffer = icCard.ICPowerOn(_cardType, _voltage);
		buffer = getData(buffer);
		return buffer;
	}

	public void ICPowerOff(int _cardType) {
		icCard.ICPowerOff(_cardType);
	}

	public byte[] ICCommunicate(int cardtype, byte[] APDU) {
		byte[] buffer = icCard.ICCommunicate(cardtype, APDU);
		buffer = getData(buffer);
		return buffer;
	}

	public String getICCardNum() {
		byte[] buffer;
		byte[] APDU;

		// Order matters: the card is powered before any APDU is sent, and the replies to the first
		// two commands are discarded.
		ICPowerOn(FICCard.CARDTYPE_IC1, FICCard.CARD_CPU);
		APDU = new byte[] { (byte) 0x00, (byte) 0xA4, (byte) 0x04,
				(byte) 0x00, (byte) 0x08, (byte) 0xA0, (byte) 0x00,
				(byte) 0x00, (byte) 0x03, (byte) 0x33, (byte) 0x01,
				(byte) 0x01, (byte) 0x01 };
		FICCard.getInstance().ICCommunicate(FICCard.CARDTYPE_IC1, APDU);
		APDU = new byte[] { (byte) 0x80, (byte) 0xA8, (byte) 0x00,
				(byte) 0x00, (byte) 0x0B, (byte) 0x83, (byte) 0x09,
				(byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01,
				(byte) 0x56 };
		FICCard.getInstance().ICCommunicate(FICCard.CARDTYPE_IC1, APDU);
		APDU = new byte[] { (byte) 0x00, (byte) 0xB2, (byte) 0x01,
				(byte) 0x0C };
		buffer = FICCard.getInstance().ICCommunicate(FICCard.CARDTYPE_IC1,
				APDU);

		StringBuilder ICCardNum = new StringBuilder("");
		int location = 0;
		// Finds the first byte equal to 0x57; if there is none, location ends at buffer.length and
		// the check below returns an empty string.
		while (location < buffer.length) {
			int temp = buffer[location] & 0xff;
			if (temp == 0x57) {
				break;
			} else {
				location++;
			}
		}
		// Twelve bytes must exist from the marker on; e.g. a marker at index 5 in a 16-byte reply
		// gives 17 > 16, so "" is returned.
		if (location + 12 > buffer.length) {
			return "";
		}
		// Skips the marker and the byte after it, then hex-encodes the next ten bytes as two
		// lowercase digits each, zero-padded, e.g. 0x0A becomes "0a", for 20 characters.
		for (int i = location + 2; i < location + 12; i++) {
			int temp = buffer[i] & 0xff;
			String tempstr = Integer.toHexString(temp);
			if (tempstr.length() < 2) {
				ICCardNum.append(0);
			}
			ICCardNum.append(tempstr);
		}
		// Drops the final hex digit, so a full result is 19 characters long.
		ICCardNum.deleteCharAt(ICCardNum.length() - 1);
		return ICCardNum.toString();
	}
}
