/*
 * Public string fields for one popular entry: address, buss, info, picture and time, with no
 * behaviour.
 */
package com.Bralatro.iMeter.sketch3.bean;

public class ProductPopularDymInfo {

        public String popular_address;
        public String popular_buss;
        public String popular_info;
        public String popular_picture;
        public String popular_time;

}
