/*
 * Tests FileUtil's path resolution, existence, capacity, directory search and naming in a
 * temporary folder, under Robolectric so ShadowStatFs can fake free space.
 */
package com.fendetra.android.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void toRealPathPrefersExactName() throws Exception {
		File parent = folder.getRoot();
		File upper = folder.newFolder("DATA");
		// With only DATA present, the lowercase name still resolves to it, so the match ignores
		// case.
		assertEquals(upper, FileUtil.toRealPath(parent, "data"));
		folder.newFolder("dAta");
		File exact = folder.newFolder("data");
		folder.newFolder("Data");
		// Once a folder with the exact name sits among case variants, that one is chosen over dAta
		// and Data.
		assertEquals(exact, FileUtil.toRealPath(parent, "data"));
		// An unmatched name is returned as a plain child of the parent, not null.
		assertEquals(new File(parent, "none"), FileUtil.toRealPath(parent, "none"));
		File file = folder.newFile("cert.der");
		// Further segments are appended under the resolved file even when it is a regular file.
		assertEquals(new File(file, "x"), FileUtil.toRealPath(parent, "cert.der", "x"));
		assertEquals(new File(parent.getAbsolutePath(), "a/b"), FileUtil.makePath(parent.getPath(), "a", "b"));
	}

	@Test
	public void existenceAndAvailability() {
		String path = folder.getRoot().getPath();
		assertTrue(FileUtil.isExist(path));
		assertTrue(FileUtil.isAvailable(path));
		assertFalse(FileUtil.isExist(path + "/none"));
		assertFalse(FileUtil.isAvailable(path + "/none"));
	}

	@Test
	public void capacityFromStatFs() {
		String path = folder.getRoot().getPath();
		ShadowStatFs.registerStats(path, 100, 10, 10);
		// Ten free blocks of the 4096 bytes assumed give 40960 bytes; 40959 passes but 40960
		// fails, so free space must exceed the request.
		assertTrue(FileUtil.isEnoughCapacity(path, 10 * 4096 - 1));
		assertFalse(FileUtil.isEnoughCapacity(path, 10 * 4096));
	}

	@Test
	public void searchesChildrenAndSiblings() throws Exception {
		File dir = folder.newFolder("NPKI");
		File child = new File(dir, "cert.der");
		assertTrue(child.createNewFile());
		String root = folder.getRoot().getPath();
		assertTrue(FileUtil.hasSubDirFile(root, "npki"));
		assertEquals(dir, FileUtil.findDirFile(root, "npki"));
		assertFalse(FileUtil.hasSubDirFile(root, "none"));
		assertNull(FileUtil.findDirFile(root, "none"));
		assertFalse(FileUtil.hasSubDirFile(child.getPath(), "x"));
		assertNull(FileUtil.findDirFile(child.getPath(), "x"));
		assertArrayEquals(new File[] {child}, FileUtil.siblingFiles(dir.getPath()));
		// For a directory the listing is its contents; for a file it is the files beside it,
		// itself included; an empty path gives null.
		assertArrayEquals(new File[] {child}, FileUtil.siblingFiles(child.getPath()));
		assertNull(FileUtil.siblingFiles(""));
	}

	@Test
	public void makesAndReplacesNames() {
		assertEquals("a.txt", FileUtil.makeName("a", "txt"));
		assertEquals("a.3.txt", FileUtil.makeName("a", 3, "txt"));
		assertNull(FileUtil.makeName("a", -1, "txt"));
		File origin = new File(folder.getRoot(), "a.txt");
		assertEquals(new File(folder.getRoot(), "b.der").getAbsolutePath(), FileUtil.replaceFilename(origin, "b.der"));
	}
}
