/*
 * Scales a JPEG by running an external program with source path, width, height, quality and
 * destination path as arguments. The command is echoed, the program's error output is relayed to
 * standard output, and its exit code is printed; failures are printed and rethrown.
 */
package com.lornenix;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class JpegScaler
{
	public void JpegScaler()
	{
	}

	public void scale_jpeg(String src, int img_width, int img_height, int img_quality, String dst) throws Exception
	{
		try
		{
			String options = "";
			options += " " + src;
			options += " " + img_width;
			options += " " + img_height;
			options += " " + img_quality;
			options += " " + dst;

			String program = "/home/siteuser/www/MyScripts/JpegScaler/JpegScaler";
			String command = program + options;
			System.out.println( command );
			// Arguments go in as an array rather than the joined string, so a path containing
			// spaces stays one argument.
			String[] cmdarray = {
					program,
					src,
					String.valueOf( img_width ),
					String.valueOf( img_height ),
					String.valueOf( img_quality ),
					dst };
			// The child's stdout is discarded, so it can't fill a pipe that nobody reads.
			Process proc = new ProcessBuilder( cmdarray ).redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();

			BufferedReader read =new BufferedReader( new InputStreamReader( proc.getErrorStream() ) );
			String line="";
			// Reading stderr to its end before waitFor keeps the child from blocking on a full
			// error pipe.
			while( (line=read.readLine()) != null )
			{
				System.out.println( line );
			}
			read.close();

			int exitValue = proc.waitFor();
			System.out.println( "Process exitValue: " + exitValue );

		}
		catch( Exception e )
		{
			e.printStackTrace();
			System.out.println( e.getMessage() );
			throw e;
		}
	}

	public static void main(String[] args) throws Exception
	{
		JpegScaler js = new JpegScaler();
		js.scale_jpeg( "input.jpg", 120, 120, 100, "output.jpg" );
	}
}
