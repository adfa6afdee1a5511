/*
 * Decodes a little-endian byte array into a list of fixed-layout records, then drops the first
 * records and exposes each record's timestamp and a scaled ISO. Each record is twelve 32-bit
 * fields, and the fifth holds four bit-packed values.
 */
package com.melsatra.insta360.frameworks.model.aaa;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

public class AAAData {
    private int time_stamp;     // 时间戳
    private float ev_target;
    private float exp_time;
    private int data_stat;
    private int luma_wg_grid;
    private int luma_wg_y;
    private int sum_wg_y;
    private int iso_value;  // 注意， 除以 64 得到值后再乘以 100， 才能得到有效ISO
    private int temp_data_0;
    private int temp_data_1;
    private int temp_data_2;
    private int temp_data_3;
    private int temp_data_4;
    private int temp_data_5;
    private int temp_data_6;

    public int getTimeStamp() {
        return time_stamp;
    }

    public int getISOValue() {
        // Multiplies before dividing so integer truncation happens once; a raw value of 64 gives
        // 100.
        return iso_value * 100 / 64;
    }

    public static ArrayList<AAAData> ByteArray2AAAData(byte[] sdkdata, int aaa_data_index) {
        if (sdkdata == null) {
            return new ArrayList<>();
        }
        ArrayList<AAAData> lst_aaa_data = new ArrayList<>();

        ByteBuffer buffer = ByteBuffer.wrap(sdkdata).order(ByteOrder.LITTLE_ENDIAN);
        int limit = buffer.limit();
        // A record is read while aaa_data_index bytes remain from the current position; each pass
        // consumes 48 bytes.
        while (buffer.position() + aaa_data_index <= limit) {
            AAAData aaa_data = new AAAData();
            aaa_data.time_stamp = buffer.getInt(); //1
            aaa_data.ev_target = buffer.getFloat();//2
            aaa_data.exp_time = buffer.getFloat();//3
            aaa_data.data_stat = buffer.getInt();//4
            //wg_grid
            long temp = buffer.getInt();
            // Bits 0-6 are the grid, bits 7-13 luma, bits 14-18 the sum, and bits 19-31 the ISO.
            aaa_data.luma_wg_grid = (int)(temp & (0x7f)); //5
            aaa_data.luma_wg_y = (int)(temp & (0x3f80))>>7;
            aaa_data.sum_wg_y = (int)(temp & (0x7c000))>>14;
            // The unsigned shift keeps the top 13 bits non-negative; a raw 0x00080000 gives 1.
            aaa_data.iso_value = (int)(temp & (0xFFF80000))>>>19;
            aaa_data.temp_data_0 = buffer.getInt(); //6
            aaa_data.temp_data_1 = buffer.getInt();//7
            aaa_data.temp_data_2 = buffer.getInt();//8
            aaa_data.temp_data_3 = buffer.getInt();//9
            aaa_data.temp_data_4 = buffer.getInt();//10
            aaa_data.temp_data_5 = buffer.getInt();//11
            aaa_data.temp_data_6 = buffer.getInt();//12
            lst_aaa_data.add(aaa_data);
        }
        // 去除前40个数据
        int del = 40;
        // Removes at most 40 leading records, so a shorter list comes back empty.
        Iterator<AAAData> iterator = lst_aaa_data.iterator();
        while (iterator.hasNext() && del > 0) {
            del--;
            iterator.next();
            iterator.remove();

        }
        return lst_aaa_data ;
    }
}
