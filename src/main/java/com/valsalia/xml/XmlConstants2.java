/*
 * Holds public int constants and nothing else. Each name ends in its own value and then a running
 * count, so KIND_219_62 is the sixty-second constant and equals 219. The values climb through
 * several ranges and then restart as short runs at 0, 1 or 2. Several names share a value, so a
 * value alone does not tell which constant it came from. Because these are static final ints set
 * to literals, the compiler copies each value into any class that uses it, and such classes must
 * be rebuilt after a value here changes.
 */
package com.valsalia.xml;

public class XmlConstants2 {
    /**
     * Values 1 to 6 match their count suffixes. From the next run on, the values skip ahead by
     * tens, and the two numbers in a name no longer agree.
     */
    public static final int KIND_1_1 = 1;
    public static final int KIND_2_2 = 2;
    public static final int KIND_3_3 = 3;
    public static final int KIND_4_4 = 4;
    public static final int KIND_5_5 = 5;
    public static final int KIND_6_6 = 6;
    public static final int KIND_11_7 = 11;
    public static final int KIND_12_8 = 12;
    public static final int KIND_15_9 = 15;
    public static final int KIND_16_10 = 16;
    public static final int KIND_18_11 = 18;
    public static final int KIND_19_12 = 19;
    public static final int KIND_21_13 = 21;
    public static final int KIND_22_14 = 22;
    public static final int KIND_23_15 = 23;
    public static final int KIND_31_16 = 31;
    public static final int KIND_32_17 = 32;
    public static final int KIND_41_18 = 41;
    public static final int KIND_42_19 = 42;
    public static final int KIND_43_20 = 43;
    public static final int KIND_44_21 = 44;
    /**
     * KIND_44_21 and KIND_44_22 both equal 44, so they compare equal and a switch cannot list both
     * as case labels.
     */
    public static final int KIND_44_22 = 44;
    public static final int KIND_51_23 = 51;
    public static final int KIND_52_24 = 52;
    public static final int KIND_53_25 = 53;
    public static final int KIND_54_26 = 54;
    public static final int KIND_55_27 = 55;
    public static final int KIND_56_28 = 56;
    public static final int KIND_61_29 = 61;
    public static final int KIND_62_30 = 62;
    public static final int KIND_63_31 = 63;
    public static final int KIND_64_32 = 64;
    public static final int KIND_65_33 = 65;
    public static final int KIND_66_34 = 66;
    public static final int KIND_71_35 = 71;
    public static final int KIND_72_36 = 72;
    public static final int KIND_73_37 = 73;
    public static final int KIND_74_38 = 74;
    public static final int KIND_75_39 = 75;
    public static final int KIND_76_40 = 76;
    /**
     * These two take 83 and 84 ahead of the 81 to 88 run below, so KIND_83_41 equals KIND_83_45
     * and KIND_84_42 equals KIND_84_46.
     */
    public static final int KIND_83_41 = 83;
    public static final int KIND_84_42 = 84;
    public static final int KIND_81_43 = 81;
    public static final int KIND_82_44 = 82;
    public static final int KIND_83_45 = 83;
    public static final int KIND_84_46 = 84;
    public static final int KIND_85_47 = 85;
    public static final int KIND_86_48 = 86;
    public static final int KIND_87_49 = 87;
    public static final int KIND_88_50 = 88;
    public static final int KIND_91_51 = 91;
    public static final int KIND_92_52 = 92;
    public static final int KIND_93_53 = 93;
    public static final int KIND_94_54 = 94;
    public static final int KIND_95_55 = 95;
    public static final int KIND_96_56 = 96;
    public static final int KIND_97_57 = 97;
    /**
     * From here the values pass 100 and leave the tens pattern: 101 to 103, then 111.
     */
    public static final int KIND_101_58 = 101;
    public static final int KIND_102_59 = 102;
    public static final int KIND_103_60 = 103;
    public static final int KIND_111_61 = 111;
    /**
     * Values here are not sorted: 219, 224 and 225 come before 201, and 202 sits between 229 and
     * 231, so a constant's place in the list says nothing about its size.
     */
    public static final int KIND_219_62 = 219;
    public static final int KIND_224_63 = 224;
    public static final int KIND_225_64 = 225;
    public static final int KIND_201_65 = 201;
    public static final int KIND_226_66 = 226;
    public static final int KIND_227_67 = 227;
    public static final int KIND_228_68 = 228;
    public static final int KIND_229_69 = 229;
    public static final int KIND_202_70 = 202;
    public static final int KIND_231_71 = 231;
    public static final int KIND_233_72 = 233;
    public static final int KIND_234_73 = 234;
    public static final int KIND_235_74 = 235;
    public static final int KIND_269_75 = 269;
    public static final int KIND_276_76 = 276;
    /**
     * KIND_0_77 is zero in the middle of the ascending 2xx and 3xx values. Zero is also the value
     * of any int field that was never assigned, so the value alone cannot tell the two apart.
     */
    public static final int KIND_0_77 = 0;
    public static final int KIND_301_78 = 301;
    public static final int KIND_302_79 = 302;
    public static final int KIND_303_80 = 303;
    public static final int KIND_310_81 = 310;
    public static final int KIND_320_82 = 320;
    public static final int KIND_321_83 = 321;
    public static final int KIND_322_84 = 322;
    public static final int KIND_323_85 = 323;
    public static final int KIND_324_86 = 324;
    public static final int KIND_325_87 = 325;
    public static final int KIND_331_88 = 331;
    public static final int KIND_332_89 = 332;
    public static final int KIND_341_90 = 341;
    public static final int KIND_342_91 = 342;
    public static final int KIND_343_92 = 343;
    public static final int KIND_345_93 = 345;
    public static final int KIND_346_94 = 346;
    public static final int KIND_347_95 = 347;
    public static final int KIND_350_96 = 350;
    public static final int KIND_351_97 = 351;
    public static final int KIND_352_98 = 352;
    public static final int KIND_353_99 = 353;
    public static final int KIND_354_100 = 354;
    /**
     * A short run from 0 to 4 restarts the numbering. These five overlap values already used by
     * KIND_1_1 to KIND_4_4 and by KIND_0_77.
     */
    public static final int KIND_0_101 = 0;
    public static final int KIND_1_102 = 1;
    public static final int KIND_2_103 = 2;
    public static final int KIND_3_104 = 3;
    public static final int KIND_4_105 = 4;
    public static final int KIND_364_106 = 364;
    public static final int KIND_365_107 = 365;
    public static final int KIND_367_108 = 367;
    public static final int KIND_368_109 = 368;
    public static final int KIND_369_110 = 369;
    public static final int KIND_374_111 = 374;
    public static final int KIND_375_112 = 375;
    public static final int KIND_376_113 = 376;
    public static final int KIND_377_114 = 377;
    public static final int KIND_378_115 = 378;
    public static final int KIND_379_116 = 379;
    public static final int KIND_380_117 = 380;
    public static final int KIND_390_118 = 390;
    public static final int KIND_391_119 = 391;
    public static final int KIND_403_120 = 403;
    public static final int KIND_404_121 = 404;
    public static final int KIND_405_122 = 405;
    public static final int KIND_406_123 = 406;
    public static final int KIND_407_124 = 407;
    public static final int KIND_408_125 = 408;
    /**
     * Values move into the 1000s here, with gaps such as 1043 to 1045 and 1047 to 1050.
     */
    public static final int KIND_1041_126 = 1041;
    public static final int KIND_1043_127 = 1043;
    public static final int KIND_1045_128 = 1045;
    public static final int KIND_1046_129 = 1046;
    public static final int KIND_1047_130 = 1047;
    public static final int KIND_1050_131 = 1050;
    public static final int KIND_1051_132 = 1051;
    public static final int KIND_1052_133 = 1052;
    public static final int KIND_1102_134 = 1102;
    public static final int KIND_1111_135 = 1111;
    public static final int KIND_1112_136 = 1112;
    public static final int KIND_1113_137 = 1113;
    public static final int KIND_1114_138 = 1114;
    /**
     * Another restart at 0, 1 and 2 sits inside the 11xx range.
     */
    public static final int KIND_0_139 = 0;
    public static final int KIND_1_140 = 1;
    public static final int KIND_2_141 = 2;
    public static final int KIND_1120_142 = 1120;
    public static final int KIND_1121_143 = 1121;
    public static final int KIND_1122_144 = 1122;
    public static final int KIND_1130_145 = 1130;
    public static final int KIND_1131_146 = 1131;
    public static final int KIND_1132_147 = 1132;
    public static final int KIND_1141_148 = 1141;
    public static final int KIND_1151_149 = 1151;
    public static final int KIND_1152_150 = 1152;
    public static final int KIND_1153_151 = 1153;
    public static final int KIND_1154_152 = 1154;
    public static final int KIND_1155_153 = 1155;
    public static final int KIND_1166_154 = 1166;
    public static final int KIND_1167_155 = 1167;
    public static final int KIND_1168_156 = 1168;
    public static final int KIND_1169_157 = 1169;
    public static final int KIND_1170_158 = 1170;
    /**
     * From here to the end the class is a chain of small runs that each start again at 1 or 0: 1
     * to 4, 1 to 10, a power-of-two run, then several short runs.
     */
    public static final int KIND_1_159 = 1;
    public static final int KIND_2_160 = 2;
    public static final int KIND_3_161 = 3;
    public static final int KIND_4_162 = 4;
    public static final int KIND_1_163 = 1;
    public static final int KIND_2_164 = 2;
    public static final int KIND_3_165 = 3;
    public static final int KIND_4_166 = 4;
    public static final int KIND_5_167 = 5;
    public static final int KIND_6_168 = 6;
    public static final int KIND_7_169 = 7;
    public static final int KIND_8_170 = 8;
    public static final int KIND_9_171 = 9;
    public static final int KIND_10_172 = 10;
    /**
     * 1, 2, 4, 8, 16 and 32 are distinct single bits, so they can be combined with | and tested
     * with &. KIND_0_178 is the empty combination and sits between 16 and 32.
     */
    public static final int KIND_1_173 = 1;
    public static final int KIND_2_174 = 2;
    public static final int KIND_4_175 = 4;
    public static final int KIND_8_176 = 8;
    public static final int KIND_16_177 = 16;
    public static final int KIND_0_178 = 0;
    public static final int KIND_32_179 = 32;
    /**
     * A run of three, 1 to 3, repeating values from every earlier run.
     */
    public static final int KIND_1_180 = 1;
    public static final int KIND_2_181 = 2;
    public static final int KIND_3_182 = 3;
    /**
     * The remaining runs are pairs of 1 and 2, with one run of four, 1 to 4, among them.
     */
    public static final int KIND_1_183 = 1;
    public static final int KIND_2_184 = 2;
    public static final int KIND_1_185 = 1;
    public static final int KIND_2_186 = 2;
    public static final int KIND_3_187 = 3;
    public static final int KIND_4_188 = 4;
    public static final int KIND_1_189 = 1;
    public static final int KIND_2_190 = 2;
    public static final int KIND_1_191 = 1;
    public static final int KIND_2_192 = 2;
    public static final int KIND_1_193 = 1;
    public static final int KIND_2_194 = 2;
}
