/*
 * Formats SI inputs for nautical use: the same as imperial for distance (whole feet), area (acres,
 * one decimal) and temperature (whole °F), but speed is in knots with one decimal. Each number is
 * snapped to avoid a printed negative zero. It is then placed, with its unit abbreviation, into
 * the shared format_measurement_units string. The unknown variants show unknown_char with the
 * unit.
 */
package com.garleno.sharedlibrary.units;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

public class NauticalFormatter extends UnitFormatter {

    @Override
    public String formatDistance(double meters) {
        // Example: 100 m × 3.28084 = 328.084, printed "328".
        double feet = snapNegative0decimals(meters * 3.28084);
        return StaticApp.getStr(R.string.format_measurement_units, String.format("%.0f", feet), StaticApp.getStr(R.string.feet_abbreviation));
    }

    @Override
    public String formatSpeed(double metersPerSecond) {
        // Example: 10 m/s × 1.9438477170141 ≈ 19.44, printed "19.4".
        double knots = snapNegative1decimal(metersPerSecond * 1.9438477170141);
        return StaticApp.getStr(R.string.format_measurement_units, String.format("%.1f", knots), StaticApp.getStr(R.string.knots_abbreviation));
    }

    @Override
    public String formatArea(double metersSquared) {
        // Example: 40000 m² × 0.000247105 ≈ 9.88, printed "9.9".
        double acres = snapNegative1decimal(metersSquared * 0.000247105);
        return StaticApp.getStr(R.string.format_measurement_units, String.format("%.1f", acres), StaticApp.getStr(R.string.acres_abbreviation));
    }

    @Override
    public String formatTemperature(double celsius) {
        // Example: 0 °C prints "32"; 37 °C gives 98.6, printed "99".
        double fahrenheit = snapNegative0decimals(celsius * 1.8 + 32);
        return  StaticApp.getStr(R.string.format_measurement_units, String.format("%.0f", fahrenheit), StaticApp.getStr(R.string.degrees_fahrenheit));
    }

    @Override
    public String formatUnknownDistance() {
        return StaticApp.getStr(R.string.format_measurement_units, StaticApp.getStr(R.string.unknown_char), StaticApp.getStr(R.string.feet_abbreviation));
    }

    @Override
    public String formatUnknownSpeed() {
        return StaticApp.getStr(R.string.format_measurement_units, StaticApp.getStr(R.string.unknown_char), StaticApp.getStr(R.string.knots_abbreviation));
    }

    @Override
    public String formatUnknownTemperature() {
        return StaticApp.getStr(R.string.format_measurement_units, StaticApp.getStr(R.string.unknown_char), StaticApp.getStr(R.string.degrees_fahrenheit));
    }
}
