package com.dalmeren.sdk.function.interboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.dalmeren.sdk.BoardCase;

import org.junit.Before;
import org.junit.Test;

import standin.Board;

public class PrintorTest extends BoardCase {

    static final int ROW = 48;

    /** Dark dots in the raster's columns [from, to). */
    static int dots(byte[] raster, int from, int to) {
        int dots = 0;
        for (int i = 0; i < raster.length; i++) {
            int column = (i % ROW) * 8;
            for (int bit = 0; bit < 8; bit++)
                if ((raster[i] & (0x80 >> bit)) != 0 && column + bit >= from && column + bit < to)
                    dots++;
        }
        return dots;
    }

    @Before
    public void printerReady() {
        board.answer(0x55, 0x01, 0x02, Board.inter(0x01, 0x00, (byte) 0x00, (byte) 0x1E, (byte) 0x00));
    }

    @Test
    public void printedTextReachesThePrinterAsRasterWhereTheTextIs() {
        Printor.getInstance().printText("HELLO", Typeface.DEFAULT, 24, Paint.Align.LEFT);

        byte[] raster = board.raster();
        assertEquals(0, raster.length % ROW);
        assertTrue(dots(raster, 0, 96) > 50);
        assertEquals(0, dots(raster, 192, 384));
        assertEquals(1, board.requests(0x55, 0x01, 0x80).size());
    }

    @Test
    public void feedingPaperSendsBlankRows() {
        Printor.getInstance().feedPaper(2);
        int two = board.raster().length;
        Printor.getInstance().printBlank();

        byte[] raster = board.raster();
        assertTrue(two > 0 && raster.length == 3 * two);
        assertEquals(0, dots(raster, 0, 384));
    }
}
