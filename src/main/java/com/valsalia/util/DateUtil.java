/*
 * Static date helpers: conversion between Gregorian dates and Julian day numbers, field reads with
 * extension codes from 301 up on top of Calendar field constants, addition of units or whole field
 * arrays, field differences, dbf-style text output, yyyyMMdd parsing and an 8-byte date encoding.
 * Those that set or read fields share the Calendar from Clock.getCalendar(), or
 * Clock.getTimeCalendar() for the current time. Each such sequence is locked on that Calendar.
 */
package com.valsalia.util;

import com.valsalia.global.Clock;
import com.valsalia.global.Constants;
import com.valsalia.global.TypeConverter;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期辅助函数集
 */
public final class DateUtil {

  /**
   * Indexed by Calendar.DAY_OF_WEEK minus 1, since Sunday is 1.
   */
  private static final String[] dayNames = {
      "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
      "Friday", "Saturday"};

  /**
   * Indexed directly by the 0-based Calendar.MONTH.
   */
  private static final String[] monthNames = {
      "January", "February", "March", "April", "May", "June", "July", "August",
      "September", "October", "November", "December"};

  public static final long toJulianDay(java.util.Date date) {
    Calendar calendar = Clock.getCalendar();
    // The Calendar is shared, so setTime and the reads need one lock or another thread could move
    // it in between.
    synchronized (calendar) {
      calendar.setTime(date);
      int ty = calendar.get(Calendar.YEAR);
      int tm = calendar.get(Calendar.MONTH) + 1;
      int td = calendar.get(Calendar.DATE);
      // In GregorianCalendar ERA is 0 for BC and 1 for AD, matching the o parameter below.
      int td_other = calendar.get(Calendar.ERA);
      return gregorianToJulian(ty,tm,td,td_other);
    }
  }

  /**
   * 将公历历法的日期,换算成儒略历日
   *
   * @param y 年
   * @param m 月,1～12
   * @param d 日
   * @param o 公历纪元标志,0为公元前,1为公元后
   */
  private static long gregorianToJulian(int y, int m, int d, int o) {
    if (o == 0) {
      // BC years become astronomical years: 1 BC is 0, 2 BC is -1.
      y = 1 - y;
    }
    // a is 1 for January and February and 0 otherwise, so years count from March and the leap day
    // falls last. For 2000-01-01, a = 1 and y1 = 6799, and the sum is 1 + 306 + 2481635 + 1699 -
    // 67 + 16 - 32045 = 2451545.
    long a = (14 - m) / 12;
    long y1 = y + 4800 - a;
    return d + ((m + 12 * a - 3) * 153 + 2) / 5 + 365 * y1 + y1 / 4 - y1 / 100 +
        y1 / 400 - 32045;
  }

  // 1970年1月1日的儒略日
  public static final int julianOffset = 2440588;

  /**
   * 将儒略历日,转换成公历日期
   *
   * @param julianDay
   * @return java.sql.Date
   */
  public static final java.sql.Date fromJulianDay(long julianDay) {
    // Inverse of gregorianToJulian on the same March-based year: 2451545 gives c = 67, e = 99, f =
    // 306 and g = 10, hence day 1, month 1, year 2000.
    long a = julianDay;
    long b = a + 32044;
    long c = (4 * b + 3) / 146097;
    long d = b - c * 146097 / 4;
    long e = (4 * d + 3) / 1461;
    long f = d - e * 1461 / 4;
    long g = (5 * f + 2) / 153;
    int day = (int) (f - (g * 153 + 2) / 5 + 1);
    int month = (int) (g + 3 - 12 * (g / 10));
    int year = (int) (c * 100 + e - 4800 + g / 10);
    final Calendar ca = Clock.getCalendar();
    synchronized (ca) {
      // Clearing removes fields left by earlier callers, so only the era, year, month and day set
      // below count.
      ca.clear();
      // Negative astronomical years go back to BC numbering, so -1 becomes 2 BC.
      if (year < 0) {
        year = 1 - year;
        ca.set(Calendar.ERA, GregorianCalendar.BC);
      }
      ca.set(Calendar.YEAR, year);
      ca.set(Calendar.MONTH, month - 1);
      ca.set(Calendar.DATE, day);
      return TypeConverter.sqlDateFromMillis(Clock.getMillis(ca));
    }
  }

  /**
   * 获取日期的域值
   *
   * @param date
   * @param field 域标志常量
   * @return 域值
   */
  public static final Object getDateField(Date date, int field) {
    Object result = null;
    Calendar calendar = Clock.getCalendar();
    synchronized (calendar) {
      // 308 gives Clock.getMillis of the date boxed as a Long, 309 the weekday name and 310 the
      // month name. Other codes go to getField, which takes the same lock again, and Java locks
      // allow that.
      switch (field) {
        case 308: {
          calendar.setTime(date);
          result = TypeConverter.boxLong(Clock.getMillis(calendar));
          break;
        }
        case 309: {
          calendar.setTime(date);
          result = dayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
          break;
        }
        case 310: {
          calendar.setTime(date);
          result = monthNames[calendar.get(Calendar.MONTH)];
          break;
        }
        default: {
          result = getField(date, field);
        }
      }
    }
    return result;
  }

  /**
   *
   * @param date Date
   * @param type int 日期/时间类型,Calendar域常量或扩展类型
   * @return int
   **/
  public static final Integer getField(Date date, int type) {
    Calendar calendar = Clock.getCalendar();
    synchronized (calendar) {
      calendar.setTime(date);
      return TypeConverter.boxInt(getUnitValue(calendar, type));
    }
  }

  // 扩展类型:301微秒,302季度,303年代,304世纪,305千年,307月(从1起)
  private static final int getUnitValue(Calendar calendar, int type) {
    // Extension codes map to the Calendar field they derive from; any other type is used as a
    // Calendar field constant as it is.
    int field = type;
    switch (field) {
      case 301:
        field = Calendar.MILLISECOND;
        break;
      case 302:
        field = Calendar.MONTH;
        break;
      case 303:
      case 304:
      case 305:
        field = Calendar.YEAR;
        break;
      case 307:
        field = Calendar.MONTH;
        break;
    }
    int intResult = calendar.get(field);
    switch (type) {
      case 3:
        // 十二月中落在下一年第一周时按第53周计
        if (intResult == 1 &&
            calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
          intResult = 53;
        }
        break;
      case 301:
        // Milliseconds times 1000, so 301 yields microseconds whose last three digits are 0.
        intResult = intResult * 1000;
        break;
      case 302:
        // MONTH is 0-based, so May (4) gives 4 / 3 + 1 = quarter 2.
        intResult = intResult / 3 + 1;
        break;
      case 303:
        // Decade, century and millennium come from integer division: year 2019 gives 201, 20 and
        // 2.
        intResult = intResult / 10;
        break;
      case 304:
        intResult = intResult / 100;
        break;
      case 305:
        intResult = intResult / 1000;
        break;
      case 307:
        // Turns the 0-based MONTH into 1 to 12.
        intResult++;
        break;
    }
    return intResult;
  }

  /**
   * 计算闰年,1582年之前按每四年一闰计算
   *
   * @param y int
   * @return boolean
   */
  public static final boolean isLeapYear(int y) {
    // From 1582 the Gregorian rule applies, so 1700 is not leap and 2000 is; before that every
    // fourth year is, so 1500 is leap.
    return (y >= 1582) ? ( (y % 4 == 0) && (y % 100 != 0) || (y % 400 == 0)) :
        y % 4 == 0;
  }

  /**
   *
   * @param plus boolean true为加
   * @param now int[] 当前时间
   * @param delta int[] 时间变化量
   * @return Date 相加后的时间
   */
  private final static Date addFields(boolean plus,int[]now,int[]delta) {
    // Both arrays need at least 8 entries. Entries 0 to 6 are added or subtracted pairwise, while
    // entry 7 is merged by bitwise OR rather than arithmetic.
    int ret[] = new int[8];
    for(int i=0;i<7;i++){
      if(plus)ret[i] = now[i]+delta[i];
      else ret[i] = now[i]-delta[i];
    }
    ret[7] = (now[7]|delta[7]);
    return Clock.fromFields(ret);
  }

  /**
   * 两日期加减
   * @param plus boolean  true为加
   * @param now Date 当前时间
   * @param delta Date 时间变化量
   * @return Date 相加后的时间
   */
  public final static Date adjustDates(boolean plus, Date now, Date delta) throws SQLException{
    // Both operands become Clock field arrays, so the delta is applied field by field rather than
    // as elapsed milliseconds.
    int[] _int = Clock.toFields(now);
    int[] delta_int = Clock.toFields(delta);
    return addFields(plus,_int,delta_int);
  }

  /**
   * 两日期字符串加减
   * @param plus boolean  true为加
   * @param now String 当前时间
   * @param delta String 时间变化量
   * @return Date 相加后的时间
   */
  public final static Date adjustStrings(boolean plus, String now, String delta) throws SQLException {
    // Like adjustDates, but both operands are parsed from text by Clock.parseFields.
    int[] _int = Clock.parseFields(now);
    int[] delta_int = Clock.parseFields(delta);
    return addFields(plus,_int,delta_int);
  }

  /**
   * 日期字符串和日期加减
   * @param plus boolean  true为加
   * @param now String 当前时间
   * @param delta Date 时间变化量
   * @return Date 相加后的时间
   */
  public final static Date adjustStringDate(boolean plus,String now,Date delta)throws SQLException{
    int[] _int = Clock.parseFields(now);
    int[] delta_int = Clock.toFields(delta);
    return addFields(plus,_int,delta_int);
  }

  /**
   * 日期和日期字符串加减
   * @param plus boolean  true为加
   * @param now Date 当前时间
   * @param delta String 时间变化量
   * @return Date 相加后的时间
   */
  public final static Date adjustDateString(boolean plus,Date now,String delta)throws SQLException{
    int[] _int = Clock.toFields(now);
    int[] delta_int = Clock.parseFields(delta);
    return addFields(plus,_int,delta_int);
  }

  /**
   *
   * 取指定日期的日
   * @param date java.util.Date
   * @return int
   */
  public static final int getDayOfMonth(java.util.Date date) {
    Calendar calendar = Clock.getCalendar();
    synchronized (calendar) {
      calendar.setTime(date);
      return calendar.get(Calendar.DAY_OF_MONTH);
    }
  }

  /**
   *
   * 取指定日期的月
   * @param date java.util.Date
   * @return int
   */
  public static final int getMonth(java.util.Date date) {
    Calendar calendar = Clock.getCalendar();
    synchronized (calendar) {
      calendar.setTime(date);
      // Calendar.MONTH is 0-based, hence the +1.
      return calendar.get(Calendar.MONTH) + 1;
    }
  }

  /**
   *
   * 取指定日期的年
   * @param date java.util.Date
   * @return int
   */
  public static final int getYear(java.util.Date date) {
    Calendar calendar = Clock.getCalendar();
    synchronized (calendar) {
      calendar.setTime(date);
      return calendar.get(Calendar.YEAR);
    }
  }

  /**
   * 产生dbf格式压缩日期 eg.20050712
   * @param date java.util.Date
   * @return String
   */
  public static final String formatCompactDate(java.util.Date date) {
    Calendar calendar = Clock.getCalendar();
    synchronized (calendar) {
      calendar.setTime(date);
      int y = calendar.get(Calendar.YEAR);
      int m = calendar.get(Calendar.MONTH) + 1;
      int d = calendar.get(Calendar.DATE);
      String year;
      // Left-pads the year to four digits: 2005-07-12 gives 20050712 and year 45, July 12 gives
      // 00450712.
      if (y > 999) {
        year = "";
      }
      else if (y > 99) {
        year = "0";
      }
      else if (y > 9) {
        year = "00";
      }
      else {
        year = "000";
      }
      return year + y + (m < 10 ? "0" : "") + m + (d < 10 ? "0" : "") + d;
    }
  }

  /**
   * 产生dbf格式非压缩日期eg.07/11/05
   * @param date java.util.Date
   * @return String
   */
  public static final String formatDate(java.util.Date date) {
    Calendar calendar = Clock.getCalendar();
    synchronized (calendar) {
      calendar.setTime(date);
      int y = calendar.get(Calendar.YEAR);
      int m = calendar.get(Calendar.MONTH) + 1;
      int d = calendar.get(Calendar.DATE);
      // Only the last two year digits are kept, so 2000-07-11 gives 07/11/00.
      y = y % 100;
      String sy = (y > 9 ? "" : "0");
      return (m < 10 ? "0" : "") + m
          + "/" + (d < 10 ? "0" : "") + d
          + "/" + sy + y;
    }
  }

  /**
   * 产生dbf格式时间非压缩eg.14:18:21
   * @return String
   */
  public static final String currentTime() {
    // Uses the separate time Calendar and Clock's current time, printed as 24-hour HH:mm:ss.
    Calendar calendar = Clock.getTimeCalendar();
    synchronized (calendar) {
      calendar.setTimeInMillis(Clock.currentTimeMillis());
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mi = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);
        return (hh < 10 ? "0" : "") + hh
                + ":" + (mi < 10 ? "0" : "") + mi
                + ":" + (ss < 10 ? "0" : "") + ss;
    }
  }

  /**
   * 产生dbf格式日期时间
   * @param date Date
   * @param mode 1:日期时间表达为20050711090510 2:时间表达为09:05:10 AM 其它:07/11/05 09:05:10 AM
   * @return String
   */
  public static final String formatDateTime(java.util.Date date, int mode) {
    Calendar calendar = Clock.getCalendar();
    synchronized (calendar) {
      calendar.setTime(date);
      // 补齐java.sql.Date的时间部分和java.sql.Time的日期部分
      if (date instanceof java.sql.Date) {
        // A java.sql.Date is read as noon, so its time prints as 12:00:00 PM or 120000.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
      }
      else if (date instanceof java.sql.Time) {
        // A java.sql.Time gets the date 1899-12-30 and keeps its time of day.
        calendar.set(Calendar.YEAR, 1899);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DATE, 30);
      }
      int y = calendar.get(Calendar.YEAR);
      int m = calendar.get(Calendar.MONTH) + 1;
      int d = calendar.get(Calendar.DATE);
      int hh = calendar.get(Calendar.HOUR_OF_DAY);
      int mi = calendar.get(Calendar.MINUTE);
      int ss = calendar.get(Calendar.SECOND);
      // 2005-07-11 09:05:10 gives 20050711090510.
      if (mode == 1) {
        String year;
        if (y > 999) {
          year = "";
        }
        else if (y > 99) {
          year = "0";
        }
        else if (y > 9) {
          year = "00";
        }
        else {
          year = "000";
        }
        return year + y
            + (m < 10 ? "0" : "") + m
            + (d < 10 ? "0" : "") + d
            + (hh < 10 ? "0" : "") + hh
            + (mi < 10 ? "0" : "") + mi
            + (ss < 10 ? "0" : "") + ss;
      }
      else if (mode == 2) {
        boolean pm = (hh >= 12);
        // This gives a 12-hour clock where noon prints as 12 PM and midnight as 12 AM.
        if (pm)hh -= 12;
        if (hh == 0)hh = 12;
        return (hh < 10 ? "0" : "") + hh
            + ":" + (mi < 10 ? "0" : "") + mi
            + ":" + (ss < 10 ? "0" : "") + ss
            + " " + (pm ? "PM" : "AM");
      }
      else {
        // Same 12-hour conversion as mode 2; 2005-07-11 21:05:10 gives 07/11/05 09:05:10 PM.
        boolean pm = (hh >= 12);
        if (pm)hh -= 12;
        if (hh == 0)hh = 12;
        y = y % 100;
        String sy = (y > 9 ? "" : "0");
        return (m < 10 ? "0" : "") + m
            + "/" + (d < 10 ? "0" : "") + d
            + "/" + sy + y
            + " " + (hh < 10 ? "0" : "") + hh
            + ":" + (mi < 10 ? "0" : "") + mi
            + ":" + (ss < 10 ? "0" : "") + ss
            + " " + (pm ? "PM" : "AM");
      }
    }
  }

  /**
   * 转换java.util.Date到java.sql.Date
   * @param date java.util.Date
   * @return java.sql.Date
   */
  public static final java.sql.Date toSqlDate(java.util.Date date) {
    return TypeConverter.sqlDateFromMillis(date.getTime());
  }

  /**
   * 转换java.util.Date到java.sql.Timestamp,并将时间设为12:00:00.000
   * @param date java.util.Date
   * @return TimeStamp
   */
  public static final java.sql.Timestamp toTimestamp(java.util.Date date) {
    Calendar calendar = Clock.getCalendar();
    synchronized (calendar) {
      calendar.setTime(date);
      calendar.set(Calendar.HOUR_OF_DAY, 12);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      return TypeConverter.timestampFromMillis(Clock.getMillis(calendar));
    }
  }

  /**
   * 判断该字段是否是日期域
   * @param field int 字段标志
   * @return boolean 是日期域为true
   */
  public static final boolean isDatePart(int field) {
    // 1, 2, 4 and 5 are Calendar.YEAR, MONTH, WEEK_OF_MONTH and DATE; 302 to 305 and 307 are the
    // quarter, decade, century, millennium and 1-based month codes.
    switch (field) {
      case 5:
      case 4:
      case 2:
      case 1:
      case 302:
      case 303:
      case 304:
      case 305:
      case 307:return true;
      default:return false;
    }
  }

  /**
   * 判断指定字段序列是否是日期域
   * @param fields 字段类型常量
   * @return boolean 全为日期域时为true
   */
  public static final boolean allDateParts(int[] fields) {
    // An empty array counts as all date parts.
    for (int i = 0; i < fields.length; i++) {
      if (! isDatePart(fields[i]))return false;
    }
    return true;
  }

  /**
   * 判断指定字段是否为时间字段
   * @param field 字段类型常量
   */
  public static final boolean isTimePart(int field) {
    // Calendar.HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, plus 301 for microseconds.
    switch (field) {
      case 11:
      case 12:
      case 13:
      case 14:
      case 301:
        return true;
      default:
        return false;
    }
  }

  /**
   * 判断指定字段序列是否是时间字段
   * @param fields int
   * @return boolean
   */
  public static final boolean allTimeParts(int[] fields) {
    // An empty array counts as all time parts.
    for (int i = 0; i < fields.length; i++) {
      if (! isTimePart(fields[i]))return false;
    }
    return true;
  }

  /**
   * 在指定Calendar的指定符种增加指定数量的单位
   * @param calendar Calendar 要进行相加的Calendar
   * @param type int 相加的日期/时间类型常量
   * @param value int 制定的相加单位
   */
  private static final void addToCalendar(Calendar calendar, int type, int value) {
    switch (type) {
      case 301:
        // Microseconds are cut to whole milliseconds: 1500 adds 1 ms and 999 adds nothing.
        type = Calendar.MILLISECOND;
        value /= 1000;
        break;
      case 302:
        type = Calendar.MONTH;
        // Quarters, decades, centuries and millennia are scaled to months or years; 2 quarters add
        // 6 months.
        value *= 3;
        break;
      case 303:
        type = Calendar.YEAR;
        value *= 10;
        break;
      case 304:
        type = Calendar.YEAR;
        value *= 100;
        break;
      case 305:
        type = Calendar.YEAR;
        value *= 1000;
        break;
      case 307:
        type = Calendar.MONTH;
        break;
    }
    // Other types go to Calendar.add as field constants, which carries into higher fields as
    // needed.
    calendar.add(type, value);
  }

  /**
   * 在一个日期上增加指定符年月日时间等
   * @param type int 日期/时间类型
   * @param value int
   * @param date Date 要相加的日期
   * @return Date 相加后的日期(根据原始日期类型,可能返回Date,Stamp)
   */
  public static final Date addUnit(int type, int value, Date date) {
    Calendar calendar = Clock.getCalendar();
    synchronized (calendar) {
      calendar.setTime(date);
      addToCalendar(calendar, type, value);
      // Only a java.sql.Date shifted by a date part stays a java.sql.Date; any other input,
      // java.sql.Time included, comes back as a Timestamp.
      if ( (date instanceof java.sql.Date) && isDatePart(type))
        return TypeConverter.sqlDateFromMillis(Clock.getMillis(calendar));
      else
        return TypeConverter.timestampFromMillis(Clock.getMillis(calendar));
    }
  }

  /**
   * 在一个日期上增加多个时间点
   * @param fields int[] 时间类型
   * @param values int[] fields的每一个值代表的和日期相加的值
   * @param date java.util.Date 原始日期,可能为Date,Time,Stamp
   * @return Date 可能为Date,Time,Stamp
   */
  public static final Date addUnits(int[] fields, int[] values, Date date) {
    Calendar calendar = Clock.getCalendar();
    synchronized (calendar) {
      calendar.setTime(date);
      // Units are added in array order, which can matter when a month change clamps the day;
      // values must be at least as long as fields.
      for (int i = 0; i < fields.length; i++) {
        addToCalendar(calendar, fields[i], values[i]);
      }
      // The input's type is kept only when every field fits it; an empty fields array keeps a
      // java.sql.Date or java.sql.Time as it was.
      if ( (date instanceof java.sql.Date) && allDateParts(fields))
        return TypeConverter.sqlDateFromMillis(Clock.getMillis(calendar));
      else if ( (date instanceof java.sql.Time) && allTimeParts(fields))
        return new java.sql.Time(Clock.getMillis(calendar));
      else
        return TypeConverter.timestampFromMillis(Clock.getMillis(calendar));
    }
  }

  /**
   * 求两个日期/时间在指定时间类型上的差值
   * @param type int
   * @param date1 Date
   * @param date2 Date
   * @return int
   */
  public static final int diffInUnit(int type, Date date1, Date date2) {
    int ret = 0;
    Calendar calendar = Clock.getCalendar();
    synchronized (calendar) {
      calendar.setTime(date1);
      // Subtracts field values, not elapsed units: with type 2 (MONTH), 2020-01-15 against
      // 2019-12-15 gives 0 - 11 = -11.
      ret = getUnitValue(calendar, type);
      calendar.setTime(date2);
      ret -= getUnitValue(calendar, type);
    }
    return ret;
  }

  /**
   * 取指定月份的最后一天
   * @param date java.sql.Date
   * @return java.sql.Date
   */
  public static final java.sql.Date lastDayOfMonth(java.sql.Date date) {
    java.sql.Date ret;
    final Calendar calendar = Clock.getCalendar();
    synchronized (calendar) {
      calendar.setTime(date);
      // Moving a month ahead, then to day 1 and back one day, lands on the original month's last
      // day: 2024-01-31 goes to 2024-02-29, 2024-02-01, then 2024-01-31.
      calendar.add(Calendar.MONTH, 1);
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      calendar.add(Calendar.DAY_OF_MONTH, -1);
      ret = TypeConverter.sqlDateFromMillis(Clock.getMillis(calendar));
    }
    return ret;
  }

  /**
   * 将yyyyMMdd格式的字符转换为java.sql.Date
   * 原数据长度为8才正确
   * 转换时将0000自动转换为1900
   *
   * @param s String 原字串xbase中长度为8
   * @param flags int 标志
   *
   * @return Date 月份无效时返回null,其它无效值在标志含0x40时返回null
   *
   */
  public static final java.sql.Date parseDate(String s, int flags) {
    // Wrong length gives null when flag 0x40 is set, else Constants.DEFAULT_DATE.
    if (s.length() != 8) {
      return ( (flags & 0x40) != 0) ? null : Constants.DEFAULT_DATE;
    }
    int year, month, day;
    try {
      year = Integer.valueOf(s.substring(0, 4).trim()).intValue();
      // Year 0 and a non-numeric year become 1900; a negative year is raised by one, so -001
      // becomes 0.
      if (year <= 0) {
        year = (year == 0 ? 1900 : year + 1);
      }
    }
    catch (NumberFormatException e) {
      year = 1900;
    }
    try {
      // Pieces are trimmed, so "2005 712" reads as month 7, day 12; a month outside 1 to 12 gives
      // null whatever the flags.
      month = Integer.valueOf(s.substring(4, 6).trim()).intValue();
      if (month <= 0 || month > 12) {
        return null;
      }
      day = Integer.valueOf(s.substring(6, 8).trim()).intValue();
      // Only the range 1 to 31 is checked here, not the length of that month.
      if (day <= 0 || day > 31) {
        return ( (flags & 0x40) != 0) ? null : Constants.DEFAULT_DATE;
      }
    }
    catch (NumberFormatException e) {
      return ( (flags & 0x40) != 0) ? null : Constants.DEFAULT_DATE;
    }
    return Clock.createDate(year, month, day);
  }

  /**
   * 将日期表达式转化为字节数组
   *
   * @param date
   * @return byte[]
   */
  public static final byte[] toDateBytes(Date date) {
    byte[] ret = new byte[8];
    if (date == null) {
      // A null date gives eight ASCII spaces.
      for (int i = 0; i < ret.length; ret[i++] = 0x20);
    }
    else {
      Calendar calendar = Clock.getCalendar();
      synchronized (calendar) {
        calendar.setTime(date);
        int y = calendar.get(Calendar.YEAR);
        // Years below 1000 are raised by 1000 so the number has eight digits: year 45, March 5
        // gives 10450305, and the era byte then makes it 00450305.
        ret = Integer.toString( ((y < 1000 ? y + 1000 : y) * 100 + (calendar.get(Calendar.MONTH) + 1)) * 100 +
                               calendar.get(Calendar.DAY_OF_MONTH)).
            getBytes();
        // 不足四位的年份用首字节标记纪元
        if (y < 1000) {
          ret[0] = (calendar.get(Calendar.ERA) == 1 ? (byte) ('0') : (byte) ('-'));
        }
      }
    }

    return ret;
  }

}
