/*
 * Turns a key code into a command string made of pulse entries. Each key selects a 16-character
 * bit pattern and a repeat count. Every bit becomes one pulse entry, each repetition starts with a
 * lead code, and one end code closes the frame. The whole string is prefixed with HZ and a length
 * field. init must run before getSendCond: the four HEX_ fields start null, and parseCode builds
 * every frame from them, so calling it first fails when HEX_LED_CODE is passed to the StringBuffer
 * constructor.
 */
package com.norvidor.honyar.common;

import com.norvidor.honyar.udp.Other;

public class DishUnit {
    
    /**
     * Filled only by init. Each is one pulse entry: a fixed leading value passed through
     * Other.tenTo16, followed by the converted low duration.
     */
    private static String HEX_ZERO;
    private static String HEX_ONE;
    private static String HEX_LED_CODE;
    private static String HEX_END_CODE;
    
    /**
     * Divisor that turns microsecond durations into device time units in init.
     */
    private static final double UNIT_US = 30.5;
    
    private static final int LEAD_CODE_UP_LEVEL = 440;
    /**
     * Only the LOW_LEVEL durations are read by init. Example: 6085 / 30.5 = 199.5, plus 0.5 and
     * truncated by the int cast gives 200 units for the lead code.
     */
    private static final int LEAD_CODE_LOW_LEVEL = 6085;
    private static final int ONE_UP_LEVEL = 453;
    private static final int ONE_LOW_LEVEL = 1600;
    private static final int ZERO_UP_LEVEL = 382;
    private static final int ZERO_LOW_LEVEL = 2800;
    private static final int END_CODE_UP_LEVEL = 454;
    private static final int END_CODE_LOW_LEVEL = 99880;
    
    
    /**
     * Each pattern is 16 characters of '1' and '0', read left to right by parseCode.
     * CODE_input_source and CODE_main_menu hold the same bits, so keys 3 and 4 differ only by
     * repeat count, 2 against 3.
     */
    private static final String CODE_SAT_ONE      = "1010010000001000";
    private static final String CODE_SAT_TWO      = "0000010000000000";
    private static final String CODE_CLOSE        = "0000100000000000";
    private static final String CODE_suspended    = "1000000000000000";
    private static final String CODE_information  = "0000000000000000";
    private static final String CODE_mute         = "0101010000000001";
    private static final String CODE_input_source = "0010110000000000";
    private static final String CODE_page_up      = "0011110000010000";
    private static final String CODE_page_down    = "0001110000010000";
    private static final String CODE_voice_add    = "0110010000000001";
    private static final String CODE_voice_reduce = "0111010000000001";
    private static final String CODE_ok           = "0100000000000000";
    private static final String CODE_left         = "0111000000000000";
    private static final String CODE_right        = "0110000000000000";
    private static final String CODE_item_add     = "0110100000000000";
    private static final String CODE_item_reduce  = "0111100000000000";
    private static final String CODE_return       = "0110110000000000";
    private static final String CODE_cancel       = "0100100000000000";
    private static final String CODE_main_menu    = "0010110000000000";
    private static final String CODE_schedules    = "0101000000000000";
    private static final String CODE_show_the_search = "1011010000000000";
    private static final String CODE_instant_watch = "0101100000000000";
                
    private static final String CODE_red          = "0100110000000000";
    private static final String CODE_green        = "1101010000000000";
    private static final String CODE_yellow       = "1000100000000000";
    private static final String CODE_blue         = "1000110000000000";
    private static final String CODE_quick_turn   = "1100100000010000";
    private static final String CODE_reverse      = "1100010000010000";
    private static final String CODE_jump_back    = "1101100000010000";
    private static final String CODE_jump_forward = "1101110000010000";
    private static final String CODE_play         = "0000110000010000";
    private static final String CODE_stop         = "1000010000000000";
    private static final String CODE_lash_picture = "1110100000010000";
    private static final String CODE_bilingual    = "1101000000010000";
    private static final String CODE_dvr          = "1110010000010000";
    private static final String CODE_swap         = "1111010000010000";
    private static final String CODE_video        = "0111110000000000";
    private static final String CODE_sprite_location = "1110110000010000";
    
    private static final String CODE_zreo         = "0100010000000000";
    private static final String CODE_one          = "0001000000000000";
    private static final String CODE_two          = "0001010000000000";
    private static final String CODE_three        = "0001100000000000";
    private static final String CODE_four         = "0010000000000000";
    private static final String CODE_five         = "0010010000000000";
    private static final String CODE_six          = "0010100000000000";
    private static final String CODE_seven        = "0011000000000000";
    private static final String CODE_eight        = "0011010000000000";
    private static final String CODE_nine         = "0011100000000000";
    private static final String CODE_pound        = "1001100000000000";
    private static final String CODE_star         = "1001010000000000";
    
    /**
     * Copied verbatim to the front of every command string returned by getSendCond.
     */
    private static String HZ = "3800";
    
    // Pulse durations are converted to device units of UNIT_US microseconds, rounded
    public static void init() {
        HEX_LED_CODE = Other.tenTo16(14) + Other.tenTo16((int)(LEAD_CODE_LOW_LEVEL / UNIT_US + 0.5));
        // Adding 0.5 before the int cast rounds half up for these positive values: 1600 / 30.5 ≈
        // 52.46 gives 52 for a one, and 2800 / 30.5 ≈ 91.80 gives 92 for a zero.
        HEX_ONE = Other.tenTo16(15) + Other.tenTo16((int)(ONE_LOW_LEVEL / UNIT_US + 0.5));
        HEX_ZERO = Other.tenTo16(13) + Other.tenTo16((int)(ZERO_LOW_LEVEL / UNIT_US + 0.5));
        // Unlike the other three entries, the end code puts a literal "00" between its two parts.
        // 99880 / 30.5 ≈ 3274.75 rounds to 3275 units, by far the longest duration.
        HEX_END_CODE = Other.tenTo16(15) + "00" + Other.tenTo16((int)(END_CODE_LOW_LEVEL / UNIT_US + 0.5));
    }
    
    /**
     * Looks up the pattern and repeat count for keyCode and frames the pulses. Callers must pass
     * one of the key codes listed in the switch, because strCond is read after it with no null
     * check.
     */
    public static String getSendCond(int keyCode) {
        String condHex = null;
        String strCond = null;
        
        // Case labels are not in numeric order. Most keys repeat their frame twice; keys 2 and 4
        // repeat three times.
        switch (keyCode) {
            case 0:
                // Key 0 joins two separate frames, each with its own end code: the first pattern
                // twice, then the second pattern three times.
                strCond = parseCode(CODE_SAT_ONE, 2);
                strCond += parseCode(CODE_SAT_TWO, 3);
                break;
            case 2:
                strCond = parseCode(CODE_CLOSE, 3);
                break;
            case 28:
                strCond = parseCode(CODE_suspended, 2);
                break;
            case 16:
                strCond = parseCode(CODE_information, 2);
                break;
            case 1:
                strCond = parseCode(CODE_mute, 2);
                break;
            case 3:
                strCond = parseCode(CODE_input_source, 2);
                break;
            case 6:
                strCond = parseCode(CODE_page_down, 2);
                break;
            case 5:
                strCond = parseCode(CODE_page_up, 2);
                break;
            case 7:
                strCond = parseCode(CODE_voice_add, 2);
                break;
            case 8:
                strCond = parseCode(CODE_voice_reduce, 2);
                break;
            case 9:
                strCond = parseCode(CODE_ok, 2);
                break;
            case 11:
                strCond = parseCode(CODE_left, 2);
                break;
            case 12:
                strCond = parseCode(CODE_right, 2);
                break;
            case 10:
                strCond = parseCode(CODE_item_add, 2);
                break;
            case 13:
                strCond = parseCode(CODE_item_reduce, 2);
                break;
            case 15:
                strCond = parseCode(CODE_return, 2);
                break;
            case 14:
                strCond = parseCode(CODE_cancel, 2);
                break;
            case 4:
                strCond = parseCode(CODE_main_menu, 3);
                break;
            case 17:
                strCond = parseCode(CODE_schedules, 2);
                break;
            case 18:
                strCond = parseCode(CODE_show_the_search, 2);
                break;
            case 19:
                strCond = parseCode(CODE_instant_watch, 2);
                break;
            case 20:
                strCond = parseCode(CODE_red, 2);
                break;
            case 21:
                strCond = parseCode(CODE_green, 2);
                break;
            case 22:
                strCond = parseCode(CODE_yellow, 2);
                break;
            case 23:
                strCond = parseCode(CODE_blue, 2);
                break;
            case 29:
                strCond = parseCode(CODE_quick_turn, 2);
                break;
            case 27:
                strCond = parseCode(CODE_reverse, 2);
                break;
            case 26:
                strCond = parseCode(CODE_jump_back, 2);
                break;
            case 24:
                strCond = parseCode(CODE_jump_forward, 2);
                break;
            case 32:
                strCond = parseCode(CODE_play, 2);
                break;
            case 30:
                strCond = parseCode(CODE_stop, 2);
                break;
            case 46:
                strCond = parseCode(CODE_lash_picture, 2);
                break;
            case 48:
                strCond = parseCode(CODE_bilingual, 2);
                break;
            case 25:
                strCond = parseCode(CODE_dvr, 2);
                break;
            case 45:
                strCond = parseCode(CODE_swap, 2);
                break;
            case 31:
                strCond = parseCode(CODE_video, 2);
                break;
            case 47:
                strCond = parseCode(CODE_sprite_location, 2);
                break;
            case 43:
                strCond = parseCode(CODE_zreo, 2);
                break;
            case 33:
                strCond = parseCode(CODE_one, 2);
                break;
            case 34:
                strCond = parseCode(CODE_two, 2);
                break;
            case 35:
                strCond = parseCode(CODE_three, 2);
                break;
            case 36:
                strCond = parseCode(CODE_four, 2);
                break;
            case 37:
                strCond = parseCode(CODE_five, 2);
                break;
            case 38:
                strCond = parseCode(CODE_six, 2);
                break;
            case 39:
                strCond = parseCode(CODE_seven, 2);
                break;
            case 40:
                strCond = parseCode(CODE_eight, 2);
                break;
            case 41:
                strCond = parseCode(CODE_nine, 2);
                break;
            case 44:
                strCond = parseCode(CODE_pound, 2);
                break;
            case 42:
                strCond = parseCode(CODE_star, 2);
                break;
            default:
                break;
        }
        // The length field counts strCond in pairs of characters, is converted with Other.tenTo16
        // and is passed to Other.sendToSize with 2; it covers only the pulse data, not HZ.
        condHex = Other.sendToSize(Other.tenTo16((strCond.length() / 2)), 2);
        // The final layout is HZ, then the length field, then the pulse data, in that order.
        condHex = HZ + condHex + strCond;
        return condHex;
    }
    
    // Lead code plus one pulse per bit, repeated number times, followed by the end code
    private static String parseCode(String code, int number) {
        // Every repetition starts with the lead code, so an uninitialised HEX_LED_CODE breaks
        // every key.
        StringBuffer bufferCode = new StringBuffer(HEX_LED_CODE);
        for (int i = 0; i < code.length(); i++) {
        	
            // Any character other than '1' is encoded as a zero pulse.
            if (code.charAt(i) == '1') {
                bufferCode.append(HEX_ONE);
            } else {
                bufferCode.append(HEX_ZERO);
            }
        	
        }
        
        StringBuffer buffer = new StringBuffer("");
        // Example: a 16-bit pattern with number 2 gives 2 × (1 lead + 16 bits) = 34 entries,
        // followed by one end code for 35. With number 0, only the end code remains.
        for (int j = 0; j < number; j++) {
            buffer = buffer.append(bufferCode);
        }
        
        return buffer.toString() + HEX_END_CODE;
    }
}
