/*
 * Checks SecurityCertificate and PWKeyboard on keys 0x02 0xF1 and 0x02 0xB2. Each call is expected
 * to return the whole reply frame as Board.finance built it, not only its data. Each call must
 * also send its arguments in a fixed layout.
 */
package com.dalmeren.sdk.protocol.financialmodule;

import static org.junit.Assert.assertArrayEquals;

import com.dalmeren.sdk.BoardCase;

import org.junit.Test;

import standin.Board;

public class SecurityAndKeysTest extends BoardCase {

    @Test
    public void deviceIdentityIsAnswered() {
        byte[] serial = Board.finance(0xF1, 0x01, "00", "SN0042".getBytes());
        byte[] random = Board.finance(0xF1, 0x02, "00", (byte) 0x8F, (byte) 0x11, (byte) 0x2A, (byte) 0x77);
        byte[] certified = Board.finance(0xF1, 0x03, "00", (byte) 0x01);
        board.answer(0x02, 0xF1, 0x01, serial);
        board.answer(0x02, 0xF1, 0x02, random);
        board.answer(0x02, 0xF1, 0x03, certified);
        SecurityCertificate security = new SecurityCertificate();

        assertArrayEquals(serial, security.getDeviceInfo());
        assertArrayEquals(random, security.getRandomNum());
        assertArrayEquals(certified, security.EquCertificate(1, new byte[] {9, 8, 7}));
        // EquCertificate sends the type byte, then the data length as two bytes high first (0,3),
        // then the data.
        assertArrayEquals(new byte[] {1, 0, 3, 9, 8, 7}, data(board.requests(0x02, 0xF1, 0x03).get(0)));
    }

    @Test
    public void keysAreLoadedAndUsed() {
        byte[] loaded = Board.finance(0xB2, 0x01, "00");
        byte[] workLoaded = Board.finance(0xB2, 0x03, "00");
        byte[] cipher = Board.finance(0xB2, 0x02, "00", (byte) 0x3C, (byte) 0xA1);
        board.answer(0x02, 0xB2, 0x01, loaded);
        board.answer(0x02, 0xB2, 0x02, cipher);
        board.answer(0x02, 0xB2, 0x03, workLoaded);
        PWKeyboard keys = new PWKeyboard();

        assertArrayEquals(loaded, keys.loadMasterKey(0, 1, new byte[] {0x11, 0x22}, 2));
        assertArrayEquals(workLoaded, keys.loadWorkKey(1, 2, 3, new byte[] {0x33}));
        assertArrayEquals(cipher, keys.dataEncryptDecrypt(3, 0, new byte[] {0x44, 0x55}, new byte[] {0x66}));

        // loadMasterKey sends its first two arguments as one byte each, then the key length as
        // 0,2, then the key, and finally the last argument.
        assertArrayEquals(new byte[] {0, 1, 0, 2, 0x11, 0x22, 2}, data(board.requests(0x02, 0xB2, 0x01).get(0)));
        // loadWorkKey puts its three index bytes ahead of the key's length (0,1) and the key.
        assertArrayEquals(new byte[] {1, 2, 3, 0, 1, 0x33}, data(board.requests(0x02, 0xB2, 0x03).get(0)));
        // dataEncryptDecrypt sends two single bytes (3, 0), then the data and the second array,
        // each behind a two-byte length written high byte first.
        assertArrayEquals(new byte[] {3, 0, 0, 2, 0x44, 0x55, 0, 1, 0x66}, data(board.requests(0x02, 0xB2, 0x02).get(0)));
    }
}
