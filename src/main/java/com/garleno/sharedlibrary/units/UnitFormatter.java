package com.garleno.sharedlibrary.units;

/**
 * These classes take in MKS unit values (meters, meters per second, etc.) and format them in local measurement units.
 */
public abstract class UnitFormatter {

    /**
     * Values above -0.5 and up to 0 become +0, so "%.0f" prints "0" and not "-0" for tiny negatives
     * or -0.0. -0.7 still prints "-1".
     */
    double snapNegative0decimals(double v) {
        return v <= 0 && v > -0.5 ? 0 : v;
    }

    /**
     * Same rule for one decimal: values above -0.05 and up to 0 become 0, so -0.04 prints "0.0" and
     * not "-0.0".
     */
    double snapNegative1decimal(double v) {
        return v <= 0 && v > -0.05 ? 0 : v;
    }

    public abstract String formatDistance(double meters);
    public abstract String formatSpeed(double metersPerSecond);
    public abstract String formatArea(double metersSquared);
    public abstract String formatTemperature(double celsius);
    public abstract String formatUnknownDistance();
    public abstract String formatUnknownSpeed();
    public abstract String formatUnknownTemperature();
}
