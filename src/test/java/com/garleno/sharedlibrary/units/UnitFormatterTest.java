/*
 * Checks the text produced by the metric, imperial and nautical formatters. Judging by the
 * expected strings, their inputs are metres, metres per second, square metres and degrees Celsius.
 */
package com.garleno.sharedlibrary.units;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitFormatterTest {
    @Test
    public void metricFormatsAndSnapsNegativeZero() {
        MetricFormatter metric = new MetricFormatter();
        assertEquals("12.3 m", metric.formatDistance(12.34));
        // -0.04 would round to -0.0, but the expected text has no sign, while -0.2 keeps its sign.
        // Likewise -0.4 °C below shows as 0.
        assertEquals("0.0 m", metric.formatDistance(-0.04));
        assertEquals("-0.2 m", metric.formatDistance(-0.2));
        // 5 m/s times 3.6 is 18.0 km/h, and 25000 m² divided by 10000 is 2.5 ha.
        assertEquals("18.0 km/h", metric.formatSpeed(5));
        assertEquals("2.5 ha", metric.formatArea(25000));
        assertEquals("0 °C", metric.formatTemperature(-0.4));
        assertEquals("? m", metric.formatUnknownDistance());
        assertEquals("? km/h", metric.formatUnknownSpeed());
        assertEquals("? °C", metric.formatUnknownTemperature());
    }

    @Test
    public void imperialFormats() {
        ImperialFormatter imperial = new ImperialFormatter();
        // 100 m is 328.08 ft, 10 m/s is 22.37 mph and 10000 m² is 2.47 ac, each rounded to the
        // digits shown; -0.1 m is -0.33 ft, which shows as 0.
        assertEquals("328 ft", imperial.formatDistance(100));
        assertEquals("0 ft", imperial.formatDistance(-0.1));
        assertEquals("22.4 mph", imperial.formatSpeed(10));
        assertEquals("2.5 ac", imperial.formatArea(10000));
        assertEquals("68 °F", imperial.formatTemperature(20));
        assertEquals("? ft", imperial.formatUnknownDistance());
        assertEquals("? mph", imperial.formatUnknownSpeed());
        assertEquals("? °F", imperial.formatUnknownTemperature());
    }

    @Test
    public void nauticalFormatsSpeedInKnots() {
        NauticalFormatter nautical = new NauticalFormatter();
        assertEquals("328 ft", nautical.formatDistance(100));
        // 10 m/s is 19.44 knots; -0.01 m/s is about -0.02 kn, which rounds to zero and loses its
        // sign.
        assertEquals("19.4 kn", nautical.formatSpeed(10));
        assertEquals("0.0 kn", nautical.formatSpeed(-0.01));
        assertEquals("2.5 ac", nautical.formatArea(10000));
        assertEquals("32 °F", nautical.formatTemperature(0));
        assertEquals("? ft", nautical.formatUnknownDistance());
        assertEquals("? kn", nautical.formatUnknownSpeed());
        assertEquals("? °F", nautical.formatUnknownTemperature());
    }
}
