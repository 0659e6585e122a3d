package standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Stand-in for the inter-board MCU's boot loader as NXP's UART ISP protocol has it (an LPC17xx
 * with 512 KB of flash, RAM from 0x10000000): '?' and "Synchronized", the crystal, echo on or off
 * ("A"), unlock ("U 23130"), prepare ("P") and erase ("E") of sectors, write to RAM ("W", UU-encoded
 * lines, a checksum after every 20 lines and at the end), copy RAM to flash ("C") and go ("G"). It
 * keeps the flash written so far as the file it got.
 */
class IspLoader {
    private static final int RAM = 0x10000000, RAM_SIZE = 0x8000, ISP_RAM = 0x10000200;

    private final Consumer<byte[]> out;
    private final Consumer<byte[]> got;
    private final byte[] flash = new byte[512 * 1024];
    private final byte[] ram = new byte[RAM_SIZE];
    private int stage;
    private boolean echo = true, unlocked, prepared;
    private int writeAt, remaining, blockStart, blockRemaining, lines;
    private long sum;
    private int written;

    IspLoader(Consumer<byte[]> out, Consumer<byte[]> got) {
        this.out = out;
        this.got = got;
        Arrays.fill(flash, (byte) 0xff);
    }

    int step(byte[] in) {
        if (stage == 0) {
            if (in[0] == '?') {
                reply("Synchronized");
                stage = 1;
            }
            return 1;
        }
        int end = indexOf(in, (byte) '\n');
        if (end < 0)
            return 0;
        String line = new String(in, 0, end, StandardCharsets.US_ASCII).trim();
        if (stage == 4) {
            // In data mode nothing is echoed, not even with echo on, whereas the real boot loader
            // in echo mode sends back every character it receives, data lines and checksums
            // included.
            data(line);
        } else if (stage == 1 && line.equals("Synchronized")) {
            reply(line + "\r\nOK");
            stage = 2;
        } else if (stage == 2 && line.matches("\\d+")) {
            reply(line + "\r\nOK");
            stage = 3;
        } else if (stage == 3) {
            String result = command(line.split(" +"));
            reply(echo ? line + "\r\n" + result : result);
        }
        return end + 1;
    }

    private String command(String[] c) {
        try {
            switch (c[0]) {
                case "A":
                    echo = Integer.parseInt(c[1]) == 1;
                    return "0";
                case "U":
                    unlocked = c[1].equals("23130");
                    return unlocked ? "0" : "16"; // INVALID_CODE
                case "P":
                    if (sector(c[1]) > sector(c[2]))
                        return "12"; // PARAM_ERROR
                    // One flag stands for any prepared range and is used up by the next E or C,
                    // whatever sectors those name; the real boot loader keeps track of which
                    // sectors were prepared and refuses an erase or copy outside them.
                    prepared = true;
                    return "0";
                case "E":
                    if (!unlocked)
                        return "15"; // CMD_LOCKED
                    if (!prepared)
                        return "9"; // SECTOR_NOT_PREPARED_FOR_WRITE_OPERATION
                    Arrays.fill(flash, start(sector(c[1])), start(sector(c[2]) + 1), (byte) 0xff);
                    prepared = false;
                    return "0";
                case "W":
                    int at = Integer.parseInt(c[1]), count = Integer.parseInt(c[2]);
                    if (at < ISP_RAM || at % 4 != 0)
                        return "3"; // DST_ADDR_ERROR
                    if (count % 4 != 0 || at + count > RAM + RAM_SIZE)
                        return "6"; // COUNT_ERROR
                    writeAt = blockStart = at - RAM;
                    remaining = blockRemaining = count;
                    lines = 0;
                    sum = 0;
                    stage = 4;
                    return "0";
                case "C":
                    int to = Integer.parseInt(c[1]), from = Integer.parseInt(c[2]), n = Integer.parseInt(c[3]);
                    if (!unlocked)
                        return "15";
                    if (!prepared)
                        return "9";
                    if (to % 256 != 0 || to + n > flash.length)
                        return "3";
                    if (from < RAM || from + n > RAM + RAM_SIZE)
                        return "2"; // SRC_ADDR_ERROR
                    if (n != 256 && n != 512 && n != 1024 && n != 4096)
                        return "6";
                    System.arraycopy(ram, from - RAM, flash, to, n);
                    prepared = false;
                    written = Math.max(written, to + n);
                    got.accept(Arrays.copyOf(flash, written));
                    return "0";
                case "G":
                    // G ignores its address and mode and works without U, whereas the real boot
                    // loader refuses Go while locked; after it every line is read and dropped
                    // unanswered.
                    stage = 5;
                    return "0";
                default:
                    return "1"; // INVALID_COMMAND
            }
        } catch (RuntimeException e) {
            return "12";
        }
    }

    private void data(String line) {
        if (lines == 20 || remaining == 0) {
            if (line.equals(Long.toString(sum))) {
                reply("OK");
                blockStart = writeAt;
                blockRemaining = remaining;
                if (remaining == 0)
                    stage = 3;
            } else {
                reply("RESEND");
                writeAt = blockStart;
                remaining = blockRemaining;
            }
            lines = 0;
            sum = 0;
            return;
        }
        int length = Math.min((line.charAt(0) - 0x20) & 0x3f, remaining);
        for (int i = 0; i < length; i++) {
            int group = 1 + (i / 3) * 4, bits = 0;
            for (int k = 0; k < 4; k++) {
                char ch = group + k < line.length() ? line.charAt(group + k) : '`';
                bits = (bits << 6) | ((ch - 0x20) & 0x3f);
            }
            byte b = (byte) (bits >> (16 - 8 * (i % 3)));
            ram[writeAt++] = b;
            sum += b & 0xff;
        }
        remaining -= length;
        lines++;
    }

    private static int sector(String number) {
        int sector = Integer.parseInt(number);
        if (sector < 0 || sector > 29)
            throw new IllegalArgumentException();
        return sector;
    }

    private static int start(int sector) {
        return sector < 16 ? sector * 4096 : 65536 + (sector - 16) * 32768;
    }

    private void reply(String text) {
        out.accept((text + "\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    private static int indexOf(byte[] in, byte b) {
        for (int i = 0; i < in.length; i++)
            if (in[i] == b)
                return i;
        return -1;
    }
}
