/*
 * Builds outgoing command frames: "[MT", a two-digit length, a three-letter code and an optional
 * payload, ending in "FF]". setEventType picks the frame for one of the eight int constants and
 * stores it in instruction. It then runs the static conversionString, which swaps the trailing
 * "FF]" for an XOR checksum in hex followed by "]". CRTMEvent uses conversionString too, to build
 * the reply frames it compares against.
 */
package com.telvelio.vellator.using.Comment.CustomBlueooth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigInteger;

public class CRMTEventType {
    public static final int blVersion = 0;//蓝牙协议版本
    public static final int pair = 1;//配对
    public static final int whistle = 2;//鸣笛
    public static final int unlock = 3;//开锁
    public static final int lock = 4;//关锁
    public static final int fire = 5;//点火
    public static final int checkCar = 6;//检查车辆
    public static final int returnCar = 7;//还车
    private String instruction;
    private int eventType;

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getInstruction() {
        return instruction;
    }

    /**
     * The length field is msg.length() + 3, the three code letters plus the payload, padded to two
     * digits: msg "12" gives 5, then "05", then "[MT05CVR12FF]" before the checksum. The
     * fixed-text cases never read msg, so only they accept a null msg. An int outside 0–7 leaves
     * instruction as it was before conversion.
     */
    public void setEventType(@EventType int eventType, String msg) {
        this.eventType = eventType;
        switch (this.eventType) {
            case blVersion:
                String dataLength = String.valueOf(msg.length() + 3);
                if (dataLength.length() < 2) {
                    dataLength = "0" + String.valueOf(msg.length() + 3);
                }
                instruction = "[MT" + dataLength + "CVR" + msg + "FF]";
                break;
            case pair:
                instruction = "[MT09AUT" + msg + "FF]";
                break;
            case whistle:
                instruction = "[MT03WHCFF]";
                break;
            case unlock:
                instruction = "[MT03OPNFF]";
                break;
            case lock:
                instruction = "[MT03LCKFF]";
                break;
            case fire:
                instruction = "[MT09STR" + msg + "FF]";
                break;
            case checkCar:
                instruction = "[MT03AVAFF]";
                break;
            case returnCar:
                String dataLength1 = String.valueOf(msg.length() + 3);
                if (dataLength1.length() < 2) {
                    dataLength1 = "0" + String.valueOf(msg.length() + 3);
                }
                instruction = "[MT" + dataLength1 + "RTC" + msg + "FF]";
                break;
            default:
                break;
        }
        instruction = conversionString(instruction);
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * Source-only marker on setEventType's parameter; it has no members, and nothing checks the
     * value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {

    }


    /**
     * XORs every char before the last three, pads the result to 8 binary digits and prints the
     * high and low nibbles as one uppercase hex digit each, so values up to 0xFF give two digits.
     * Example: "[MT03WHCFF]" keeps "[MT03WHC", whose XOR is 0x1D, and returns "[MT03WHC1D]". Input
     * shorter than three chars throws StringIndexOutOfBoundsException.
     */
    public static String conversionString(String instruction) {//转换指令，输出最终发送的指令
        String string = instruction.substring(0, instruction.length() - 3);//获取指令
        int bytes = 0;
        char[] p = string.toCharArray();//转化数组
        char fir = '0';
        for (int j = 0; j < p.length; j++) {
            if (j == 0) {
                fir = p[j];
            }
            if (j == 1) {
                bytes = fir ^ p[j];
            }
            if (j > 1) {
                bytes = bytes ^ p[j];

            }
        }
        BigInteger aInt = new BigInteger(String.valueOf(bytes));
        String s = aInt.toString(2);
        while (s.length() < 8) {
            s = "0" + s;
        }
        String f = s.substring(0, s.length() - 4);
        String e = s.substring(s.length() - 4);
        aInt = new BigInteger(f, 2);
        f = aInt.toString(16);
        aInt = new BigInteger(e, 2);
        e = aInt.toString(16);
        f = f.toUpperCase() + e.toUpperCase();
        return string + f + "]";
    }
}
