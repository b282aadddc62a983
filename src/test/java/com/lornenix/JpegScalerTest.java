/*
 * Checks JpegScaler.scale_jpeg, which turns a source image into a JPEG fitted inside a width and
 * height box at a given quality, writes it to a file or to standard output, and needs its helper
 * executable in place. Each test makes its own images in a temporary directory, and the last one
 * moves the executable aside and back.
 */
package com.lornenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JpegScalerTest
{
	@Test
	void scalesToFitAsJpeg( @TempDir Path dir ) throws Exception
	{
		File src = dir.resolve( "in.jpg" ).toFile();
		ImageIO.write( new BufferedImage( 400, 200, BufferedImage.TYPE_INT_RGB ), "jpg", src );
		File dst = dir.resolve( "out.jpg" ).toFile();
		// A 400 by 200 source in a 120 by 120 box is limited by width: the factor 120/400 = 0.3
		// gives 120 by 60, keeping the aspect ratio.
		new JpegScaler().scale_jpeg( src.getPath(), 120, 120, 80, dst.getPath() );

		byte[] bytes = Files.readAllBytes( dst.toPath() );
		// The output must begin with the JPEG start-of-image marker, whatever the destination file
		// name says.
		assertEquals( (byte) 0xFF, bytes[0] );
		assertEquals( (byte) 0xD8, bytes[1] );
		BufferedImage scaled = ImageIO.read( dst );
		assertEquals( 120, scaled.getWidth() );
		assertEquals( 60, scaled.getHeight() );
	}

	// dst "-" has the scaler write the JPEG to its standard output, far more than a pipe holds
	@Test
	void finishesWhenTheProgramWritesToStandardOutput( @TempDir Path dir ) throws Exception
	{
		BufferedImage noise = new BufferedImage( 400, 400, BufferedImage.TYPE_INT_RGB );
		// A fixed seed keeps the noise, and so the output size, the same on every run; random
		// pixels barely compress, even as JPEG.
		Random random = new Random( 1 );
		for( int x = 0; x < 400; x++ )
			for( int y = 0; y < 400; y++ )
				noise.setRGB( x, y, random.nextInt() );
		File src = dir.resolve( "noise.png" ).toFile();
		ImageIO.write( noise, "png", src );
		// The call has to finish in time even though its output is far larger than a pipe buffer,
		// so the scaler must keep reading that output while it waits.
		assertTimeoutPreemptively( Duration.ofSeconds( 30 ),
				() -> new JpegScaler().scale_jpeg( src.getPath(), 400, 400, 100, "-" ) );
	}

	@Test
	void missingSourceWritesNothingAndMissingProgramThrows( @TempDir Path dir ) throws Exception
	{
		File dst = dir.resolve( "out.jpg" ).toFile();
		// A missing source neither throws nor creates the destination file.
		new JpegScaler().scale_jpeg( dir.resolve( "none.jpg" ).toString(), 120, 120, 80, dst.getPath() );
		assertFalse( dst.exists() );

		Path program = Paths.get( "/home/siteuser/www/MyScripts/JpegScaler/JpegScaler" );
		Path aside = program.resolveSibling( "JpegScaler.aside" );
		Files.move( program, aside );
		try
		{
			// With the executable moved away, the call must fail with an IOException; the finally
			// block puts it back even when the assertion fails.
			assertThrows( IOException.class, () -> new JpegScaler().scale_jpeg( "in.jpg", 120, 120, 80, dst.getPath() ) );
		}
		finally
		{
			Files.move( aside, program );
		}
	}
}
