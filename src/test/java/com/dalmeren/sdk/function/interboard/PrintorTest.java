/*
 * Checks that Printor's output reaches the board as raster frames on key 0x55, 0x01, 0x01, and
 * judges the picture by counting dark dots. Board.raster joins the data of all those frames in a
 * test, in order, at 48 bytes a row. Each row is therefore 384 dots, with the most significant bit
 * of each byte leftmost. The single print calls send at once, while the load calls build a page
 * that printAll sends in chunks and clearAll empties.
 */
package com.dalmeren.sdk.function.interboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dalmeren.sdk.BoardCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.Board;

public class PrintorTest extends BoardCase {

    /**
     * Bytes in one raster row: 48 * 8 = 384 dots.
     */
    static final int ROW = 48;

    /** Dark dots in the raster's columns [from, to). */
    static int dots(byte[] raster, int from, int to) {
        int dots = 0;
        for (int i = 0; i < raster.length; i++) {
            // Byte i starts at column (i % 48) * 8 within its row; for example, byte 50 starts at
            // column 16.
            int column = (i % ROW) * 8;
            for (int bit = 0; bit < 8; bit++)
                if ((raster[i] & (0x80 >> bit)) != 0 && column + bit >= from && column + bit < to)
                    dots++;
        }
        return dots;
    }

    /** How many raster rows are dark exactly in the columns [from, to). */
    static int rows(byte[] raster, int from, int to) {
        int rows = 0;
        for (int row = 0; row < raster.length / ROW; row++) {
            byte[] line = Arrays.copyOfRange(raster, row * ROW, (row + 1) * ROW);
            // A row counts only when every dot in [from, to) is dark and no dot outside that range
            // is. So rows(raster, 0, 100) finds the rows of a 100-dot black block at the left
            // edge, and nothing wider.
            if (dots(line, from, to) == to - from && dots(line, 0, 384) == to - from)
                rows++;
        }
        return rows;
    }

    static Bitmap block(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The block is all black, so every pixel it covers should print as a dark dot.
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    @Before
    public void printerReady() {
        // Every test starts with the status poll answered by status byte 0 and cache bytes 0x1E,
        // 0x00. As the quiet frame below shows, status byte 0 reads as no temperature fault, cache
        // not full and not busy.
        board.answer(0x55, 0x01, 0x02, Board.inter(0x01, 0x00, (byte) 0x00, (byte) 0x1E, (byte) 0x00));
    }

    @Test
    public void printedTextReachesThePrinterAsRasterWhereTheTextIs() {
        Printor.getInstance().printText("HELLO", Typeface.DEFAULT, 24, Paint.Align.LEFT);

        byte[] raster = board.raster();
        assertEquals(0, raster.length % ROW);
        // Left-aligned "HELLO" at size 24 should darken more than 50 dots in the first 96 columns
        // and leave columns 192 to 384 blank.
        assertTrue(dots(raster, 0, 96) > 50);
        assertEquals(0, dots(raster, 192, 384));
        assertEquals(1, board.requests(0x55, 0x01, 0x80).size());
    }

    @Test
    public void feedingPaperSendsBlankRows() {
        Printor.getInstance().feedPaper(2);
        // raster() is cumulative over the test, so the later length covers both calls. A total of
        // 3 * two means printBlank fed twice what feedPaper(2) fed.
        int two = board.raster().length;
        Printor.getInstance().printBlank();

        byte[] raster = board.raster();
        assertTrue(two > 0 && raster.length == 3 * two);
        assertEquals(0, dots(raster, 0, 384));
    }

    @Test
    public void builtUpPageIsPrintedWholeInChunksAndThenEmptied() {
        Context app = RuntimeEnvironment.getApplication();
        Printor printor = Printor.getInstance();
        printor.loadText("TOTAL", Typeface.DEFAULT, 24, Paint.Align.LEFT);
        printor.loadText("R", Typeface.DEFAULT_BOLD, 24, Paint.Align.LEFT, 300);
        printor.loadPaper(1);
        printor.loadBlank();
        printor.loadBitmap(block(100, 20));
        printor.loadBitmap(block(100, 20), 200);
        printor.loadPicture(app, "logo.png");
        printor.loadPicture(app, "logo.png", 250);
        printor.loadBitmap(block(50, 160));
        printor.printAll();

        byte[] raster = board.raster();
        // 7680 bytes is 160 rows of 48, which is the chunk size, so this page must need more than
        // one chunk.
        assertTrue(raster.length > 7680);
        List<byte[]> chunks = board.requests(0x55, 0x01, 0x01);
        assertEquals((raster.length + 7679) / 7680, chunks.size());
        // Every chunk except the last is full: 7680 raster bytes plus the 7 frame bytes that
        // raster() strips (start byte, two length bytes, command, parameter and the 0xF0 0x0F
        // tail).
        for (byte[] chunk : chunks.subList(0, chunks.size() - 1))
            assertEquals(7680 + 7, chunk.length);
        // The first 28 rows hold the "TOTAL" line.
        assertTrue(dots(Arrays.copyOf(raster, 48 * 28), 0, 96) > 50);
        // The bold "R" was loaded at offset 300, so its dots must show to the right of column 300.
        assertTrue(dots(raster, 300, 384) > 20);
        assertEquals(20, rows(raster, 0, 100));
        assertEquals(20, rows(raster, 200, 300));
        // logo.png is expected to print as 32 solid rows over columns 8 to 88. Loaded at offset
        // 250, the same band moves to columns 258 to 338.
        assertEquals(32, rows(raster, 8, 88));
        assertEquals(32, rows(raster, 258, 338));
        assertEquals(160, rows(raster, 0, 50));

        printor.loadText("GONE", Typeface.DEFAULT, 24, Paint.Align.LEFT);
        printor.clearAll();
        printor.printAll();
        // After clearAll, the second printAll sends no raster, so the text loaded just before it
        // is never printed.
        assertEquals(raster.length, board.raster().length);
    }

    @Test
    public void bitmapAndPicturePrintAtOnce() {
        Printor.getInstance().printBitmap(block(384, 10));
        Printor.getInstance().printPicture(RuntimeEnvironment.getApplication(), "logo.png");

        byte[] raster = board.raster();
        assertEquals(10, rows(raster, 0, 384));
        assertEquals(32, rows(raster, 8, 88));
        // The 384-wide block gives 10 rows and the picture gives 48 rows, 32 of them the dark
        // band, so the raster holds (10 + 48) * 48 bytes.
        assertEquals((10 + 48) * ROW, raster.length);
    }

    @Test
    public void printerStatusIsReadFromItsBits() {
        // Three replies are queued. checkPrintor takes the first, and the later ones answer the
        // polls made afterwards, with the last one repeating.
        board.answer(0x55, 0x01, 0x02, Board.inter(0x01, 0x00, (byte) 0x85, (byte) 0x12, (byte) 0x34),
                Board.inter(0x01, 0x00, (byte) 0x02, (byte) 0, (byte) 0), Board.inter(0x01, 0x00, (byte) 0x02, (byte) 0, (byte) 0));
        Printor.PrintorStatus status = Printor.getInstance().checkPrintor();
        assertTrue(status.temperAnomaly() && status.fullCache() && status.isbusy());
        // The cache value is the second and third data bytes, high byte first: 0x12, 0x34 gives
        // 0x1234.
        assertEquals(0x1234, status.getCache());

        Printor.PrintorStatus quiet = Printor.getInstance().new PrintorStatus(Board.inter(0x01, 0x00, (byte) 0, (byte) 0xFF, (byte) 0x80));
        assertTrue(!quiet.temperAnomaly() && !quiet.fullCache() && !quiet.isbusy());
        // 0xFF, 0x80 gives 0xFF80, which shows the bytes are read unsigned.
        assertEquals(0xFF80, quiet.getCache());
        // lackOfPaper is expected to poll the board at least twice more, rather than judge from
        // the frame it was built from, whose status byte is 0.
        int polls = board.requests(0x55, 0x01, 0x02).size();
        assertTrue(quiet.lackOfPaper());
        assertTrue(board.requests(0x55, 0x01, 0x02).size() >= polls + 2);
    }
}
