/*
 * Builds an ElevationMap for a latitude/longitude box from zipped BIL elevation tiles kept in a
 * directory on external storage. getElevationMap lists that directory, reads each tile's
 * south-west corner from its file name, keeps tiles that overlap the box and, when the box crosses
 * the 180th meridian, clips the box to the tile's side of it. Each kept tile goes to
 * getPartialElevationMapFromBilZip, which unzips it, reads grid size and corner from the .hdr
 * file, then copies only the needed rows and columns of the .bil samples into a
 * RectangularElevationMap. Tiles that fail to load are left out.
 */
package com.garleno.sharedlibrary.elevation_map;

import android.os.Environment;
import android.util.Log;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ElevationMapManager {
    private static final String tag = "ElevationMapManager";

    /**
     * Extracts every entry of zipfile under wantedDirectory, creating directories as needed and
     * overwriting files that already exist; both streams are closed even when an entry fails.
     */
    public static void unzip(File zipfile, File wantedDirectory) throws IOException {
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            // The trailing separator stops a sibling directory whose name merely starts with the
            // same text from passing the check.
            String targetPath = wantedDirectory.getCanonicalPath() + File.separator;
            while ((ze = zin.getNextEntry()) != null) {
                File file = new File(wantedDirectory, ze.getName());
                // refuse entries that would be written outside the target directory
                if (!file.getCanonicalPath().startsWith(targetPath))
                    throw new IOException("Zip entry outside of target directory: " + ze.getName());
                // A directory entry needs itself created, a file entry its parent; the directory
                // entry then has nothing to copy.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each file gets only its own bytes.
                    while ((count = zin.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    fout.close();
                }
            }
        } finally {
            zin.close();
        }
    }

    /**
     * Arguments run north, west, south, east. Returns the samples of the tile that fall inside
     * that box, clamped to the tile's edges, or null when unzipping or reading fails, the archive
     * lacks a .hdr or .bil file, or the .bil holds fewer rows than needed.
     */
    private static RectangularElevationMap getPartialElevationMapFromBilZip(File zippedBilFile, double desiredMaxLatitude, double desiredMinLongitude, double desiredMinLatitude, double desiredMaxLongitude){
        FileInputStream hdrFile = null;
        FileInputStream bilFile = null;
        BufferedReader inputReader = null;
        // Unzips into a subdirectory named after the archive minus its .zip suffix, for example
        // s17_e179_bil.zip into s17_e179_bil.
        File unzippedFileDirectory = new File(Environment.getExternalStorageDirectory(), StaticApp.getStr(R.string.elevation_maps_directory) + "/" + zippedBilFile.getName().replace(".zip", ""));

        try {
            unzip(zippedBilFile, unzippedFileDirectory);
            File[] filesList = unzippedFileDirectory.listFiles();
            if (filesList != null) {
                Log.d(tag, "successfully unzipped file");
                File hdrFileToProcess = null;
                File bilFileToProcess = null;
                // If several files share a suffix, the last one listed is used.
                for (int index = 0; index < filesList.length; index++) {
                    String filename = filesList[index].getName();
                    if (filename.endsWith(".bil")) {
                        bilFileToProcess = filesList[index];
                    } else if (filename.endsWith(".hdr")) {
                        hdrFileToProcess = filesList[index];
                    }
                }
                if (hdrFileToProcess == null || bilFileToProcess == null) {
                    return null;
                }
                hdrFile = new FileInputStream(hdrFileToProcess);
                inputReader = new BufferedReader(new InputStreamReader(hdrFile, "UTF-8"));

                // Defaults describe a 3601 by 3601 single-band grid with steps of 1/3600 degree;
                // header fields override them.
                int nRows = 3601;
                int nColumns = 3601;
                int nBands = 1;
                int fileNorthLatitude = 0;
                int fileWestLongitude = 0;
                double deltaLatitudePerElevationRow = 0.000277777777777778;
                double deltaLongitudePerElevationColumn = 0.000277777777777778;
                String line;
                while ((line = inputReader.readLine()) != null) {

                    StringTokenizer tokens = new StringTokenizer(line);
                    // A blank line or a name without a value is skipped.
                    String fieldName = tokens.hasMoreTokens() ? tokens.nextToken() : null;
                    String fieldContents = tokens.hasMoreTokens() ? tokens.nextToken() : null;
                    if (fieldName != null && fieldContents != null) {
                        // Each header line is a field name followed by its value; unknown names
                        // are ignored.
                        if (fieldName.equals("NROWS")) {
                            nRows = Integer.parseInt(fieldContents);
                        } else if (fieldName.equals("NCOLS")) {
                            nColumns = Integer.parseInt(fieldContents);
                        } else if (fieldName.equals("NBANDS")) {
                            nBands = Integer.parseInt(fieldContents);
                        } else if (fieldName.equals("ULXMAP")) {
                            // Corners are given in decimal degrees; tiles start on whole degrees.
                            fileWestLongitude = (int) Math.round(Double.parseDouble(fieldContents));
                        } else if (fieldName.equals("ULYMAP")) {
                            // ULYMAP is the north edge; the rows below count south from it.
                            fileNorthLatitude = (int) Math.round(Double.parseDouble(fieldContents));
                        } else if (fieldName.equals("XDIM")) {
                            deltaLongitudePerElevationColumn = Double.parseDouble(fieldContents);
                        } else if (fieldName.equals("YDIM")) {
                            deltaLatitudePerElevationRow = Double.parseDouble(fieldContents);
                        } else if (fieldName.equals("NODATA")) {
                            Integer.parseInt(fieldContents);
                        }
                    }
                }
                inputReader.close();
                hdrFile.close();

                // the bil data starts at the northwestern corner and proceeds row by row to the south
                // Row and column indices assume nRows - 1 rows per degree; YDIM and XDIM are not
                // used here. Example: a north edge of -16, desiredMaxLatitude -16.5 and nRows 3601
                // give row floor(0.5 * 3600) = 1800.
                int minNorthRow = (int) Math.floor(-1 * (desiredMaxLatitude - fileNorthLatitude) * (nRows - 1));
                // Every index is clamped into the grid, so a box reaching past the tile is cut at
                // its edge.
                if (minNorthRow < 0) {
                    minNorthRow = 0;
                } else if (minNorthRow >= nRows) {
                    minNorthRow = nRows - 1;
                }
                // The southern row is rounded up and the northern row down, so the rows taken
                // enclose the requested latitudes that lie within the tile.
                int maxSouthRow = (int) Math.ceil(-1 * (desiredMinLatitude - fileNorthLatitude) * (nRows - 1));
                if (maxSouthRow < 0) {
                    maxSouthRow = 0;
                } else if (maxSouthRow >= nRows) {
                    maxSouthRow = nRows - 1;
                }
                // Columns count eastwards from the tile's west edge in the same way. Example for
                // the tile at 179 east, with 179.9 to 180 and nColumns 3601: columns 3240 to 3600.
                int minWestColumn = (int) Math.round(Math.floor((desiredMinLongitude - fileWestLongitude) * (nColumns - 1)));
                if (minWestColumn < 0) {
                    minWestColumn = 0;
                } else if (minWestColumn >= nColumns) {
                    minWestColumn = nColumns - 1;
                }
                int maxEastColumn = (int) Math.round(Math.ceil((desiredMaxLongitude - fileWestLongitude) * (nColumns - 1)));
                if (maxEastColumn < 0) {
                    maxEastColumn = 0;
                } else if (maxEastColumn >= nColumns) {
                    maxEastColumn = nColumns - 1;
                }

                RectangularElevationMap partialElevationMap = new RectangularElevationMap();
                // Sizes include both end indices, so columns 3240 to 3600 give 361 longitudes.
                partialElevationMap.latitudes = new double[maxSouthRow - minNorthRow + 1];
                partialElevationMap.longitudes = new double[maxEastColumn - minWestColumn + 1];

                // Latitudes fall from north to south and longitudes rise from west to east, one
                // grid step per index, so index 0 of each holds the north-west sample of the cut.
                for(int index = 0; index < partialElevationMap.latitudes.length; index++) {
                    partialElevationMap.latitudes[index] = fileNorthLatitude - (minNorthRow + index) * 1.0 / (nRows - 1);
                }
                for(int index = 0; index < partialElevationMap.longitudes.length; index++) {
                    partialElevationMap.longitudes[index] = fileWestLongitude + (minWestColumn + index) * 1.0 / (nColumns - 1);
                }

                Log.d(tag, "Rows: " + minNorthRow + " (" + partialElevationMap.latitudes[0] + ")" + " - " + maxSouthRow + " (" + partialElevationMap.latitudes[partialElevationMap.latitudes.length - 1] + ") " + "Columns: " + minWestColumn + " (" + partialElevationMap.longitudes[0] + ")" + " - " + maxEastColumn + " (" + partialElevationMap.longitudes[partialElevationMap.longitudes.length - 1] + ")");

                partialElevationMap.elevations = new double[partialElevationMap.latitudes.length][partialElevationMap.longitudes.length];
                bilFile = new FileInputStream(bilFileToProcess);
                // Each sample takes 2 bytes, and a row holds nColumns samples for every band.
                int dataBytesPerRow = nColumns * 2 * nBands;
                byte[] rawDataBuffer = new byte[dataBytesPerRow];
                int numRowsParsed = 0;
                int rowIndex = 0;
                int bytesRead = 0;
                // The file is read in row-sized chunks; rows north of the cut are read and
                // dropped, and reading stops after the southern row.
                while((bytesRead = bilFile.read(rawDataBuffer)) != -1 && rowIndex < nRows) {
                    if(bytesRead == rawDataBuffer.length) {
                        if(rowIndex >= minNorthRow) {
                            if(rowIndex <= maxSouthRow){

                                ByteBuffer rowBuffer = ByteBuffer.wrap(rawDataBuffer).order(ByteOrder.BIG_ENDIAN);

                                // Offsets columnIndex * 2 address the first nColumns samples of
                                // the row, which in band-interleaved-by-line layout are the first
                                // band; values are signed, so heights below sea level stay
                                // negative.
                                for(int columnIndex = minWestColumn; columnIndex <= maxEastColumn; columnIndex++) {
                                    // each elevation is a big-endian 16-bit value
                                    partialElevationMap.elevations[numRowsParsed][columnIndex - minWestColumn] = rowBuffer.getShort(columnIndex * 2);
                                }
                                numRowsParsed++;
                            } else{
                                break;
                            }
                        }
                    }
                    rowIndex++;
                }

                // A partial map is returned only when every row of the cut was filled; a short
                // file falls through to return null.
                if(numRowsParsed == partialElevationMap.latitudes.length) {
                    return partialElevationMap;
                }else {
                    Log.d(tag, "File did not have the correct number of rows. Expected: " + partialElevationMap.latitudes.length + " Actual: " + numRowsParsed);
                }
            }
        } catch (IOException e) {
            Log.e(tag, "Error reading bil.zip: " + Log.getStackTraceString(e));
            // Tries to remove the unzipped directory after a read failure.
            unzippedFileDirectory.delete();
        } finally {
            if(inputReader != null) {
                try{
                    inputReader.close();
                } catch(IOException e){
                    Log.e(tag, "Error freeing BufferedReader: " + Log.getStackTraceString(e));
                }
            }
            if(bilFile != null) {
                try{
                    bilFile.close();
                } catch(IOException e){
                    Log.e(tag, "Error freeing FileInputStream: " + Log.getStackTraceString(e));
                }
            }
        }
        return null;
    }

    /**
     * Arguments run north, west, south, east; a west bound greater than the east bound means the
     * box crosses the 180th meridian. Returns a map of the tiles that loaded, possibly with none,
     * or null when the directory cannot be listed.
     */
    public static ElevationMap getElevationMap(double desiredMaxLatitude, double desiredMinLongitude, double desiredMinLatitude, double desiredMaxLongitude){
        File elevationMapsDirectory = new File(Environment.getExternalStorageDirectory(), StaticApp.getStr(R.string.elevation_maps_directory));
        File[] filesList;
        if((filesList = elevationMapsDirectory.listFiles()) != null){
            Log.d(tag, "Found " + filesList.length + " files");

            ArrayList<RectangularElevationMap> elevationMaps = new ArrayList<>();
            for(int index = 0; index < filesList.length; index++){
                String filename = filesList[index].getName();
                // Only names ending in _bil.zip are tiles; the part before the first underscore
                // gives the southern latitude and the next part the western longitude.
                if(filename.endsWith("_bil.zip")) {

                    // file matches the criteria, see if it contains the geographic area of interest
                    int fileSouthLatitude = 200;
                    // 200 is outside every valid coordinate, so a name that does not parse fails
                    // the range check below.
                    int fileWestLongitude = 200;
                    StringTokenizer latitudeLongitudeTokens = new StringTokenizer(filename, "_");
                    String latitudeString = latitudeLongitudeTokens.nextToken();
                    String longitudeString = latitudeLongitudeTokens.nextToken();
                    try {
                        if(latitudeString != null && latitudeString.length() > 1) {
                            // n and s give north and south, e and w east and west; for example
                            // s17_e179 means a tile from 17 south to 16 south and from 179 east to
                            // 180 east.
                            if(latitudeString.charAt(0) == 'n') {
                                fileSouthLatitude = Integer.parseInt(latitudeString.substring(1));
                            } else if(latitudeString.charAt(0) == 's') {
                                fileSouthLatitude = -1 * Integer.parseInt(latitudeString.substring(1));
                            }
                        }
                        if(longitudeString != null && longitudeString.length() > 1) {
                            if(longitudeString.charAt(0) == 'w') {
                                fileWestLongitude = -1 * Integer.parseInt(longitudeString.substring(1));
                            } else if(longitudeString.charAt(0) == 'e') {
                                fileWestLongitude = Integer.parseInt(longitudeString.substring(1));
                            }
                        }
                    } catch (NumberFormatException e) {
                        // What did not parse stays at 200.
                    }

                    // Each tile spans one degree north of its southern edge and one degree east of
                    // its western edge; this check also rejects the 200 left by a failed parse.
                    if(fileSouthLatitude < 90 && fileSouthLatitude >= -90 && fileWestLongitude < 180 && fileWestLongitude >= -180) {
                        boolean desiredNorthernBoundInFile = false;
                        boolean desiredSouthernBoundInFile = false;
                        boolean desiredEasternBoundInFile = false;
                        boolean desiredWesternBoundInFile = false;
                        // Does this map contain the desired area?
                        if(fileSouthLatitude < desiredMinLatitude && (fileSouthLatitude + 1) > desiredMinLatitude) {
                            desiredSouthernBoundInFile = true;
                        }
                        if(fileSouthLatitude < desiredMaxLatitude && (fileSouthLatitude + 1) > desiredMaxLatitude) {
                            desiredNorthernBoundInFile = true;
                        }
                        if(fileWestLongitude < desiredMinLongitude && (fileWestLongitude + 1) > desiredMinLongitude) {
                            desiredWesternBoundInFile = true;
                        }
                        if(fileWestLongitude < desiredMaxLongitude && (fileWestLongitude + 1) > desiredMaxLongitude) {
                            desiredEasternBoundInFile = true;
                        }

                        // A tile lying wholly between the requested bounds holds neither bound. Across
                        // the 180th meridian the requested longitudes run east of the minimum and
                        // west of the maximum.
                        boolean fileWithinDesiredLatitudes = fileSouthLatitude >= desiredMinLatitude && (fileSouthLatitude + 1) <= desiredMaxLatitude;
                        boolean fileWithinDesiredLongitudes = (desiredMaxLongitude < desiredMinLongitude)
                                ? (fileWestLongitude >= desiredMinLongitude || (fileWestLongitude + 1) <= desiredMaxLongitude)
                                : (fileWestLongitude >= desiredMinLongitude && (fileWestLongitude + 1) <= desiredMaxLongitude);

                        // A tile is used when, on each axis, a requested bound lies inside it or it
                        // lies between the requested bounds.
                        if((desiredNorthernBoundInFile || desiredSouthernBoundInFile || fileWithinDesiredLatitudes) && (desiredWesternBoundInFile || desiredEasternBoundInFile || fileWithinDesiredLongitudes)) {

                            Log.d(tag, filename + " does contain the location of interest");
                            // This map file contains part of the region that is of interest, so we use it

                            RectangularElevationMap partialElevationMap = null;

                            // deal with the 180 wrap issue
                            if(desiredMaxLongitude < desiredMinLongitude) {
                                Log.d(tag, "The RoI crosses the rollover point");
                                // If we are going from negative to positive east, then use the parser accordingly
                                if(fileWestLongitude < 0) {
                                    Log.d(tag, "Working with negative longitudes: " + fileWestLongitude + " " + desiredMaxLongitude);
                                    partialElevationMap = getPartialElevationMapFromBilZip(filesList[index], desiredMaxLatitude, fileWestLongitude, desiredMinLatitude, desiredMaxLongitude);
                                }
                                // If we are positive going east, then get the remaining portion in the area (-> +180)
                                else{
                                    Log.d(tag, "Working with positive longitudes: " + desiredMinLongitude + " " + (fileWestLongitude + 1));
                                    partialElevationMap = getPartialElevationMapFromBilZip(filesList[index], desiredMaxLatitude, desiredMinLongitude, desiredMinLatitude, fileWestLongitude + 1);
                                }
                            } else {
                                partialElevationMap = getPartialElevationMapFromBilZip(filesList[index], desiredMaxLatitude, desiredMinLongitude, desiredMinLatitude, desiredMaxLongitude);
                            }
                            // A tile that failed to load is skipped and the others are still used.
                            if (partialElevationMap != null) {
                                elevationMaps.add(partialElevationMap);
                            }

                        }else{
                            Log.d(tag, filename + " does not contain the location of interest");
                        }
                    }else{
                        Log.d(tag, filename + " could not understand what region this file covers");
                    }
                }else {
                    Log.d(tag, filename + " does not have a valid extension");
                }
            }

            // Tiles are kept in directory-listing order, which decides which one answers a height
            // lookup where they overlap.
            ElevationMap elevationMap = new ElevationMap();
            elevationMap.elevationMaps = elevationMaps;
            return elevationMap;
        }else{
            Log.d(tag, elevationMapsDirectory.getAbsolutePath() + " returned null filesList");
        }
        return null;
    }

    /**
     * Runs a lookup for a small box around 16.5 south that straddles the 180th meridian; the
     * result is discarded, so only the log shows what was found.
     */
    public static void test(){
        // a region that crosses the 180th meridian
        double desiredMaxLatitude = -16.4;
        double desiredMinLongitude = 179.9;
        double desiredMinLatitude = -16.6;
        double desiredMaxLongitude = -179.9;

        getElevationMap(desiredMaxLatitude, desiredMinLongitude, desiredMinLatitude, desiredMaxLongitude);
    }
}
