/*
 * Tests FKeyboard's asynchronous input. Each call sends a 0xB1 request and later posts one Message
 * to handler, with the key or string in obj, or an overtime code in what. next waits for that
 * message and clears the list, so each step sees only its own result.
 */
package com.dalmeren.sdk.function.financialmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.dalmeren.sdk.BoardCase;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.Board;

public class FKeyboardTest extends BoardCase {

    private Message next() throws InterruptedException {
        Message message = awaitMessage(5000);
        messages.clear();
        return message;
    }

    @Test
    public void keysPressedReachTheHandlerAndTimeOutsAreTold() throws Exception {
        // Three replies used in turn: '7' for the buffered key, '5' for the pressed key, then a
        // zero byte that is reported as a timeout.
        board.answer(0x02, 0xB1, 0x02, Board.finance(0xB1, 0x02, "00", (byte) '7'),
                Board.finance(0xB1, 0x02, "00", (byte) '5'), Board.finance(0xB1, 0x02, "00", (byte) 0));
        FKeyboard keyboard = FKeyboard.getInstance();

        keyboard.getBufferKeyValue(handler);
        Message buffered = next();
        assertEquals(FinancialDevice.GET_BUFFERKEY_MSG, buffered.what);
        assertEquals("7", buffered.obj);

        keyboard.getKeyValue(3000, handler);
        Message pressed = next();
        assertEquals(FinancialDevice.GET_KEYVALUE_MSG, pressed.what);
        assertEquals("5", pressed.obj);
        // The timeout 3000 goes out as four little-endian bytes, B8 0B 00 00.
        assertArrayEquals(new byte[] {(byte) 0xB8, 0x0B, 0, 0}, data(board.requests(0x02, 0xB1, 0x02).get(1)));

        keyboard.getKeyValue(3000, handler);
        assertEquals(FinancialDevice.KEYVALUE_OVERTIME, next().what);
    }

    @Test
    public void typedStringReachesTheHandlerOrTimesOut() throws Exception {
        board.answer(0x02, 0xB1, 0x03, Board.finance(0xB1, 0x03, "00", "1234".getBytes(StandardCharsets.US_ASCII)),
                Board.finance(0xB1, 0x03, "07"));
        FKeyboard keyboard = FKeyboard.getInstance();

        keyboard.getInputedStr(30, FKeyboard.PASSWORD_INPUT_TYPE, 4, 6, FKeyboard.NORMAL_DISPLAY, "PIN", handler);
        Message typed = next();
        assertEquals(FinancialDevice.GET_INPUTSTRING_MSG, typed.what);
        assertEquals("1234", typed.obj);
        // 30 is sent as 0x7530 = 30000 in four little-endian bytes. Then come the input type,
        // minimum and maximum length, display mode, a big-endian two-byte prompt length, and the
        // prompt.
        assertArrayEquals(new byte[] {0x30, 0x75, 0, 0, 4, 4, 6, 0, 0, 3, 'P', 'I', 'N'},
                data(board.requests(0x02, 0xB1, 0x03).get(0)));

        keyboard.getInputedStr(30, FKeyboard.PASSWORD_INPUT_TYPE, 4, 6, FKeyboard.NORMAL_DISPLAY, "PIN", handler);
        assertEquals(FinancialDevice.INPUTSTRING_OVERTIME, next().what);

        keyboard.getInputedStr(30, FKeyboard.PASSWORD_INPUT_TYPE, 4, 6, FKeyboard.NORMAL_DISPLAY, "密码", handler);
        // Only the third request is checked; next just drains whatever message arrives.
        next();
        byte[] prompt = data(board.requests(0x02, 0xB1, 0x03).get(2));
        // The prompt length counts UTF-8 bytes: two Chinese characters are six bytes.
        assertArrayEquals(new byte[] {0, 6}, Arrays.copyOfRange(prompt, 8, 10));
        assertEquals("密码", new String(prompt, 10, 6, StandardCharsets.UTF_8));
    }
}
