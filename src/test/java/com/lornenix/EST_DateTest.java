/*
 * Checks that EST_Date reads an underscore-separated timestamp, builds the same instant from
 * numeric fields, renders it in three text formats, shifts by whole days and reparses in place
 * through valueOf. Each test makes its own instance, so no state passes between them, and the last
 * one captures what main prints.
 */
package com.lornenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EST_DateTest
{
	@Test
	void parsesAndFormatsInEst() throws Exception
	{
		EST_Date date = new EST_Date( "2002_12_14_02_08_32" );
		// The fixed millisecond count pins the time zone the fields are read in, not just the
		// field values.
		assertEquals( 1039849712000L, date.getTimeInMillis() );
		// The numeric constructor takes the month zero-based, so 11 here names the same month as
		// the 12 in the string.
		assertEquals( date, new EST_Date( 2002, 11, 14, 2, 8, 32 ) );
		assertEquals( "Sat 12/14/02 2:08AM", date.toFormattedString() );
		assertEquals( "Sat Dec 14, 2002  2:08:32 AM", date.toFormattedString2() );
		assertEquals( "2002_12_14_02_08_32", date.toUnderscoreString() );

		EST_Date again = new EST_Date( 2000, 0, 1, 0, 0, 0 );
		// Reparsing an existing instance must overwrite every field, so the starting values given
		// on the line above must leave no trace.
		again.valueOf( date.toUnderscoreString() );
		assertEquals( date.toFormattedString2(), again.toFormattedString2() );
		assertEquals( date.getTimeInMillis(), again.getTimeInMillis() );
	}

	@Test
	void showsAfternoonAndNoonAsPm() throws Exception
	{
		EST_Date date = new EST_Date( "2002_12_14_13_05_09" );
		assertEquals( "Sat 12/14/02 1:05PM", date.toFormattedString() );
		assertEquals( "Sat Dec 14, 2002  1:05:09 PM", date.toFormattedString2() );
		// Hour 12 must print as 12 with PM, not as 0 or with AM.
		date.valueOf( 2002, 11, 14, 12, 0, 0 );
		assertEquals( "Sat 12/14/02 12:00PM", date.toFormattedString() );
	}

	@Test
	void movesAcrossYearEndAndBack() throws Exception
	{
		EST_Date date = new EST_Date( "2002_12_31_23_00_00" );
		// One day forward from the last evening of the year must roll both month and year, keeping
		// the time of day.
		date.offset_n_days( 1 );
		assertEquals( "2003_01_01_23_00_00", date.toUnderscoreString() );
		// Going back 32 days from the first of January passes through all 31 days of December and
		// lands on the last day of November.
		date.offset_n_days( -32 );
		assertEquals( "2002_11_30_23_00_00", date.toUnderscoreString() );
	}

	@Test
	void keepsCurrentTimeWithoutUnderscore() throws Exception
	{
		EST_Date date = new EST_Date( "now" );
		// A string this short, starting with an underscore, must leave the current time set by
		// "now" in place; the 5 second window allows for the run time.
		date.valueOf( "_2002" );
		assertTrue( Math.abs( date.getTimeInMillis() - System.currentTimeMillis() ) < 5000 );
	}

	@Test
	void mainPrintsTheDemo() throws Exception
	{
		String printed = MainOutput.of( () -> EST_Date.main( new String[0] ) );
		assertTrue( printed.contains( "Sat 12/14/02 2:08AM" ) );
		assertTrue( printed.contains( "2002_12_14_02_08_32" ) );
	}
}
