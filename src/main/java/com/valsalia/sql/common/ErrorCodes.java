/*
 * Declares numeric code constants grouped by their leading hexadecimal digit: 0x2xxx, 0x3xxx,
 * 0x4xxx, 0x5xxx and 0x7xxx. Each name ends with the decimal value of its literal, so
 * ERROR_CODE_8193 is 0x2001. The class extends ProtocolTypes, so the inherited constants and these
 * are all reachable through ErrorCodes. Being static final ints with constant initializers, they
 * are inlined into the code that uses them, so changing a value means recompiling every user.
 */
package com.valsalia.sql.common;

import com.valsalia.msg.ProtocolTypes;

/**
 * Numeric code constants.
 *
 */
public class ErrorCodes extends ProtocolTypes {
	/**
	 * Within a block the literals count in hexadecimal, so after 0x2009 comes 0x2010 and the
	 * decimal suffix jumps from 8201 to 8208; a new constant's name must follow its decimal value,
	 * not its hex digits.
	 */
	public static final int ERROR_CODE_8193 = 0x2001;
	public static final int ERROR_CODE_8194 = 0x2002;
	public static final int ERROR_CODE_8195 = 0x2003;
	public static final int ERROR_CODE_8196 = 0x2004;
	public static final int ERROR_CODE_8197 = 0x2005;
	public static final int ERROR_CODE_8198 = 0x2006;
	public static final int ERROR_CODE_8199 = 0x2007;
	public static final int ERROR_CODE_8200 = 0x2008;
	public static final int ERROR_CODE_8201 = 0x2009;
	public static final int ERROR_CODE_8208 = 0x2010;
	public static final int ERROR_CODE_8209 = 0x2011;
	public static final int ERROR_CODE_8210 = 0x2012;
	public static final int ERROR_CODE_8211 = 0x2013;
	public static final int ERROR_CODE_8212 = 0x2014;
	public static final int ERROR_CODE_8213 = 0x2015;
	public static final int ERROR_CODE_8214 = 0x2016;
	public static final int ERROR_CODE_8215 = 0x2017;
	public static final int ERROR_CODE_8216 = 0x2018;
	public static final int ERROR_CODE_8217 = 0x2019;
	public static final int ERROR_CODE_8224 = 0x2020;
	public static final int ERROR_CODE_8225 = 0x2021;
	public static final int ERROR_CODE_8226 = 0x2022;
	public static final int ERROR_CODE_8227 = 0x2023;
	public static final int ERROR_CODE_8228 = 0x2024;
	public static final int ERROR_CODE_8229 = 0x2025;
	public static final int ERROR_CODE_8230 = 0x2026;
	public static final int ERROR_CODE_8231 = 0x2027;
	public static final int ERROR_CODE_8232 = 0x2028;
	public static final int ERROR_CODE_8233 = 0x2029;
	/**
	 * A separate sub-range starting at 0x2040; no values from 0x202A to 0x203F are declared here.
	 */
	public static final int ERROR_CODE_8256 = 0x2040;
	public static final int ERROR_CODE_8257 = 0x2041;
	public static final int ERROR_CODE_8258 = 0x2042;
	public static final int ERROR_CODE_8259 = 0x2043;
	public static final int ERROR_CODE_8260 = 0x2044;
	public static final int ERROR_CODE_8261 = 0x2045;
	public static final int ERROR_CODE_8272 = 0x2050;
	public static final int ERROR_CODE_8288 = 0x2060;
	public static final int ERROR_CODE_8289 = 0x2061;
	public static final int ERROR_CODE_8290 = 0x2062;
	public static final int ERROR_CODE_8291 = 0x2063;
	/**
	 * The only code in the 0x3xxx group.
	 */
	public static final int ERROR_CODE_12289 = 0x3001;
	public static final int ERROR_CODE_16385 = 0x4001;
	public static final int ERROR_CODE_16386 = 0x4002;
	public static final int ERROR_CODE_16387 = 0x4003;
	public static final int ERROR_CODE_16388 = 0x4004;
	public static final int ERROR_CODE_16389 = 0x4005;
	public static final int ERROR_CODE_16390 = 0x4006;
	public static final int ERROR_CODE_16391 = 0x4007;
	public static final int ERROR_CODE_16392 = 0x4008;
	public static final int ERROR_CODE_16393 = 0x4009;
	public static final int ERROR_CODE_16400 = 0x4010;
	public static final int ERROR_CODE_16416 = 0x4020;
	public static final int ERROR_CODE_16417 = 0x4021;
	public static final int ERROR_CODE_16418 = 0x4022;
	public static final int ERROR_CODE_16419 = 0x4023;
	/**
	 * This group runs from 0x5001 to 0x5016 with the same hex stepping, so 0x5010 is 20496.
	 */
	public static final int ERROR_CODE_20481 = 0x5001;
	public static final int ERROR_CODE_20482 = 0x5002;
	public static final int ERROR_CODE_20483 = 0x5003;
	public static final int ERROR_CODE_20484 = 0x5004;
	public static final int ERROR_CODE_20485 = 0x5005;
	public static final int ERROR_CODE_20486 = 0x5006;
	public static final int ERROR_CODE_20487 = 0x5007;
	public static final int ERROR_CODE_20488 = 0x5008;
	public static final int ERROR_CODE_20489 = 0x5009;
	public static final int ERROR_CODE_20496 = 0x5010;
	public static final int ERROR_CODE_20497 = 0x5011;
	public static final int ERROR_CODE_20498 = 0x5012;
	public static final int ERROR_CODE_20499 = 0x5013;
	public static final int ERROR_CODE_20500 = 0x5014;
	public static final int ERROR_CODE_20501 = 0x5015;
	public static final int ERROR_CODE_20502 = 0x5016;
	/**
	 * The 0x7xxx group holds two codes, 28673 and 28674.
	 */
	public static final int ERROR_CODE_28673 = 0x7001;
	public static final int ERROR_CODE_28674 = 0x7002;
}
