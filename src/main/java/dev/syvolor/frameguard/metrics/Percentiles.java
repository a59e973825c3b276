/*
 * Linear-interpolated quantiles over the first length values of an array; sortedLinear sorts that
 * prefix in place before interpolating, so the caller's array order changes.
 */
package dev.syvolor.frameguard.metrics;

import java.util.Arrays;

public final class Percentiles {
    private Percentiles() {}
    public static double sortedLinear(double[] values, int length, double quantile) {
        if (length <= 0) return Double.NaN;
        if (quantile < 0.0 || quantile > 1.0) throw new IllegalArgumentException("quantile must be in [0, 1]");
        Arrays.sort(values, 0, length);
        return linearFromSorted(values, length, quantile);
    }
    static double linearFromSorted(double[] sortedValues, int length, double quantile) {
        if (length <= 0) return Double.NaN;
        if (quantile < 0.0 || quantile > 1.0) throw new IllegalArgumentException("quantile must be in [0, 1]");
        // The position is (n-1)q between sorted neighbours, e.g. n=5 and q=0.95 give 3.8, so the
        // result is v[3] + 0.8·(v[4] - v[3]).
        double position = (length - 1) * quantile;
        int lower = (int) Math.floor(position);
        int upper = (int) Math.ceil(position);
        if (lower == upper) return sortedValues[lower];
        double fraction = position - lower;
        return sortedValues[lower] + (sortedValues[upper] - sortedValues[lower]) * fraction;
    }
}
