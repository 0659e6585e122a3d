package com.control.gpi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the terminal's GPIO library (outside code that can't be had here): it keeps the
 * level last written to each line. FileTransfer drives lines 200 and 78 to put the inter-board MCU
 * into its ISP loader and back.
 */
public class Gpi {

    private static final Map<Integer, Integer> levels = new ConcurrentHashMap<>();

    public void writeGpio200(int level) {
        levels.put(200, level);
    }

    public void writeGpio78(int level) {
        levels.put(78, level);
    }
}
