/*
 * Checks that SerialPortControl drives each power, reset and wake-up line to the level its method
 * names, and opens /dev/ttyMT1 at 500000 baud. It also checks that powering a board off closes its
 * port, so writes through a SerialPort fetched earlier throw. ShadowSerialPort.lines keeps the
 * last level set on each line.
 */
package com.dalmeren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dalmeren.sdk.serialport.SerialPort;
import com.dalmeren.sdk.serialport.SerialPortControl;

import org.junit.Test;

import java.io.IOException;

import standin.ShadowSerialPort;

public class PowerTest extends BoardCase {

    @Test
    public void powerLinesFollowTheCallsAndPortsOpenAndClose() throws Exception {
        SerialPortControl control = SerialPortControl.getInstance();
        assertEquals(1, (int) ShadowSerialPort.lines.get("power1"));
        assertEquals(1, (int) ShadowSerialPort.lines.get("power2"));
        assertEquals(500000, (int) ShadowSerialPort.bauds.get("/dev/ttyMT1"));
        SerialPort mt1 = control.getSerialPortMT1();
        // An 8-byte frame with length 7 and command 0x0B; sent returns only once the board has
        // logged it, showing the port reaches the board.
        mt1.getOutputStream().write(new byte[] {0x55, 0, 7, 0x0B, 1, 0, 0, 0});
        sent(0x55, 0x0B, 0x01, 0);

        control.financeResetLow();
        control.interBoardResetHigh();
        control.financeWakeUpHigh();
        control.interBoardWakeUpLow();
        assertEquals(0, (int) ShadowSerialPort.lines.get("financeReset"));
        assertEquals(1, (int) ShadowSerialPort.lines.get("interBoardReset"));
        assertEquals(1, (int) ShadowSerialPort.lines.get("financeWakeUp"));
        assertEquals(0, (int) ShadowSerialPort.lines.get("interBoardWakeUp"));

        control.interBoardPowerOff();
        assertEquals(0, (int) ShadowSerialPort.lines.get("power2"));
        // interBoardPowerOff closes ttyMT1, so a write through the earlier mt1 throws.
        assertThrows(IOException.class, () -> mt1.getOutputStream().write(1));
        // Powered back on before fetching MT0, and both boards are left on for BoardCase.powerOff.
        control.interBoardPowerOn();
        SerialPort mt0 = control.getSerialPortMT0();
        control.financePowerOff();
        assertEquals(0, (int) ShadowSerialPort.lines.get("power1"));
        assertThrows(IOException.class, () -> mt0.getOutputStream().write(1));
        control.financePowerOn();
    }
}
