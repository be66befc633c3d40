/*
 * Groups protected int category codes and two string constants for use by subclasses and by
 * classes in this package. Each KIND_n equals 8000 plus n, so KIND_27 is 8027 and KIND_112 is
 * 8112.
 */
package com.valsalia.xml;

public class XmlConstants 
{
    // 类别代码
    protected final static int
        KIND_1 = 8001,
        KIND_2 = 8002,
        KIND_3 = 8003,
        KIND_4 = 8004,
        KIND_5 = 8005,
        KIND_6 = 8006,
        KIND_7 = 8007,
        KIND_8 = 8008,
        KIND_9 = 8009,
        KIND_10 = 8010,
        KIND_11 = 8011,
        KIND_12 = 8012,
        KIND_13 = 8013,
        KIND_14 = 8014,
        KIND_15 = 8015,
        KIND_16 = 8016,
        KIND_17 = 8017,
        KIND_18 = 8018,
        KIND_19 = 8019,
        KIND_20 = 8020,
        KIND_21 = 8021,
        KIND_22 = 8022,
        KIND_23 = 8023,
        KIND_24 = 8024,
        KIND_25 = 8025,
        KIND_26 = 8026,
        KIND_27 = 8027,
        KIND_101 = 8101,
        KIND_111 = 8111,
        KIND_112 = 8112;

    /**
     * WILDCARD holds "*" and ZERO holds the one-character string "0".
     */
    protected final static String
        WILDCARD = "*",
        ZERO = "0";

}
