package com.lornenix;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

// Runs a class's main and gives back what it printed.
class MainOutput
{
	interface Main
	{
		void run() throws Exception;
	}

	static String of( Main main ) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut( new PrintStream( printed, true ) );
		try
		{
			main.run();
		}
		finally
		{
			System.setOut( out );
		}
		return printed.toString();
	}
}
