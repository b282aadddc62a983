/*
 * Wraps GregorianCalendar so every instance works in the "EST" time zone, and converts between it
 * and fixed-width underscore strings, component ints and two display formats. The constructors and
 * valueOf methods set the calendar fields with milliseconds zeroed, and the formatting and getter
 * methods read them back through get. toUnderscoreString writes exactly the layout that the string
 * constructor and valueOf(String) parse, so for four-digit years the two round-trip to the second.
 */
package com.lornenix;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class EST_Date extends java.util.GregorianCalendar
{
	// string input must have the form yyyy_mm_dd_hh_mm_ss
	public EST_Date()
	{
		// The implicit super constructor has already set the current instant, so only the zone
		// changes here and the fields are then read as EST.
		this.setTimeZone( TimeZone.getTimeZone( "EST" ) );
	}

	public EST_Date(int year, int month, int date, int hour, int min, int sec)
	{
		// The zone is set before the fields so that the numbers are taken as EST wall-clock time;
		// month is zero-based, as in Calendar.
		this.setTimeZone( TimeZone.getTimeZone( "EST" ) );
		this.set( year, month, date, hour, min, sec );
		// set(year..sec) leaves MILLISECOND at the value taken from the current time at
		// construction, so it is cleared to make equal inputs give equal instants.
		this.set( this.MILLISECOND, 0 );
	}

	public EST_Date( String underscored )
	{
		this.setTimeZone( TimeZone.getTimeZone( "EST" ) );

		// Only a string with an underscore after its first character is parsed; otherwise the
		// calendar keeps the current time. Fixed offsets are read: "2002_12_14_02_08_32" gives
		// 2002, 12-1=11 (December), 14, 2, 8, 32. A string shorter than 19 characters, or with
		// non-digits in those slots, throws.
		if( underscored.indexOf( "_" ) > 0 )
		{
			this.set(
					Integer.valueOf( underscored.substring( 0, 4 ) ).intValue(),
					Integer.valueOf( underscored.substring( 5, 7 ) ).intValue() - 1,
					Integer.valueOf( underscored.substring( 8, 10 ) ).intValue(),
					Integer.valueOf( underscored.substring( 11, 13 ) ).intValue(),
					Integer.valueOf( underscored.substring( 14, 16 ) ).intValue(),
					Integer.valueOf( underscored.substring( 17, 19 ) ).intValue() );
			this.set( this.MILLISECOND, 0 );
		}
	}

	/**
	 * Changes this calendar's fields in place and keeps its zone, unlike the constructors, which
	 * build a new one.
	 */
	public void valueOf(int year, int month, int date, int hour, int min, int sec)
	{
		this.set( year, month, date, hour, min, sec );
		this.set( this.MILLISECOND, 0 );
	}

	public void valueOf( String underscored )
	{
		// Same parsing as the string constructor; a string that fails the underscore test leaves
		// the current value unchanged.
		if( underscored.indexOf( "_" ) > 0 )
		{
			this.set(
					Integer.valueOf( underscored.substring( 0, 4 ) ).intValue(),
					Integer.valueOf( underscored.substring( 5, 7 ) ).intValue() - 1,
					Integer.valueOf( underscored.substring( 8, 10 ) ).intValue(),
					Integer.valueOf( underscored.substring( 11, 13 ) ).intValue(),
					Integer.valueOf( underscored.substring( 14, 16 ) ).intValue(),
					Integer.valueOf( underscored.substring( 17, 19 ) ).intValue() );
			this.set( this.MILLISECOND, 0 );
		}
	}

	/**
	 * Builds a short form such as "Sat 12/14/02 2:08AM" for the sample date in main: the month is
	 * shifted from zero-based, the year is cut to two digits with a leading zero below 10, and
	 * minutes are zero-padded.
	 */
	public String toFormattedString() throws Exception
	{
		int year = this.get( this.YEAR );
		int month = this.get( this.MONTH );
		int day = this.get( this.DAY_OF_MONTH );

		int hour = this.get( this.HOUR_OF_DAY );
		int min = this.get( this.MINUTE );
		int week_day = this.get( this.DAY_OF_WEEK );

		String string_day = "";
		switch( week_day )
		{
			case SUNDAY: { string_day += "Sun "; } break;
			case MONDAY: { string_day += "Mon "; } break;
			case TUESDAY: { string_day += "Tue "; } break;
			case WEDNESDAY: { string_day += "Wed "; } break;
			case THURSDAY: { string_day += "Thu "; } break;
			case FRIDAY: { string_day += "Fri "; } break;
			case SATURDAY: { string_day += "Sat "; } break;
		}

		String datetime = string_day + (month+1) + "/" + day + "/";

		int yy = year-2000;
		if( yy < 10 )
			datetime += "0";
		datetime += yy + " ";


		String ampm = "AM";
		// Converts to a 12-hour clock: 12 stays 12 and becomes PM, and 13 becomes 1 PM.
		if( hour >= 12 )
		{
			if( hour > 12 )
				hour = hour - 12;
			ampm = "PM";
		}

		datetime += hour + ":";

		if( min < 10 )
			datetime += "0";
		datetime += min + ampm;

		return datetime;
	}

	public void offset_n_days( int n ) throws Exception
	{
		// Moves the date by n days, backwards if n is negative, carrying into month and year, so
		// Dec 31 plus 1 gives Jan 1 of the next year.
		this.add( java.util.Calendar.DATE, n );
	}

	/**
	 * Longer form with month name, full year and seconds, e.g. "Sat Dec 14, 2002  2:08:32 AM";
	 * hours below 10 are padded with a space, not a zero.
	 */
	public String toFormattedString2() throws Exception
	{
		int year = this.get( this.YEAR );
		int month = this.get( this.MONTH );
		int day = this.get( this.DAY_OF_MONTH );

		int hour = this.get( this.HOUR_OF_DAY );
		int min = this.get( this.MINUTE );
		int sec = this.get( this.SECOND );
		int week_day = this.get( this.DAY_OF_WEEK );

		String string_day = "";
		switch( week_day )
		{
			case SUNDAY: { string_day += "Sun "; } break;
			case MONDAY: { string_day += "Mon "; } break;
			case TUESDAY: { string_day += "Tue "; } break;
			case WEDNESDAY: { string_day += "Wed "; } break;
			case THURSDAY: { string_day += "Thu "; } break;
			case FRIDAY: { string_day += "Fri "; } break;
			case SATURDAY: { string_day += "Sat "; } break;
		}

		switch( month )
		{
			case JANUARY: { string_day += "Jan "; } break;
			case FEBRUARY: { string_day += "Feb "; } break;
			case MARCH: { string_day += "Mar "; } break;
			case APRIL: { string_day += "Apr "; } break;
			case MAY: { string_day += "May "; } break;
			case JUNE: { string_day += "Jun "; } break;
			case JULY: { string_day += "Jul "; } break;
			case AUGUST: { string_day += "Aug "; } break;
			case SEPTEMBER: { string_day += "Sep "; } break;
			case OCTOBER: { string_day += "Oct "; } break;
			case NOVEMBER: { string_day += "Nov "; } break;
			case DECEMBER: { string_day += "Dec "; } break;
		}

		String datetime = string_day + day + ", " + year + " ";

		String ampm = "AM";
		if( hour >= 12 )
		{
			if( hour > 12 )
				hour = hour - 12;
			ampm = "PM";
		}

		if( hour < 10 )
			datetime += " ";
		datetime += hour + ":";

		if( min < 10 )
			datetime += "0";
		datetime += min + ":";

		if( sec < 10 )
			datetime += "0";
		datetime += sec + " " + ampm;

		return datetime;
	}

	/**
	 * Writes the yyyy_mm_dd_hh_mm_ss layout, each field after the year zero-padded to two digits,
	 * e.g. "2002_12_14_02_08_32"; the +1 undoes Calendar's zero-based month.
	 */
	public String toUnderscoreString() throws Exception
	{
		int year = this.get( this.YEAR );
		int month = this.get( this.MONTH ) + 1;
		int day = this.get( this.DAY_OF_MONTH );

		int hour = this.get( this.HOUR_OF_DAY );
		int min = this.get( this.MINUTE );
		int sec = this.get( this.SECOND );

		String datetime = year + "_";

		if( month < 10 )
			datetime += "0";
		datetime += month + "_";

		if( day < 10 )
			datetime += "0";
		datetime += day + "_";

		if( hour < 10 )
			datetime += "0";
		datetime += hour + "_";

		if( min < 10 )
			datetime += "0";
		datetime += min + "_";

		if( sec < 10 )
			datetime += "0";
		datetime += sec;

		return datetime;
	}

	// yyyy
	public int getYear() throws Exception
	{
		return this.get( this.YEAR );
	}

	// 0-11
	public int getMonth() throws Exception
	{
		return this.get( this.MONTH );
	}

	// day of the month
	public int getDate() throws Exception
	{
		return this.get( this.DAY_OF_MONTH );
	}

	// 0-23
	public int getHours() throws Exception
	{
		return this.get( this.HOUR_OF_DAY );
	}

	// 0-59
	public int getMinutes() throws Exception
	{
		return this.get( this.MINUTE );
	}

	// 0-59
	public int getSeconds() throws Exception
	{
		return this.get( this.SECOND );
	}

	// Sunday = 1
	// Saturday = 7
	public int getDay() throws Exception
	{
		return this.get( this.DAY_OF_WEEK );
	}

	/**
	 * Prints the sample in both forms, then 2002, 11, 14, 2, 8, 32 and 7, since the date falls on
	 * a Saturday.
	 */
	public static void main(String[] args) throws Exception
	{
		System.out.println( "" );
		System.out.println( "" );
		EST_Date edate = new EST_Date( "2002_12_14_02_08_32" );
		System.out.println( edate.toFormattedString() );

		System.out.println( "" );
		System.out.println( edate.toUnderscoreString() );

		System.out.println( "" );
		System.out.println( edate.getYear() );
		System.out.println( edate.getMonth() );
		System.out.println( edate.getDate() );
		System.out.println( edate.getHours() );
		System.out.println( edate.getMinutes() );
		System.out.println( edate.getSeconds() );
		System.out.println( edate.getDay() );
		System.out.println( "" );

	}
}
