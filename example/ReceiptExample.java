/*
 * Two replies are set on the Board at /dev/ttyMT1 first, so they are waiting when the SDK sends
 * the matching requests. Then it makes the calls an app would make: power, print, card read.
 * Finally it prints the card number and how much printer data arrived.
 */
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dalmeren.sdk.function.financialmodule.FMagcard;
import com.dalmeren.sdk.function.interboard.Printor;
import com.dalmeren.sdk.serialport.SerialPortControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.Board;

/**
 * The README's example: an app on the terminal powers both boards on, prints a receipt line and
 * reads the number of a swiped card. The stand-in board on /dev/ttyMT1 plays the printer and the
 * person who swipes the card.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptExample {

    @Test
    public void printReceiptAndReadCard() {
        Board board = Board.at("/dev/ttyMT1");
        // The printer: no fault, 7680 bytes of buffer free.
        board.answer(0x55, 0x01, 0x02, Board.inter(0x01, 0x00, (byte) 0x00, (byte) 0x1E, (byte) 0x00));
        // The card swiped: 36 bytes ahead of the second track, then the track itself.
        byte[] tracks = Arrays.copyOf(new byte[36], 36 + 37);
        System.arraycopy("6222021234567890123=25121010000000000".getBytes(StandardCharsets.US_ASCII), 0, tracks, 36, 37);
        board.answer(0x02, 0xD1, 0x04, Board.finance(0xD1, 0x04, "00", tracks));

        // Both boards are powered on before any command is sent, in the same order BoardCase uses.
        SerialPortControl.getInstance().financePowerOn();
        SerialPortControl.getInstance().interBoardPowerOn();
        Printor.getInstance().printText("Thank you for shopping", Typeface.DEFAULT, 24, Paint.Align.CENTER);
        // With this layout readCardNum gives the digits before '=', 6222021234567890123, as
        // FMagcardTest checks.
        String cardNumber = FMagcard.getInstance().readCardNum();

        System.out.println("Card number: " + cardNumber);
        // board.raster() holds what the printer side received for the rendered line; only its size
        // is shown.
        System.out.println("Raster bytes sent to the printer: " + board.raster().length);
    }
}
