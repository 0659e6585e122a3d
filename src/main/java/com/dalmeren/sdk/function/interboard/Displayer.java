/*
 * Singleton that drives a display over the inter-board link: each method builds a small payload
 * and passes it with a one-byte selector to displayer() on the instance's own InterboardProtocol.
 * Text is converted with StringtoBytes first, the two backlight setters cut their int to one byte,
 * and clear sends a single zero byte.
 */
package com.dalmeren.sdk.function.interboard;

import com.dalmeren.sdk.protocol.interboard.InterboardProtocol;

/**
 * 文件名:显示
 */
public class Displayer extends InterboardDevice {
    private Displayer(){};
    private static Displayer displayer = new Displayer();
    
    public static Displayer getInstance() {
        return displayer;
    }
    
    private InterboardProtocol interboardProtocol = new InterboardProtocol();
    
    /**
     *@param content 要显示的文本
     */
    public void showText(String content) {
        // Text is sent with selector 0x00 and pictures with 0x01, so both share one protocol call.
        byte[] strData = StringtoBytes(content);
        interboardProtocol.displayer((byte) 0x00, strData);
    }
    
    /**
     *@param picData 要显示的图片数据
     */
    public void showPic(byte[] picData) {
        interboardProtocol.displayer((byte) 0x01, picData);
    }
    
    public byte[] getSendedBytes() {
        return interboardProtocol.getSendedBytes();
    }
    
    public static final int ALWAYS_ON = 0xFF;
    public static final int ALWAYS_OFF = 0x00;
    
    /**
     * @param brightness ：0~255 数值决定显示屏亮度
     */
    public void setBackLightIntensity (int brightness) {
        byte[] datas = new byte[1];
        // Only the low 8 bits survive, so 300 becomes 44 and 256 becomes 0 rather than being
        // capped at 255.
        datas[0] = (byte) (0xFF & brightness);
        interboardProtocol.displayer((byte) 0x02, datas);
    }
    
    /**
     * @param time 屏幕熄灭延时 0~255秒，
     */
    public void setBackLightDelayed (int time) {
        byte[] datas = new byte[1];
        datas[0] = (byte) (0xFF & time);
        interboardProtocol.displayer((byte) 0x03, datas);
    }
    
    public void clear() {
        byte[] datas = new byte[1];
        // The one-byte payload stays zero because new arrays start zero-filled.
        interboardProtocol.displayer((byte) 0x04, datas);
    }
}
