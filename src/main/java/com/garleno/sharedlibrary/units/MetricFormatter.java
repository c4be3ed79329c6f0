/*
 * Formats SI inputs in metric units: distance in meters, speed in km/h and area in hectares, each
 * with one decimal, and temperature in whole degrees Celsius. Each result goes through the shared
 * format_measurement_units string with the matching abbreviation. Each value is snapped first, so
 * tiny negatives print as zero and not negative zero. The unknown variants show unknown_char with
 * the unit.
 */
package com.garleno.sharedlibrary.units;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

public class MetricFormatter extends UnitFormatter {
    @Override
    public String formatDistance(double meters) {
        // Distance is not converted, only snapped; -0.03 becomes 0 and prints "0.0", not "-0.0".
        meters = snapNegative1decimal(meters);
        return StaticApp.getStr(R.string.format_measurement_units, String.format("%.1f", meters), StaticApp.getStr(R.string.meters_abbreviation));
    }

    @Override
    public String formatSpeed(double metersPerSecond) {
        // Example: 10 m/s × 3.6 = 36.0 km/h.
        double kph = snapNegative1decimal(metersPerSecond * 3.6);
        return StaticApp.getStr(R.string.format_measurement_units, String.format("%.1f", kph), StaticApp.getStr(R.string.kilometers_per_hour_abbreviation));
    }

    @Override
    public String formatArea(double metersSquared) {
        // One hectare is 10000 m², so 25000 m² prints "2.5".
        double hectares = snapNegative1decimal(metersSquared * 0.0001);
        return StaticApp.getStr(R.string.format_measurement_units, String.format("%.1f", hectares), StaticApp.getStr(R.string.hectares_abbreviation));
    }

    @Override
    public String formatTemperature(double celsius) {
        // Example: -0.4 °C snaps to 0 and prints "0"; -0.6 °C stays negative and prints "-1".
        celsius = snapNegative0decimals(celsius);
        return StaticApp.getStr(R.string.format_measurement_units, String.format("%.0f", celsius), StaticApp.getStr(R.string.degrees_celsius));
    }

    @Override
    public String formatUnknownDistance() {
        return StaticApp.getStr(R.string.format_measurement_units, StaticApp.getStr(R.string.unknown_char), StaticApp.getStr(R.string.meters_abbreviation));
    }

    @Override
    public String formatUnknownSpeed() {
        return StaticApp.getStr(R.string.format_measurement_units, StaticApp.getStr(R.string.unknown_char), StaticApp.getStr(R.string.kilometers_per_hour_abbreviation));
    }

    @Override
    public String formatUnknownTemperature() {
        return StaticApp.getStr(R.string.format_measurement_units, StaticApp.getStr(R.string.unknown_char), StaticApp.getStr(R.string.degrees_celsius));
    }
}
