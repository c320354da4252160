/*
 * Static helpers that format the current time and convert date strings between SimpleDateFormat
 * patterns. Each call builds its own formatter, so no formatter state is shared between calls. A
 * parse failure is printed and becomes a null result rather than being thrown; getLongTime and
 * getStringDate are the exception, since a bad number there makes Long.valueOf throw.
 */
package com.mc.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

public class DateUtil
{

	/**
	 * Pattern suited to getCurrentDate, giving for example "14:05:09".
	 */
	public static final String dateFormatHMS = "HH:mm:ss";

	public static String getCurrentDate(String dateFormat)
	{
		// Stays null if the pattern is rejected, because that exception is caught below.
		String curDateTime = null;
		try
		{
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
					dateFormat);
			Calendar c = new GregorianCalendar();
			curDateTime = mSimpleDateFormat.format(c.getTime());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return curDateTime;
	}

	/**
	 * Normalises a yyyy-MM-dd string, e.g. "2020-1-5" becomes "2020-01-05"; returns null if parsing
	 * fails.
	 */
	public static String getDate(String str)
	{
		SimpleDateFormat sFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try
		{
			date = sFormatter.parse(str);
			Log.e("devtag", "--date-->"+date);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
	
		String time = date == null ? null : sFormatter.format(date);
		return time;
	}
	/**
	 * Same parse as getDate, but it returns the Date itself, or null on failure.
	 */
	public static Date getStrToDate(String str)
	{
		SimpleDateFormat sFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try
		{
			date = sFormatter.parse(str);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Reads a "yyyy/MM/dd hh:mm:ss" string and keeps only the date, e.g. "2021/03/07 10:15:00"
	 * gives "2021-03-07".
	 */
	public static String getDateToString(String str)
	{
		SimpleDateFormat sFormatter = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
		Date date = null;
		try
		{
			date = sFormatter.parse(str);
			Log.e("devtag", "--date-->"+date);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		SimpleDateFormat pFormatter = new SimpleDateFormat("yyyy-MM-dd");

		String time = date == null ? null : pFormatter.format(date);
		return time; 
	}
	
	/**
	 * Like getDateToString, but the caller supplies the input pattern; the output is always
	 * yyyy-MM-dd.
	 */
	public static String getDateToString2(String str,String formatstr)
	{
		SimpleDateFormat sFormatter = new SimpleDateFormat(formatstr);
		Date date = null;
		try
		{
			date = sFormatter.parse(str);
			Log.e("devtag", "--date-->"+date);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		SimpleDateFormat pFormatter = new SimpleDateFormat("yyyy-MM-dd");

		String time = date == null ? null : pFormatter.format(date);
		return time;
	}
	
	/**
	 * Converts between any two patterns; returns null if str does not parse.
	 */
	public static String getDateToString(String str,String formatfrom,String formatto)
	{
		SimpleDateFormat sFormatter = new SimpleDateFormat(formatfrom);
		Date date = null;
		try
		{
			date = sFormatter.parse(str);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		SimpleDateFormat pFormatter = new SimpleDateFormat(formatto);

		String time = date == null ? null : pFormatter.format(date);
		return time;
	}

	
	
	/**
	 * Extracts a millisecond count with getLongTime and formats it with style;
	 * SimpleDateFormat.format accepts the Long as epoch milliseconds.
	 */
	public static String getStringDate(String date,String style) { 
        long time = getLongTime(date); 
        SimpleDateFormat formatter = new SimpleDateFormat(style); 
        String dateString = formatter.format(time); 
        return dateString; 
    } 
	
	

	public static Long getLongTime(String str)
	{
		// Removes every character except digits, '-' and '|', e.g. "Date(1500000000000)" leaves
		// "1500000000000".
		String regEx = "[^0-9|-]";
		Pattern p = Pattern.compile(regEx);
		String time = p.matcher(str).replaceAll("").trim();
		// If nothing remains, or a leftover '-' or '|' breaks the number, Long.valueOf throws
		// NumberFormatException.
		return Long.valueOf(time);
	}
}
