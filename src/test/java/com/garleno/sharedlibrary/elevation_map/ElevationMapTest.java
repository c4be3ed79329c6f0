/*
 * Writes small elevation tiles as zip archives into the external ElevationMaps folder and checks
 * what ElevationMapManager.getElevationMap builds from them. In these tests the four arguments
 * give a region's north, west, south and east edges. Each test writes only the tiles it needs. The
 * checks cover nearest-sample lookup, regions spanning several tiles or the 180th meridian, and
 * archives that are skipped. Heights are encoded from row and column so that each sample can be
 * identified.
 */
package com.garleno.sharedlibrary.elevation_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ElevationMapTest {
    /**
     * A tile archive of rows x rows samples, the height at each being base + row * 100 + column.
     * Its header gives the corner in decimal degrees.
     */
    private static void writeTile(String name, int west, int north, int rows, int rowsWritten, boolean withHeader) throws Exception {
        // mkdirs makes sure the folder exists, so the first archive can be written into it.
        File directory = new File(Environment.getExternalStorageDirectory(), "ElevationMaps");
        directory.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(directory, name + "_bil.zip")))) {
            if (withHeader) {
                zip.putNextEntry(new ZipEntry(name + ".hdr"));
                // The header declares a square grid of one band, with its upper-left corner at
                // (west, north). The tile names carry the latitude one degree below that northern
                // edge.
                zip.write(("NROWS " + rows + "\nNCOLS " + rows + "\nNBANDS 1\nULXMAP " + (double) west + "\nULYMAP " + (double) north + "\nNODATA -32768\n").getBytes("UTF-8"));
            }
            zip.putNextEntry(new ZipEntry(name + ".bil"));
            // Each sample takes two bytes. When rowsWritten is smaller than rows, the data block
            // is shorter than the header promises.
            ByteBuffer samples = ByteBuffer.allocate(rowsWritten * rows * 2);
            for (int row = 0; row < rowsWritten; row++) {
                for (int column = 0; column < rows; column++) {
                    // The base is 1000 for non-negative west edges and -1000 for negative ones, so
                    // two tiles meeting at the meridian can be told apart. For example, row 1,
                    // column 1 of an eastern tile reads 1101.
                    samples.putShort((short) ((west < 0 ? -1000 : 1000) + row * 100 + column));
                }
            }
            zip.write(samples.array());
        }
    }

    @Test
    public void heightsComeFromTheNearestSampleOfTheCoveringTile() throws Exception {
        // No archive has been written yet, so nothing covers the region and the result is null.
        assertNull(ElevationMapManager.getElevationMap(10.9, 20.1, 10.1, 20.9));
        writeTile("n10_e20", 20, 11, 3, 3, true);
        ElevationMap map = ElevationMapManager.getElevationMap(10.9, 20.1, 10.1, 20.9);
        // (11, 20) is the upper-left corner, which is row 0, column 0, so the height is 1000. The
        // point (10.45, 20.55) lies nearest the middle sample at row 1, column 1, giving 1101. The
        // point (10.1, 20.9) snaps to the last sample at row 2, column 2, giving 1202.
        assertEquals(1000, map.getHeight(11, 20), 0);
        assertEquals(1101, map.getHeight(10.45, 20.55), 0);
        assertEquals(1202, map.getHeight(10.1, 20.9), 0);
        // A point outside every loaded tile reads 0.
        assertEquals(0.0, map.getHeight(12, 25), 0);
    }

    @Test
    public void aRegionOverSeveralDegreesReadsTheTilesBetweenItsBounds() throws Exception {
        writeTile("n10_e20", 20, 11, 3, 3, true);
        writeTile("n11_e20", 20, 12, 3, 3, true);
        writeTile("n12_e20", 20, 13, 3, 3, true);
        // The region from latitude 10.5 to 12.5 touches the three tiles n10, n11 and n12. The
        // point (11.5, 20.5) lies in the middle of n11 and reads 1101.
        ElevationMap map = ElevationMapManager.getElevationMap(12.5, 20.5, 10.5, 20.9);
        assertEquals(3, map.elevationMaps.size());
        assertEquals(1101, map.getHeight(11.5, 20.5), 0);
    }

    @Test
    public void aRegionAcrossThe180thMeridianReadsBothTiles() throws Exception {
        writeTile("s17_e179", 179, -16, 11, 11, true);
        writeTile("s17_w180", -180, -16, 11, 11, true);
        ElevationMap map = ElevationMapManager.getElevationMap(-16.4, 179.9, -16.6, -179.9);
        assertEquals(2, map.elevationMaps.size());
        // With 11 samples across a degree, the spacing is 0.1 degree. Latitude -16.5 is row 5.
        // Longitude 180 is the last column, 10, of the eastern tile. Longitude -179.9 is column 1
        // of the western tile, whose base is -1000.
        assertEquals(1000 + 500 + 10, map.getHeight(-16.5, 180), 0);
        assertEquals(-1000 + 500 + 1, map.getHeight(-16.5, -179.9), 0);
    }

    @Test
    public void archivesWithoutAHeaderOrWithTooFewRowsAreSkipped() throws Exception {
        writeTile("n10_e20", 20, 11, 3, 3, false);
        writeTile("n10_e21", 21, 11, 3, 2, true);
        // One archive lacks a header and the other holds only 2 of its 3 rows. Both are ignored,
        // so no tile is loaded and heights fall back to 0.
        ElevationMap map = ElevationMapManager.getElevationMap(10.9, 20.1, 10.1, 21.9);
        assertEquals(0, map.elevationMaps.size());
        assertEquals(0.0, map.getHeight(10.5, 20.5), 0);
    }
}
