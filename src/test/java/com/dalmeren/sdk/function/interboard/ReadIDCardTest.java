/*
 * Checks that ReadIDCard reads an ID card through the inter-board MCU. Four answers queued on key
 * 0x55, 0x04, 0x00 reply to four requests in order: three module frames, then the card data, which
 * is decoded into Reader.SecondIDInfo.
 */
package com.dalmeren.sdk.function.interboard;

import static org.junit.Assert.assertEquals;

import com.Evtator.iDR220SDK.Reader;
import com.dalmeren.sdk.BoardCase;

import org.junit.Test;

import java.util.Arrays;

import standin.Board;
import standin.ShadowReader;

public class ReadIDCardTest extends BoardCase {

    /** The reader module's answer wrapped by the MCU: 0xAA, length, 0x02 0x00, then the module's frame. */
    private static byte[] module(int length, int status) {
        // The frame is twelve bytes plus length, of which only the fifteen head bytes are set and
        // the rest stay zero. For example, module(0x14, 0x90) is 32 bytes, with 31 as its length
        // byte.
        byte[] frame = new byte[5 + 7 + length];
        byte[] head = {(byte) 0xAA, 0, (byte) (frame.length - 1), 0x02, 0x00,
                (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0, (byte) length, 0, 0, (byte) status};
        System.arraycopy(head, 0, frame, 0, head.length);
        return frame;
    }

    @Test
    public void cardReadThroughTheMcuIsDecoded() {
        byte[] card = new byte[1295];
        byte[] text = ShadowReader.baseMessage("Zhang Wei", "1", "03", "19851212", "7 River Road", "310101198512121234",
                "Port Office", "20190505", "20290505");
        // The 256 text bytes go at offset 14, and the 1024 bytes from 270 to 1293 are filled in as
        // the photo.
        System.arraycopy(text, 0, card, 14, 256);
        Arrays.fill(card, 270, 1294, (byte) 0x5A);
        board.answer(0x55, 0x04, 0x00, module(0x14, 0x90), module(0x0C, 0x9F), module(0x0C, 0x90),
                Board.inter(0x04, 0x00, card));

        Reader.SecondIDInfo info = new Reader().new SecondIDInfo();
        new ReadIDCard().read(info);

        assertEquals("Zhang Wei", info.name);
        // The gender code "1" and the nation code "03" are expected to come back as these names.
        assertEquals("男", info.gender);
        assertEquals("回", info.folk);
        assertEquals("7 River Road", info.address);
        assertEquals("310101198512121234", info.id);
        assertEquals("20290505", info.expireEnd);
        assertEquals(102, info.photo.getWidth());
        // Exactly one request is expected per queued answer.
        assertEquals(4, board.requests(0x55, 0x04, 0x00).size());
    }
}
