/*
 * Checks that ImageFileFilter accepts a real directory and names ending in seven image extensions,
 * in lower or upper case, and rejects other names.
 */
package com.lanlabex.ghmap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.*;

public class ImageFileFilterTest {

    @Test
    public void acceptsFoldersAndImageExtensionsInEitherCaseOnly() throws Exception {
        ImageFileFilter filter = new ImageFileFilter();
        // The folder exists on disk, so it is a real directory when it is checked; it is deleted
        // right after.
        File dir = Files.createTempDirectory("maps").toFile();
        assertTrue(filter.accept(dir));
        dir.delete();
        for (String extension : new String[] {"tif", "tiff", "gif", "jpeg", "jpg", "bmp", "png"}) {
            assertTrue(extension, filter.accept(new File("map." + extension)));
            assertTrue(extension, filter.accept(new File("map." + extension.toUpperCase())));
        }
        // A bare "png" with no dot, a name with nothing before the dot, and a text extension are
        // all refused.
        assertFalse(filter.accept(new File("png")));
        assertFalse(filter.accept(new File(".png")));
        assertFalse(filter.accept(new File("map.txt")));
    }
}
