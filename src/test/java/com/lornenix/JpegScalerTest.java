package com.lornenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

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
		new JpegScaler().scale_jpeg( src.getPath(), 120, 120, 80, dst.getPath() );

		byte[] bytes = Files.readAllBytes( dst.toPath() );
		assertEquals( (byte) 0xFF, bytes[0] );
		assertEquals( (byte) 0xD8, bytes[1] );
		BufferedImage scaled = ImageIO.read( dst );
		assertEquals( 120, scaled.getWidth() );
		assertEquals( 60, scaled.getHeight() );
	}

	@Test
	void missingSourceWritesNothing( @TempDir Path dir ) throws Exception
	{
		File dst = dir.resolve( "out.jpg" ).toFile();
		new JpegScaler().scale_jpeg( dir.resolve( "none.jpg" ).toString(), 120, 120, 80, dst.getPath() );
		assertFalse( dst.exists() );
	}
}
