/*
 * Checks that RandomUsername, once init has run, gives strings of the requested length made only
 * of letters and digits, that a fixed seed makes the output repeatable, and that main prints one
 * 30-character name.
 */
package com.lornenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RandomUsernameTest
{
	@Test
	void givesLettersAndDigits()
	{
		RandomUsername rnd = new RandomUsername();
		rnd.init();
		// A length of 200 gives enough characters that a symbol outside letters and digits would
		// very likely show up.
		assertTrue( rnd.getRandomUsername( 200 ).matches( "[a-zA-Z0-9]{200}" ) );
	}

	@Test
	void sameSeedGivesSameName()
	{
		RandomUsername one = new RandomUsername();
		one.init();
		// The seed is set after init on both instances, so two generators seeded alike give the
		// same 30 characters.
		one.setSeed( 42 );
		RandomUsername two = new RandomUsername();
		two.init();
		two.setSeed( 42 );
		assertEquals( one.getRandomUsername( 30 ), two.getRandomUsername( 30 ) );
	}

	@Test
	void mainPrintsThirtyCharacters() throws Exception
	{
		String printed = MainOutput.of( () -> RandomUsername.main( new String[0] ) );
		assertTrue( printed.trim().matches( "[a-zA-Z0-9]{30}" ) );
	}
}
