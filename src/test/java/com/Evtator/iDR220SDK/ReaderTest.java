/*
 * Checks Reader against ShadowReader, whose static card and samId fields decide what the reader
 * finds. open installs a fresh Card before each test and opens the device. Tests then change that
 * Card's fields, or set it to null, to steer the next calls. Covered are SAM status and id
 * formatting, card discovery and decoding, error codes for bad sizes and missing cards, and M1
 * block access with and without authentication.
 */
package com.Evtator.iDR220SDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import standin.ShadowReader;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private final Reader reader = new Reader();
    private final ShadowReader.Card card = new ShadowReader.Card();

    @Before
    public void open() {
        card.message = ShadowReader.baseMessage("Li Ming", "1", "01", "19900101", "1 Harbour Road  Apt 5", "110101199001011234",
                "City Police", "20200101", "20300101");
        card.fingerprint = new byte[] {5, 6, 7};
        card.addresses = new String[] {"2 New Street", "3 Old Lane"};
        // ShadowReader.card is static, so it is set again here before every test; otherwise a test
        // would see the card the last one changed.
        ShadowReader.card = card;
        assertEquals(0, reader.openDevice("/dev/ttyMT1"));
    }

    @Test
    public void samIsReadyAndItsIdFormatted() {
        // Sixteen little-endian bytes: two shorts, then three ints. The expected id shows the
        // shorts as two digits each and the first int as is. It reads the second int unsigned (-1
        // becomes 4294967295) and pads the third to ten digits (42 becomes 0000000042).
        ShadowReader.samId = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 5).putShort((short) 2).putInt(20260101).putInt(-1).putInt(42).array();
        Reader.SamIDInfo sam = reader.new SamIDInfo();

        assertEquals(0x90, reader.GetSamStaus());
        assertEquals(0, reader.GetSamId(sam));
        assertEquals("05.02-20260101-4294967295-0000000042", sam.samID);
        assertEquals(0, reader.closeDevice());
        // Once the device is closed the status call no longer returns 0x90 but NO_CARD.
        assertEquals(ShadowReader.NO_CARD, reader.GetSamStaus());
    }

    @Test
    public void idCardIsFoundAndDecoded() {
        byte[] id = new byte[8];
        // With a card present findIDCard returns 0x9F, not 0x90; select and readCardNo then return
        // 0x90 and fill id with the Card's cardNo.
        assertEquals(0x9F, reader.findIDCard(id));
        assertEquals(0x90, reader.selectIDCard(id));
        assertEquals(0x90, reader.readCardNo(id));
        assertArrayEquals(card.cardNo, id);

        Reader.SecondIDInfo info = reader.new SecondIDInfo();
        assertEquals(0, reader.ReadBaseMsg(info));
        assertEquals("Li Ming", info.name);
        // Codes are mapped to text: gender "1" gives 男 and "2" gives 女, folk "01" gives 汉 and "97"
        // gives 其他, as the next test shows.
        assertEquals("男", info.gender);
        assertEquals("汉", info.folk);
        assertEquals("19900101", info.birthday);
        // The double space inside the address is kept as given.
        assertEquals("1 Harbour Road  Apt 5", info.address);
        assertEquals("110101199001011234", info.id);
        assertEquals("City Police", info.agency);
        assertEquals("20200101", info.expireStart);
        assertEquals("20300101", info.expireEnd);
        // The photo is decoded into a bitmap of 102 by 126 pixels.
        assertEquals(102, info.photo.getWidth());
        assertEquals(126, info.photo.getHeight());

        byte[] fingerprint = new byte[512];
        assertEquals(0, reader.ReadBaseFPMsg(info, fingerprint));
        // fingerPrint holds the byte count, 3 here, and the bytes are copied to the start of the
        // buffer, so index 2 is 7.
        assertEquals(3, info.fingerPrint);
        assertEquals(7, fingerprint[2]);
        Reader.MoreAddrInfo more = reader.new MoreAddrInfo();
        // GetNewAppMsg returns how many extra addresses there are, and addr1 holds the second of
        // the two.
        assertEquals(2, reader.GetNewAppMsg(more));
        assertEquals("3 Old Lane", more.addr1);
    }

    @Test
    public void otherCodesBadLengthsAndMissingCardsAreTold() {
        card.message = ShadowReader.baseMessage("Ann", "2", "97", "", "", "", "", "", "");
        Reader.SecondIDInfo info = reader.new SecondIDInfo();
        assertEquals(0, reader.ReadBaseMsg(info));
        assertEquals("女", info.gender);
        assertEquals("其他", info.folk);
        // A 2-byte fingerprint buffer is too small and the call returns -1.
        assertEquals(-1, reader.ReadBaseFPMsg(info, new byte[2]));
        card.photo = new byte[1100];
        // A 1100-byte photo makes ReadBaseMsg return -1.
        assertEquals(-1, reader.ReadBaseMsg(info));

        card.addresses = new String[] {"a", "b", "c", "d", "e"};
        Reader.MoreAddrInfo more = reader.new MoreAddrInfo();
        // Five stored addresses give a count of 4, with the fourth in addr3.
        assertEquals(4, reader.GetNewAppMsg(more));
        assertEquals("d", more.addr3);

        // With no card at all, find and both read calls return NO_CARD.
        ShadowReader.card = null;
        assertEquals(ShadowReader.NO_CARD, reader.findIDCard(new byte[8]));
        assertEquals(ShadowReader.NO_CARD, reader.ReadBaseMsg(info));
        assertEquals(ShadowReader.NO_CARD, reader.ReadBaseFPMsg(info, new byte[1024]));
    }

    @Test
    public void m1BlocksWrittenReadBack() {
        card.m1Id = new byte[] {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};
        byte[] key = {-1, -1, -1, -1, -1, -1};
        byte[] block = "balance=000100  ".getBytes();
        byte[] read = new byte[16];
        byte[] cid = new byte[4];

        assertEquals(0x90, reader.typeASearch(cid));
        assertEquals(0x90, reader.typeAReadCID(cid));
        assertArrayEquals(card.m1Id, cid);
        // This first authentication uses a different key and fails with NO_CARD, and the write
        // after it fails too. Only after authenticating with key do write and read succeed.
        assertEquals(ShadowReader.NO_CARD, reader.typeAAuth((byte) 1, (byte) 0, (byte) 0, new byte[6], cid));
        assertEquals(ShadowReader.NO_CARD, reader.typeAWriteBlock((byte) 1, (byte) 2, block));
        assertEquals(0x90, reader.typeAAuth((byte) 1, (byte) 0, (byte) 0, key, cid));
        assertEquals(0x90, reader.typeAWriteBlock((byte) 1, (byte) 2, block));
        assertEquals(0x90, reader.typeAReadBlock((byte) 1, (byte) 2, read));
        assertArrayEquals(block, read);

        // The Ency calls carry the key themselves and succeed without a separate typeAAuth for
        // these block arguments.
        assertEquals(0x90, reader.typeAWriteBlockEncy((byte) 3, (byte) 1, (byte) 0, key, block));
        assertEquals(0x90, reader.typeAReadBlockEncy((byte) 3, (byte) 1, (byte) 0, key, read));
        assertArrayEquals(block, read);
        assertEquals(0x90, reader.typeABeepLed((byte) 10, (byte) 1));
    }
}
