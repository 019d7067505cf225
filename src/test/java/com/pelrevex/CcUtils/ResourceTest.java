package com.pelrevex.CcUtils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrevex.engine.ShadowCcUtils;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Checks how resources reach the engine. openResource passes the bytes to getFileData, either
 * whole or in pieces, then a null to end. openResourceDesc passes a file descriptor with the start
 * and length of the bytes. Assets are stored under the name plus ".gif" and are found by the plain
 * name.
 */
public class ResourceTest extends GameTest {
	/**
	 * Reads the whole asset in one read sized by available(), and the assertion checks that the
	 * read filled the array.
	 */
	private byte[] asset(String name) throws IOException {
		InputStream in = main.getAssets().open(name);
		byte[] data = new byte[in.available()];
		assertEquals(data.length, in.read(data));
		in.close();
		return data;
	}

	@Test
	public void anAssetReachesTheEngineWholeThenANull() throws IOException {
		// Asked for without the suffix, the asset is found as font.fng.gif and sent in one call,
		// then the null.
		CcUtils.openResource("font.fng"); // stored as font.fng.gif
		byte[] expected = asset("font.fng.gif");
		assertEquals(asList("getFileData(" + expected.length + ")", "getFileData(null)"), calls);
		assertArrayEquals(expected, ShadowCcUtils.fileData.toByteArray());
	}

	@Test
	public void aFileOnDiskReachesTheEngineInPiecesInOrder() throws IOException {
		// 300000 bytes in the repeating pattern i % 251, so pieces delivered out of order would
		// fail the comparison.
		byte[] data = new byte[300000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i % 251);
		File file = new File(main.getFilesDir(), "level.bin");
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		CcUtils.openResource(file.getAbsolutePath());
		// 131072 + 131072 = 262144, leaving 300000 - 262144 = 37856 for the last piece, then the
		// null.
		assertEquals(asList("getFileData(131072)", "getFileData(131072)", "getFileData(37856)", "getFileData(null)"), calls);
		assertArrayEquals(data, ShadowCcUtils.fileData.toByteArray());
	}

	@Test
	public void aMissingResourceGivesTheNullAloneAndAMissingTtfFallsBackToItsGif() throws IOException {
		// A missing asset and a missing absolute path each give only the null call.
		CcUtils.openResource("missing.png");
		CcUtils.openResource("/no/such/file");
		assertEquals(asList("getFileData(null)", "getFileData(null)"), calls);
		// With no face.ttf stored, the data comes from face.ttf.gif.
		CcUtils.openResource("face.ttf");
		assertArrayEquals(asset("face.ttf.gif"), ShadowCcUtils.fileData.toByteArray());
	}

	@Test
	public void aDescriptorReachesTheEngineWithItsOffsetAndLength() throws IOException {
		// The descriptor is an open file in which the asset's bytes start at descriptorStart, so
		// skipping that far and reading descriptorLength bytes gives exactly the asset.
		CcUtils.openResourceDesc("font.fng");
		byte[] expected = asset("font.fng.gif");
		assertEquals(expected.length, ShadowCcUtils.descriptorLength);
		FileInputStream in = new FileInputStream(ShadowCcUtils.descriptor);
		in.skip(ShadowCcUtils.descriptorStart);
		byte[] read = new byte[expected.length];
		assertEquals(read.length, in.read(read));
		assertArrayEquals(expected, read);

		CcUtils.openResourceDesc("missing.png");
		// The missing resource is the second call, made with a null descriptor and a start and
		// length of 0.
		assertEquals("getFileDescriptor(null, 0, 0)", calls.get(1));
		assertNull(ShadowCcUtils.descriptor);
	}

	@Test
	public void resourceFileExistsAnswersBothWays() {
		// Both names exist only with the ".gif" suffix, and resourceFileExists still answers true
		// for them.
		assertTrue(CcUtils.resourceFileExists("font.fng"));
		assertTrue(CcUtils.resourceFileExists("face.ttf"));
		assertFalse(CcUtils.resourceFileExists("missing.png"));
	}
}
