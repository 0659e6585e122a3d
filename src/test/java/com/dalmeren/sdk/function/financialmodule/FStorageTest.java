/*
 * Exercises FStorage's record commands on key 0x02, 0xC1: 0x01 sets up a record table, 0x02
 * counts, 0x03 adds, 0x04 updates and 0x05 reads. Names, keys and texts go out as a two-byte
 * length, high byte first, followed by their ASCII bytes, which is why every request opens with
 * 0,2 for "TX". Results come from the reply data, and a reply that carries no data gives -1.
 */
package com.dalmeren.sdk.function.financialmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalmeren.sdk.BoardCase;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import standin.Board;

public class FStorageTest extends BoardCase {

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void recordsAreSetUpCountedAndAdded() {
        // The count reply's four data bytes are read low byte first: 0x2C + 0x01 * 256 = 300.
        board.answer(0x02, 0xC1, 0x02, Board.finance(0xC1, 0x02, "00", (byte) 0x2C, (byte) 0x01, (byte) 0, (byte) 0));
        // The add reply carries a single data byte, 0, and that is what addRecord is expected to
        // return.
        board.answer(0x02, 0xC1, 0x03, Board.finance(0xC1, 0x03, "00", (byte) 0));
        FStorage storage = FStorage.getInstance();

        storage.initRecord("TX", 64, 0, 20, 20, 14);
        assertEquals(300, storage.getRecordCount("TX"));
        assertEquals(0, storage.addRecord("TX", "SALE 12.50"));

        // initRecord's five numbers each go out as two bytes high first: 64 becomes 0,64 and 14
        // becomes 0,14.
        assertArrayEquals(new byte[] {0, 2, 'T', 'X', 0, 64, 0, 0, 0, 20, 0, 20, 0, 14},
                data(board.requests(0x02, 0xC1, 0x01).get(0)));
        // The record text goes out with its length 10, written as 0,10, in front of it.
        assertArrayEquals(new byte[] {0, 2, 'T', 'X', 0, 10, 'S', 'A', 'L', 'E', ' ', '1', '2', '.', '5', '0'},
                data(board.requests(0x02, 0xC1, 0x03).get(0)));
    }

    @Test
    public void repliesWithoutDataGiveMinusOne() {
        board.answer(0x02, 0xC1, 0x02, Board.finance(0xC1, 0x02, "07"));
        board.answer(0x02, 0xC1, 0x03, Board.finance(0xC1, 0x03, "07"));
        board.answer(0x02, 0xC1, 0x04, Board.finance(0xC1, 0x04, "07"));
        FStorage storage = FStorage.getInstance();

        assertEquals(-1, storage.getRecordCount("TX"));
        assertEquals(-1, storage.addRecord("TX", "SALE 12.50"));
        assertEquals(-1, storage.updateRecord("TX", 7, null, null, "VOID"));
    }

    @Test
    public void recordsAreFoundAndUpdatedByIdOrBySearchKeys() {
        // The last queued answer repeats. So both updateRecord calls get data byte 0 back, and
        // both getRecord calls get the same ASCII text.
        board.answer(0x02, 0xC1, 0x04, Board.finance(0xC1, 0x04, "00", (byte) 0));
        board.answer(0x02, 0xC1, 0x05, Board.finance(0xC1, 0x05, "00", ascii("SALE 12.50")));
        FStorage storage = FStorage.getInstance();

        assertEquals("SALE 12.50", storage.getRecord("TX", 7, null, null));
        assertEquals("SALE 12.50", storage.getRecord("TX", 0, "SALE", "20261216"));
        assertEquals(0, storage.updateRecord("TX", 7, null, null, "VOID"));
        assertEquals(0, storage.updateRecord("TX", 0, "SALE", "1216", "VOID"));

        // A lookup by id sends the id as four bytes low first (7,0,0,0), and each null key as an
        // empty length, 0,0.
        assertArrayEquals(new byte[] {0, 2, 'T', 'X', 7, 0, 0, 0, 0, 0, 0, 0},
                data(board.requests(0x02, 0xC1, 0x05).get(0)));
        // With id 0, the two search keys go out as length-prefixed strings: "SALE" as 0,4 and the
        // date as 0,8.
        assertArrayEquals(new byte[] {0, 2, 'T', 'X', 0, 0, 0, 0, 0, 4, 'S', 'A', 'L', 'E', 0, 8,
                '2', '0', '2', '6', '1', '2', '1', '6'}, data(board.requests(0x02, 0xC1, 0x05).get(1)));
        // updateRecord appends the new text after the two keys, here "VOID" with its length 0,4.
        assertArrayEquals(new byte[] {0, 2, 'T', 'X', 7, 0, 0, 0, 0, 0, 0, 0, 0, 4, 'V', 'O', 'I', 'D'},
                data(board.requests(0x02, 0xC1, 0x04).get(0)));
        assertArrayEquals(new byte[] {0, 2, 'T', 'X', 0, 0, 0, 0, 0, 4, 'S', 'A', 'L', 'E', 0, 4, '1', '2', '1', '6',
                0, 4, 'V', 'O', 'I', 'D'}, data(board.requests(0x02, 0xC1, 0x04).get(1)));
    }
}
