/*
 * Decodes a binary measurement record into a ScdListItem of display strings. parse reads the
 * record type from byte 0 and a packed date and time from bytes 4 to 7. It then hands the payload,
 * from byte 8 on, to a per-type method. That method pulls out 4-byte little-endian integers,
 * converts each with transformUnit for the chosen unit system and formats it to three decimals.
 * The current item and unit type sit in static fields that parse resets at each call and the
 * per-type methods write into, so those methods only work inside a parse call.
 */
package com.Bralatro.iMeter.sketch3.util;

import java.text.DecimalFormat;
import java.util.Arrays;

public class PackageParser {

  
    /**
     * Item being filled by the current parse call. The per-type methods and extractDateTime write
     * into it rather than returning values, and each parse call replaces it with a new object.
     */
    private static ScdListItem mItem;
    private static String DATAFORMAT = "%d-%d-%d %d:%d:%d";
    /**
     * Formats with exactly three decimals and at least one integer digit, rounding half-even by
     * default, so 4.0 becomes "4.000". The decimal separator follows the default locale at the
     * time the class loads.
     */
    private static DecimalFormat mFormater = new DecimalFormat("0.000");
    /**
     * Millimetres per inch and per foot. The *_POW_2 and *_POW_3 constants below hold the squares
     * and cubes of these factors, which transformUnit uses for areas and volumes.
     */
    private static final float INCH = 25.4f;
    private static final float FEET = 304.8f;
    private static final int SCALE = 1000;
    private static final int SCALE_POW_2 = 1000000;
    private static final float INCH_POW_2 = 645.16f;
    private static final float INCH_POW_3 = 16387.062f;
    private static final float FEET_POW_2 = 92903.03f;
    private static final float FEET_POW_3 = 2.8316842E07f;
    /**
     * Unit system given to the latest parse call. transformUnit reads it, and a value matching
     * none of the UNIT_TYPE constants leaves every number unconverted.
     */
    private static int mUnitType;
    
    /**
     * Kinds of value passed to transformUnit, each selecting its own conversion: plain length,
     * area, volume, or an angle stored in tenths of a degree.
     */
    private static final int DATA_TYPE_NORMAL = 4100;
    private static final int DATA_TYPE_AREA = 4101;
    private static final int DATA_TYPE_VOLUME = 4102;
    private static final int DATA_TYPE_DEGREES = 4103;
    
    /**
     * Unit systems accepted by parse. UNIT_TYPE_FTIN converts exactly like UNIT_TYPE_FEET, giving
     * decimal feet rather than separate feet and inches.
     */
    public static final int UNIT_TYPE_M = 4096;
 	public static final int UNIT_TYPE_FEET = 4097;
 	public static final int UNIT_TYPE_INCH = 4098;
 	public static final int UNIT_TYPE_FTIN = 4099;
    
    /**
     * Record type codes read from byte 0. Each one picks a per-type method in parse, and that
     * method fixes which payload slots exist and how each is converted.
     */
    public static final int TYPE_LENGTH = 0;
    public static final int TYPE_CONTINUE = 1;
    public static final int TYPE_LOFT = 2;
    public static final int TYPE_DELAY = 3;
    public static final int TYPE_AREA = 4;
    public static final int TYPE_VOLUME = 5;
    public static final int TYPE_GOUGU = 6;
    public static final int TYPE_GOUGU2 = 7;
    public static final int TYPE_ANGLE = 8;
    public static final int TYPE_LEVEL = 9;
    public static final int TYPE_VERTICAL = 10;
    public static final int TYPE_TRIANGLE = 11;
    public static final int TYPE_LENGTH_PLUS = 12;
    public static final int TYPE_LENGTH_MINUS = 13;
    public static final int TYPE_AREA_PLUS = 14;
    public static final int TYPE_AREA_MINUS = 15;
    public static final int TYPE_VOLUME_PLUS = 16;
    public static final int TYPE_VOLUME_MINUS = 17;
    
    /**
     * Needs at least 8 bytes, since extractDateTime reads data[7] directly and throws otherwise;
     * bytes 1 to 3 are not read. A record whose type matches no case comes back with only type and
     * date_time set, leaving result and data1 to data3 null. Each call builds a fresh item, so
     * items returned earlier are not changed by later calls.
     */
    public static ScdListItem parse(byte[] data, int unit) {
        mItem = new ScdListItem();
        mUnitType = unit;
        // Masking keeps the type in 0 to 255 instead of sign-extending bytes above 0x7F to
        // negatives, which would match no case.
        mItem.type = data[0] & 0xFF;
        // Runs before the switch so the timestamp is set even for unknown types.
        extractDateTime(data);
        switch (mItem.type) {
            case TYPE_LENGTH:
                // Each case passes only the payload from byte 8 onward, so the per-type methods
                // index from 0: slot n occupies bytes 4n to 4n+3.
                parseLength(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_CONTINUE:
                parseContinue(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_LOFT:
                parseLoft(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_DELAY:
                parseDelay(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_AREA:
                parseArea(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_VOLUME:
                parseVolume(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_GOUGU:
                parseGouGu(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_GOUGU2:
                parseGouGu2(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_ANGLE:
                parseAngle(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_LEVEL:
                parseLevel(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_VERTICAL:
                parseVertical(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_TRIANGLE:
                parseTriangle(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_LENGTH_PLUS:
                parseLengthPlus(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_LENGTH_MINUS:
                parseLengthMinus(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_AREA_PLUS:
                parseAreaPlus(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_AREA_MINUS:
                parseAreaMinus(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_VOLUME_PLUS:
                parseVolumePlus(Arrays.copyOfRange(data, 8, data.length));
                break;
            case TYPE_VOLUME_MINUS:
                parseVolumeMinus(Arrays.copyOfRange(data, 8, data.length));
                break;
                
            default:
                break;
        }
        return mItem;
    }
    
    /**
     * Minus records share the plus layout and conversion, so both give identical output and any
     * sign comes from the raw values themselves; the area and length pairs below work the same
     * way.
     */
    private static void parseVolumeMinus(byte[] results) {
        parseVolumePlus(results);
    }
    
    /**
     * Reads three slots and converts all of them as volumes. A payload of 8 to 11 bytes gets its
     * missing tail padded with zeros by Arrays.copyOfRange. One shorter than 8 makes the third
     * read throw, because its start lies past the end.
     */
    private static void parseVolumePlus(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
        float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
        result = transformUnit(result, DATA_TYPE_VOLUME);
        data1 = transformUnit(data1, DATA_TYPE_VOLUME);
        data2 = transformUnit(data2, DATA_TYPE_VOLUME);
        mItem.result = mFormater.format(result);
        mItem.data1 = mFormater.format(data1);
        mItem.data2 = mFormater.format(data2);
        // Unused slots get the four-character text "null", not a null reference, so callers can
        // test for that string.
        mItem.data3 = String.valueOf("null");
    }
    
    private static void parseAreaMinus(byte[] results) {
           parseAreaPlus(results);
    }
    private static void parseAreaPlus(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
        float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
        result = transformUnit(result, DATA_TYPE_AREA);
        data1 = transformUnit(data1, DATA_TYPE_AREA);
        data2 = transformUnit(data2, DATA_TYPE_AREA);
        mItem.result = mFormater.format(result);
        mItem.data1 = mFormater.format(data1);
        mItem.data2 = mFormater.format(data2);
        mItem.data3 = String.valueOf("null");
        
    }
    
    private static void parseLengthMinus(byte[] results) {
       parseLengthPlus(results);
    }
    
    private static void parseLengthPlus(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
        float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
        result = transformUnit(result, DATA_TYPE_NORMAL);
        data1 = transformUnit(data1,  DATA_TYPE_NORMAL);
        data2 = transformUnit(data2,  DATA_TYPE_NORMAL);
        mItem.result = mFormater.format(result);
        mItem.data1 = mFormater.format(data1);
        mItem.data2 = mFormater.format(data2);
        mItem.data3 = String.valueOf("null");
        
    }
    
    /**
     * The result is an area and the three slots after it are lengths. A metric record with raw
     * values 12000, 3000, 4000 and 5000 yields "12.000", "3.000", "4.000" and "5.000".
     */
    private static void parseTriangle(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
        float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
        float data3 = extractResult(Arrays.copyOfRange(results, 12, 16));
        result = transformUnit(result, DATA_TYPE_AREA);
        data1 = transformUnit(data1, DATA_TYPE_NORMAL);
        data2 = transformUnit(data2, DATA_TYPE_NORMAL);
        data3 = transformUnit(data3, DATA_TYPE_NORMAL);
        mItem.result = mFormater.format(result);
        mItem.data1 = mFormater.format(data1);
        mItem.data2 = mFormater.format(data2);
        mItem.data3 = mFormater.format(data3);
    }
    
    /**
     * The fourth slot is an angle in tenths of a degree, so under metres raw 455 gives "45.500"
     * while the three lengths divide by 1000.
     */
    private static void parseVertical(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        float data1  = extractResult(Arrays.copyOfRange(results, 4, 8));
        float data2  =  extractResult(Arrays.copyOfRange(results, 8, 12));
        float data3  = extractResult(Arrays.copyOfRange(results, 12, 16));
        result = transformUnit(result, DATA_TYPE_NORMAL);
        data1 = transformUnit(data1, DATA_TYPE_NORMAL);
        data2 = transformUnit(data2, DATA_TYPE_NORMAL);
        data3 = transformUnit(data3, DATA_TYPE_DEGREES);
        mItem.result = mFormater.format(result);
        mItem.data1 = mFormater.format(data1);
        mItem.data2 = mFormater.format(data2);
        mItem.data3 = mFormater.format(data3);
    }
    
    private static void parseLevel(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
        float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
        float data3 = extractResult(Arrays.copyOfRange(results, 12, 16));
        result = transformUnit(result, DATA_TYPE_NORMAL);
        data1 = transformUnit(data1, DATA_TYPE_NORMAL);
        data2 = transformUnit(data2, DATA_TYPE_NORMAL);
        data3 = transformUnit(data3, DATA_TYPE_DEGREES);
        mItem.result = mFormater.format(result);
        mItem.data1 = mFormater.format(data1);
        mItem.data2 = mFormater.format(data2);
        mItem.data3 = mFormater.format(data3);
    }
    
    /**
     * Only two slots, a length and an angle; data2 and data3 are the "null" text.
     */
    private static void parseAngle(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
        result = transformUnit(result, DATA_TYPE_NORMAL);
        data1  = transformUnit(data1, DATA_TYPE_DEGREES);
        mItem.result = mFormater.format(result);
        mItem.data1 = mFormater.format(data1);
        mItem.data2 = String.valueOf("null");
        mItem.data3 = String.valueOf("null");
    }
    
    private static void parseGouGu2(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
        float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
        float data3 = extractResult(Arrays.copyOfRange(results, 12, 16));        
        result = transformUnit(result, DATA_TYPE_NORMAL);
        data1 = transformUnit(data1, DATA_TYPE_NORMAL);
        data2 = transformUnit(data2, DATA_TYPE_NORMAL);
        data3 = transformUnit(data3, DATA_TYPE_NORMAL);
        mItem.result = mFormater.format(result);
        mItem.data1 = mFormater.format(data1);
        mItem.data2 = mFormater.format(data2);
        mItem.data3 = mFormater.format(data3);
    }
    
    /**
     * Here the angle sits in data1 and the lengths in data2 and data3, the reverse of parseLevel.
     * The conversion order below does not matter because each value is converted on its own.
     */
    private static void parseGouGu(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
        float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
        float data3 = extractResult(Arrays.copyOfRange(results, 12, 16));
        result = transformUnit(result, DATA_TYPE_NORMAL);
        data3  = transformUnit(data3, DATA_TYPE_NORMAL);
        data2 = transformUnit(data2, DATA_TYPE_NORMAL);
        data1 = transformUnit(data1, DATA_TYPE_DEGREES);
        mItem.result = mFormater.format(result);
        mItem.data1 = mFormater.format(data1);
        mItem.data2 = mFormater.format(data2);
        mItem.data3 = mFormater.format(data3);
    }
    
    /**
     * The result converts as a volume, while the three slots after it convert as lengths;
     * parseArea uses the same layout with an area result.
     */
    private static void parseVolume(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
        float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
        float data3 = extractResult(Arrays.copyOfRange(results, 12, 16));
        result= transformUnit(result, DATA_TYPE_VOLUME);
        data1 = transformUnit(data1, DATA_TYPE_NORMAL);
        data2 = transformUnit(data2, DATA_TYPE_NORMAL);
        data3 = transformUnit(data3, DATA_TYPE_NORMAL);
        mItem.result = mFormater.format(result);
        mItem.data1 = mFormater.format(data1);
        mItem.data2 = mFormater.format(data2);
        mItem.data3 = mFormater.format(data3);
    }
    
    private static void parseArea(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
        float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
        float data3 = extractResult(Arrays.copyOfRange(results, 12, 16));
        result = transformUnit(result, DATA_TYPE_AREA);
        data1 = transformUnit(data1, DATA_TYPE_NORMAL);
        data2 = transformUnit(data2, DATA_TYPE_NORMAL);
        data3 = transformUnit(data3, DATA_TYPE_NORMAL);
        mItem.result = mFormater.format(result);
        mItem.data1 = mFormater.format(data1);
        mItem.data2 = mFormater.format(data2);
        mItem.data3 = mFormater.format(data3);
    }
    
    private static void parseDelay(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        result = transformUnit(result, DATA_TYPE_NORMAL);
        mItem.result = mFormater.format(result);
        mItem.data1 = String.valueOf("null");
        mItem.data2 = String.valueOf("null");
        mItem.data3 = String.valueOf("null");
    }
    
    private static void parseLoft(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
        float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
        result = transformUnit(result, DATA_TYPE_NORMAL);
        data1 = transformUnit(data1, DATA_TYPE_NORMAL);
        data2 = transformUnit(data2, DATA_TYPE_NORMAL);
        mItem.result = mFormater.format(result);
        mItem.data1 = mFormater.format(data1);
        mItem.data2 = mFormater.format(data2);
        mItem.data3 = String.valueOf("null");
    }
    
    private static void parseContinue(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        float data1 = extractResult(Arrays.copyOfRange(results, 4, 8));
        float data2 = extractResult(Arrays.copyOfRange(results, 8, 12));
        result = transformUnit(result, DATA_TYPE_NORMAL);
        data1 = transformUnit(data1, DATA_TYPE_NORMAL);
        data2 = transformUnit(data2, DATA_TYPE_NORMAL);
        mItem.result = mFormater.format(result);
        mItem.data1 = mFormater.format(data1);
        mItem.data2 = mFormater.format(data2);
        mItem.data3 = String.valueOf("null");
    }
    
    private static void parseLength(byte[] results) {
        float result = extractResult(Arrays.copyOfRange(results, 0, 4));
        result = transformUnit(result, DATA_TYPE_NORMAL);
        mItem.result = mFormater.format(result);
        mItem.data1 = String.valueOf("null");
        mItem.data2 = String.valueOf("null");
        mItem.data3 = String.valueOf("null");
    }
    
    
    /**
     * Assembles a signed 32-bit integer with byte 0 as least significant, which the caller's float
     * variable then widens. Bytes 0x10, 0x27, 0x00, 0x00 give 0x2710, that is 10000, and a set top
     * bit in byte 3 yields a negative value.
     */
    private static int extractResult(byte[] result) {
        return (result[3] & 0xFF) << 24 | (result[2] & 0xFF) << 16
                | (result[1] & 0xFF) << 8  | (result[0] & 0xFF);
    }
    
    /**
     * Under metres, lengths, areas and volumes all divide by 1000 and angles by 10. Under feet or
     * inches, lengths divide by the millimetres per unit. Areas multiply by 1000 and volumes by
     * 1000000, then divide by the squared or cubed factor. So raw lengths act as millimetres, and
     * raw areas and volumes as thousandths of a square or cubic metre. Raw length 3048 gives 3.048
     * in metres and 10 in feet, and raw 254 gives 10 in inches.
     */
    private static float transformUnit(float original ,int type) {
        if (mUnitType == UNIT_TYPE_M) {
            if (type == DATA_TYPE_DEGREES) {
                original /= 10;
            } else {
                original /= SCALE;
            }
        }else if (mUnitType == UNIT_TYPE_FEET || mUnitType == UNIT_TYPE_FTIN){
            if (type == DATA_TYPE_AREA) {
                original *= SCALE;
                original /= FEET_POW_2;
            } else if (type == DATA_TYPE_VOLUME) {
                original *= SCALE_POW_2;
                original /= FEET_POW_3;
            } else if (type == DATA_TYPE_NORMAL) {
                original /= FEET;
            } else {
                original /= 10;
            }
        }else if (mUnitType == UNIT_TYPE_INCH) {
            if (type == DATA_TYPE_AREA) {
                original *= SCALE;
                original /= INCH_POW_2;
            } else if (type == DATA_TYPE_VOLUME) {
                original *= SCALE_POW_2;
                original /= INCH_POW_3;
            } else if (type == DATA_TYPE_NORMAL) {
                original /= INCH;
            } else {
                original /= 10;
            }
        }
        return original;
    }
    
    /**
     * Bytes 4-5 and 6-7 each form a little-endian 16-bit word. The date word holds the day in bits
     * 0-4, the month in bits 5-8, and six bits from bit 9 that, minus 20, give the year. The time
     * word holds the hour in bits 11-15, the minute in bits 5-10 and half the second in bits 0-4.
     * Date 0x506F and time 0x73CA decode to "20-3-15 14:30:20", with no zero padding.
     */
    private static void extractDateTime(byte[] data) {
        int date = (data[5] & 0xFF) << 8 | (data[4] & 0xFF);
        int time = (data[7] & 0xFF) << 8 | (data[6] & 0xFF);
        int year  = (date >> 9 & 0x3F) - 20;
        int month = date >> 5 & 0x0F;
        int day = date & 0x1F;
        int hour = time >> 11 & 0x1F;
        int minute = time >> 5 & 0x3F;
        // Shifting left by one doubles the stored count, so seconds only take even values from 0
        // to 62.
        int second = (time & 0x1F) << 1;
        mItem.date_time = String.format(DATAFORMAT, year, month, day, hour, minute, second);
        
    }
    
    /**
     * Decoded record handed back by parse. The numeric fields hold three-decimal strings, or the
     * text "null" for slots the type lacks. parse never assigns id, so it stays 0 unless the
     * caller sets it.
     */
    public static class ScdListItem {
        public int id;
        public String date_time;
        public int type; // item type.
        public String result; // item measured data.
        public String data1; 
        public String data2;
        public String data3;
    }
}
