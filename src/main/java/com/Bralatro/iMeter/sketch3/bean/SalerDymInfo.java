/*
 * Public string fields for one seller: address with its jingdu and weidu values, tag, phone,
 * qqAddress, code and name.
 */
package com.Bralatro.iMeter.sketch3.bean;

public class SalerDymInfo {

        public String address;
        public String address_jingdu;
        public String address_weidu;
        public String is_tag;
        public String phone;
        public String qqAddress;
        public String salerCode;
        public String salerName;

}
