/*
 * Singleton that sends the money-box command with a no-argument moneyBox() call on its own
 * InterboardProtocol and exposes that object's sent-bytes record.
 */
package com.dalmeren.sdk.function.interboard;

import com.dalmeren.sdk.protocol.interboard.InterboardProtocol;

/**
 * 文件名:钱箱
 */
public class MoneyBox extends InterboardDevice{
    private MoneyBox(){}; 
    private static MoneyBox moneyBox = new MoneyBox();
    
    public static MoneyBox getInstance() {
        return moneyBox;
    }
    private InterboardProtocol interboardProtocol = new InterboardProtocol();

    public void openMoneyBox() {
        interboardProtocol.moneyBox();
    }
    
    public byte[] getSendedBytes() {
        return interboardProtocol.getSendedBytes();
    }
}
