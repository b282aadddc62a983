/*
 * Generates random strings of letters and digits. init must run before setSeed or
 * getRandomUsername, because it creates the Random and fills the 256-entry table they read.
 */
package com.lornenix;

import java.util.Random;

public class RandomUsername
{
	public Random myrandom = null;
	public char[] alphanumeric;

	public void RandomUsername()
	{
	}

	public void setSeed(long seed)
	{
		myrandom.setSeed( seed );
	}

	public void init()
	{
		myrandom = new Random();
		alphanumeric = new char[256];
		
		int count = 0;
		// Four passes of 62 characters fill 248 slots, and the 8 letters added after bring the
		// count to 256.
		for(int i=0; i<4; i++)
		{
			for(char c='a'; c <= 'z'; c++)
				alphanumeric[count++] = c;
			for(char c='A'; c <= 'Z'; c++)
				alphanumeric[count++] = c;
			for(char c='0'; c <= '9'; c++)
				alphanumeric[count++] = c;
		}
		// fill the remaining 8 slots up to 256
		for(char c='a'; c <= 'h'; c++)
			alphanumeric[count++] = c;
	}

	public char[] getarray()
	{
		return alphanumeric;
	}
	
	public String getRandomUsername(int len)
	{
		String username = "";
		for( int i=0; i<len; i++ )
		{
			// nextDouble() * 255, rounded, gives an index from 0 to 255, always within the table.
			int index_num = (int)Math.round( myrandom.nextDouble() * 255 );
			username += String.valueOf( alphanumeric[index_num] );
		}

		return username;
	}

	public static void main(String[] args)
	{
		RandomUsername rnd = new RandomUsername();
		rnd.init();

		System.out.println( rnd.getRandomUsername( 30 ) );
	}
}
