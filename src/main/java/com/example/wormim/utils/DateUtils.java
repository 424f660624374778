/*
 * Static helpers between dates and strings: some parse compact "yyyyMMddHHmmss" or "yyyyMMdd"
 * text, others read the string as a millisecond epoch timestamp, and the rest format the current
 * time. Most swallow errors and return "" or null instead of throwing. Each call builds its own
 * SimpleDateFormat in the default time zone.
 */
package com.example.wormim.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({"SimpleDateFormat", "UseValueOf" })
public class DateUtils {
	/**
	 * "yyyyMMddHHmmss" 转换为 "yyyy/M/d  星期X  H:m",以便显示
	 * 
	 * @param strDate
	 * @return
	 */
	public static String str2YMDHM(String strDate) {
		// Stays "" when parsing fails, so callers get an empty string rather than an exception.
		String s = "";
		try {

			StringBuilder sb = new StringBuilder();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date mDate = sdf.parse(strDate);

			// The deprecated getters give years since 1900 and a zero-based month, hence the +1900
			// and +1; minutes are not padded, so five past nine shows as "9:5".
			sb.append(new StringBuilder(String.valueOf(mDate.getYear() + 1900))
					.append("/").append(mDate.getMonth() + 1).append("/")
					.append(mDate.getDate()).toString()).append("  ").append(getWeekOfDate(mDate)).append("  "+ mDate.getHours()+ ":" + mDate.getMinutes());

			s = sb.toString();


		} catch (Exception e) {

		}

		return s;

	}
	/**
	 * "yyyyMMdd" 解析为 Date
	 * 
	 * @param strDate
	 * @return
	 */
	public static Date getMonth(String strDate) {
		// Stays null on a parse failure or null input.
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			
			date= sdf.parse(strDate);
			

		} catch (Exception e) {

		}

		return date;

	}
	
	/**
	 * "yyyyMMddHHmmss" 转换为 "yyyy年M月",以便显示
	 * 
	 * @param strDate
	 * @return
	 */
	public static String getYMonth(String strDate) {
		

		StringBuilder sb = new StringBuilder();
		// Null, not "", when parsing fails, unlike str2YMDHM.
		String s = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date mDate = sdf.parse(strDate);
			
			s=sb.append(new StringBuilder(String.valueOf(mDate.getYear() + 1900))
					.append("年").append(mDate.getMonth() + 1).append("月").toString()).toString();
			
		} catch (Exception e) {

		}

		return s;

	}
	
	/**
	 * 获取一个时间是星期几
	 * @param dt
	 * @return
	 */ 
	public static String getWeekOfDate(Date dt) { 
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" }; 
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(dt); 
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekDays
		// from 0.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1; 
		if (w < 0) 
		w = 0; 
		return weekDays[w]; 
	}
	
	/**
	 * 毫秒时间戳转换为 "MM-dd HH:mm:ss"
	 * 
	 * @param strDate
	 * @return
	 */
	public static String str2MDHMS(String strDate) {
		String s = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
			// Long.parseLong throws on non-numeric text, which the catch turns into "".
			s = sdf.format(new Date(Long.parseLong(strDate)));
		} catch (Exception e) {
		}
		return s;
	}
	
	/**
	 * 毫秒时间戳转换为 Date
	 * 
	 * @param strDate
	 * @return
	 */
	public static Date str2YMDHMS(String strDate) {
		
		Date date = null;
		try {
			 // Null when strDate is not a decimal long.
			 date = new Date(Long.parseLong(strDate));
		} catch (Exception e) {
		}
		return date;
	}

	// Formats a millisecond timestamp as month and day with Chinese unit characters; "" on bad
	// input.
	public static String str2MD(String strDate) {
		String s = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			s = sdf.format(new Date(Long.parseLong(strDate)));
		} catch (Exception e) {
		}
		return s;
	}

	public static String str2YMD(String strDate) {
		String s = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			s = sdf.format(new Date(Long.parseLong(strDate)));
		} catch (Exception e) {
		}
		return s;
	}

	public static String str2Y_M_D(String strDate) {
		String s = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
			s = sdf.format(new Date(Long.parseLong(strDate)));
		} catch (Exception e) {
		}
		return s;
	}

	// Two-digit zero-padded month only, such as "03".
	public static String str2M(String strDate) {
		String s = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM");
			s = sdf.format(new Date(Long.parseLong(strDate)));
		} catch (Exception e) {
		}
		return s;
	}
	
	/**
	 * 两个毫秒时间戳相差的秒数 (data - currentdate)
	 * 
	 * @param data
	 * @param currentdate
	 * @return
	 */
	public static int getTimeInterval(String data, String currentdate) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int interval = 0;
		try {
			// Each timestamp is formatted to whole seconds and parsed back, so milliseconds drop
			// before subtracting: "5000" and "1999" give 4, not 3. A NumberFormatException from
			// new Long is not a ParseException and propagates to the caller.
			Long data_time = new Long(data);

			String data_string = dateFormat.format(data_time);

			Long currentdate_time = new Long(currentdate);

			String currentdate_string = dateFormat.format(currentdate_time);

			Date beginTime = dateFormat.parse(data_string);

			Date currentTime = dateFormat.parse(currentdate_string);

			interval = (int) ((beginTime.getTime() - currentTime.getTime()) / 1000);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return interval;
	}

	public static String getInterval(int time) {

		String txt;

		// Splits non-negative seconds into unpadded day|hour|minute|second, so 90061 gives
		// "1|1|1|1"; any negative input yields "00|00|00|00".
		if (time >= 0) {
			long day = time / (24 * 3600);
			long hour = time % (24 * 3600) / 3600;
			long minute = time % 3600 / 60;
			long second = time % 60;
			txt = new StringBuilder(String.valueOf(day)).append("|")
					.append(hour).append("|").append(minute).append("|")
					.append(second).toString();
		} else {
			txt = "00|00|00|00";
		}

		return txt;
	}
	
	/**
	 * 获取当前时间
	 * @return
	 */
	public static String getCurrentDate() {
	 
	      // 格式化日期
	      SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	 
	      // 获取当前时间
	      return df.format(new Date());
	}
	
	// Like getCurrentDate but only to the minute.
	public static String getCurrentDates() {
		 
	      // 格式化日期
	      SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
	 
	      // 获取当前时间
	      return df.format(new Date());
	}
	/**
	 * 获取当前时间
	 * @return
	 */
	public static String getCurrentDateByYear() {
	 
	      // 格式化日期
	      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	 
	      // 获取当前时间
	      return df.format(new Date());
	}

	public static int getCurrentMonth() {
		Calendar cal=Calendar.getInstance();//使用日历类
        // Calendar.MONTH is zero-based, so the +1 gives 1 to 12.
        int month=cal.get(Calendar.MONTH)+ 1;//得到月
		return month;
	}
	
	public static int getCurrentYear() {
		Calendar cal=Calendar.getInstance();//使用日历类
        
        int year=cal.get(Calendar.YEAR);//得到年
		return year;
	}

}
