package com.velnevex.emoticondiyandroid;

import java.io.File;

/** Job 10: my gallery. */
public class GalleryTest {

	static void clear(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files) {
				clear(f);
				f.delete();
			}
	}
}
