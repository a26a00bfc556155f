/*
 * Maps each reply frame from the vehicle side to a readable message. Every constant's frame passes
 * through CRMTEventType.conversionString when the enum class loads. The stored instruction
 * therefore ends in the computed checksum and "]" instead of "FF]". event() takes a received frame
 * and finds its constant by exact string comparison, returning null when nothing matches.
 */
package com.telvelio.vellator.using.Comment.CustomBlueooth;

public enum CRTMEvent {
    /**
     * Frames starting "[TM" carry a status word and a three-digit code, such as SUC000 or ERR302.
     * The "[MT" failure frames repeat the command code followed by ERR. In both forms the length
     * field 06 counts those six characters.
     */
    pair_error_no_order(CRMTEventType.conversionString("[TM06ERR001FF]"), "订单已完结，不能操作车辆"),
    /**
     * Same content with a one-digit length field, so its text and checksum differ from
     * pair_error_no_order and event() needs a separate comparison for it.
     */
    pair_error_no_order_old(CRMTEventType.conversionString("[TM6ERR001FF]"), "订单已完结，不能操作车辆"),//old
    pair_error_wrong(CRMTEventType.conversionString("[TM06ERR002FF]"), "车辆派送失败，请稍后重试"),
    pair_error_fail(CRMTEventType.conversionString("[MT06AUTERRFF]"), "车辆派送失败，请稍后重试"),

    /**
     * After conversion this frame is "[TM06SUC00031]", because the XOR of the chars of
     * "[TM06SUC000" is 0x31.
     */
    pair_success(CRMTEventType.conversionString("[TM06SUC000FF]"), "认证通过"),
    pair_success_instruction(CRMTEventType.conversionString("[TM06SUC600FF]"), "设置指令版本成功"),

    whsitle_error(CRMTEventType.conversionString("[MT06WHCERRFF]"), "鸣笛失败，请重试"),
    whsitle_success(CRMTEventType.conversionString("[TM06SUC100FF]"), "鸣笛成功"),

    open_door_fail(CRMTEventType.conversionString("[MT06OPNERRFF]"), "开门失败"),
    open_door_success(CRMTEventType.conversionString("[TM06SUC200FF]"), "开门成功"),

    lock_door_fail(CRMTEventType.conversionString("[MT06LCKERRFF]"), "锁门失败"),
    lock_door_success(CRMTEventType.conversionString("[TM06SUC400FF]"), "锁门成功"),

    fire_fail(CRMTEventType.conversionString("[MT06STRERRFF]"), "点火失败，请重试"),
    fire_pin_error(CRMTEventType.conversionString("[TM06ERR302FF]"), "PIN码错误，请重新输入"),
    fire_pull_charningline(CRMTEventType.conversionString("[TM06ERR303FF]"), "充电线未拔，请拔下充电线后再点火"),
    fire_success(CRMTEventType.conversionString("[TM06SUC300FF]"), "点火成功,可以发动汽车"),


    return_car_error(CRMTEventType.conversionString("[MT06RTCERRFF]"), "还车失败，请重试"),
    return_car_insert_charningline(CRMTEventType.conversionString("[TM06ERR502FF]"), "请先插上充电线并确定正常充电"),
    return_car_un_charning(CRMTEventType.conversionString("[TM06ERR503FF]"), "请确认车辆正常充电后再还车"),
    return_car_key_off(CRMTEventType.conversionString("[TM06ERR504FF]"), "请将钥匙拧到off状态再还车"),
    return_car_unlock_door(CRMTEventType.conversionString("[TM06ERR505FF]"), "请关好车门"),
    return_car_wrong_station(CRMTEventType.conversionString("[TM06ERR506FF]"), "车辆未在指定还车地点"),
    return_car_unverification(CRMTEventType.conversionString("[TM06ERR999FF]"), "校验错误"),
    return_car_check_success(CRMTEventType.conversionString("[TM06GPSFF]"), "可以还车"),
    return_car_success(CRMTEventType.conversionString("[TM06SUC500FF]"), "还车成功");


    /**
     * Both fields are public and not final, so assigning instruction at run time changes which
     * frames event() recognises.
     */
    public String instruction;
    /**
     * Text paired with the frame; several constants share the same text.
     */
    public String msg;

    /**
     * Runs once per constant during class initialisation, with the frame already checksummed by
     * conversionString.
     */
    CRTMEvent(String instruction, String msg) {
        this.instruction = instruction;
        this.msg = msg;
    }

    /**
     * Compares the received string with each constant's checksummed frame in the order written and
     * returns the first match. A frame is found only with its exact uppercase checksum digits. A
     * null argument throws NullPointerException from equals.
     */
    public static CRTMEvent event(String instruction) {
        if (instruction.equals(CRTMEvent.pair_error_fail.instruction) || instruction.equals(CRTMEvent.pair_error_wrong.instruction)) {
            return CRTMEvent.pair_error_fail;
        }
        if (instruction.equals(CRTMEvent.pair_error_wrong.instruction)) {
            return CRTMEvent.pair_error_wrong;
        }
        if (instruction.equals(CRTMEvent.pair_error_no_order.instruction)) {
            return CRTMEvent.pair_error_no_order;
        }
        //-----------old
        if (instruction.equals(CRTMEvent.pair_error_no_order_old.instruction)) {
            return CRTMEvent.pair_error_no_order_old;
        }
        if (instruction.equals(CRTMEvent.pair_success.instruction)) {
            return CRTMEvent.pair_success;
        }
        if (instruction.equals(CRTMEvent.pair_success_instruction.instruction)) {
            return CRTMEvent.pair_success_instruction;
        }
        if (instruction.equals(CRTMEvent.whsitle_error.instruction)) {
            return CRTMEvent.whsitle_error;
        }


        if (instruction.equals(CRTMEvent.whsitle_success.instruction)) {
            return CRTMEvent.whsitle_success;
        }
        if (instruction.equals(CRTMEvent.open_door_fail.instruction)) {
            return CRTMEvent.open_door_fail;
        }
        if (instruction.equals(CRTMEvent.open_door_success.instruction)) {
            return CRTMEvent.open_door_success;
        }
        if (instruction.equals(CRTMEvent.lock_door_success.instruction)) {
            return CRTMEvent.lock_door_success;
        }
        if (instruction.equals(CRTMEvent.lock_door_fail.instruction)) {
            return CRTMEvent.lock_door_fail;
        }
        if (instruction.equals(CRTMEvent.fire_fail.instruction)) {
            return CRTMEvent.fire_fail;
        }
        if (instruction.equals(CRTMEvent.fire_pin_error.instruction)) {
            return CRTMEvent.fire_pin_error;
        }
        if (instruction.equals(CRTMEvent.fire_pull_charningline.instruction)) {
            return CRTMEvent.fire_pull_charningline;
        }
        if (instruction.equals(CRTMEvent.fire_success.instruction)) {
            return CRTMEvent.fire_success;
        }
        if (instruction.equals(CRTMEvent.return_car_error.instruction)) {
            return CRTMEvent.return_car_error;
        }
        if (instruction.equals(CRTMEvent.return_car_insert_charningline.instruction)) {
            return CRTMEvent.return_car_insert_charningline;
        }
        if (instruction.equals(CRTMEvent.return_car_un_charning.instruction)) {
            return CRTMEvent.return_car_un_charning;
        }
        if (instruction.equals(CRTMEvent.return_car_key_off.instruction)) {
            return CRTMEvent.return_car_key_off;
        }
        if (instruction.equals(CRTMEvent.return_car_unlock_door.instruction)) {
            return CRTMEvent.return_car_unlock_door;
        }
        if (instruction.equals(CRTMEvent.return_car_wrong_station.instruction)) {
            return CRTMEvent.return_car_wrong_station;
        }
        if (instruction.equals(CRTMEvent.return_car_success.instruction)) {
            return CRTMEvent.return_car_success;
        }
        if (instruction.equals(CRTMEvent.return_car_unverification.instruction)) {
            return CRTMEvent.return_car_unverification;
        }
        if (instruction.equals(CRTMEvent.return_car_check_success.instruction)) {
            return CRTMEvent.return_car_check_success;
        }
        // Reached for any unknown frame, including one whose checksum differs from the precomputed
        // text.
        return null;
    }
}
