/*
 * Formats SI inputs in imperial units: distance in whole feet, speed in mph and area in acres with
 * one decimal, and temperature in whole degrees Fahrenheit. Each result goes through the shared
 * format_measurement_units string with a unit abbreviation. Values are snapped first, so small
 * negatives do not print as a negative zero. The unknown variants put the unknown_char string in
 * place of the number but keep the unit.
 */
package com.garleno.sharedlibrary.units;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

public class ImperialFormatter extends UnitFormatter {

    @Override
    public String formatDistance(double meters) {
        // Example: 10 m × 3.28084 = 32.8 ft, printed "33"; -0.1 m gives -0.33 ft, which snaps to 0
        // and prints "0".
        double feet = snapNegative0decimals(meters * 3.28084);
        return StaticApp.getStr(R.string.format_measurement_units, String.format("%.0f", feet), StaticApp.getStr(R.string.feet_abbreviation));
    }

    @Override
    public String formatSpeed(double metersPerSecond) {
        // Example: 10 m/s × 2.23694 = 22.3694, printed "22.4".
        double mph = snapNegative1decimal(metersPerSecond * 2.23694);
        return StaticApp.getStr(R.string.format_measurement_units, String.format("%.1f", mph), StaticApp.getStr(R.string.miles_per_hour_abbreviation));
    }

    @Override
    public String formatArea(double metersSquared) {
        // Example: 10000 m² × 0.000247105 ≈ 2.471 acres, printed "2.5".
        double acres = snapNegative1decimal(metersSquared * 0.000247105);
        return StaticApp.getStr(R.string.format_measurement_units, String.format("%.1f", acres), StaticApp.getStr(R.string.acres_abbreviation));
    }

    @Override
    public String formatTemperature(double celsius) {
        // Example: 20 °C gives 68 °F; -17.9 °C gives -32.22 + 32 = -0.22, which snaps to 0.
        double fahrenheit = snapNegative0decimals(celsius * 1.8 + 32);
        return StaticApp.getStr(R.string.format_measurement_units, String.format("%.0f", fahrenheit), StaticApp.getStr(R.string.degrees_fahrenheit));
    }

    @Override
    public String formatUnknownDistance() {
        return StaticApp.getStr(R.string.format_measurement_units, StaticApp.getStr(R.string.unknown_char), StaticApp.getStr(R.string.feet_abbreviation));
    }

    @Override
    public String formatUnknownSpeed() {
        return StaticApp.getStr(R.string.format_measurement_units, StaticApp.getStr(R.string.unknown_char), StaticApp.getStr(R.string.miles_per_hour_abbreviation));
    }

    @Override
    public String formatUnknownTemperature() {
        return StaticApp.getStr(R.string.format_measurement_units, StaticApp.getStr(R.string.unknown_char), StaticApp.getStr(R.string.degrees_fahrenheit));
    }
}
