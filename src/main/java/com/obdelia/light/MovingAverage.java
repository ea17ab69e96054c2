/*
 * Smooths a series into an array of the same length by averaging each point with nearby values.
 */
package com.obdelia.light;

public final class MovingAverage {

    // Centered five-point average; the first and last positions reuse the first or last five values.
    public static double[] movingAverage(double[] values) {

        // An empty input yields null, not an empty array, so callers must check for it.
        if (values.length == 0)
            return null;

        double smoothedValues[] = new double[values.length];

        // With too few points for a five-point window, every position gets the mean of all of
        // them, so 1, 2, 3 becomes 2, 2, 2.
        if (values.length < 5) {
            double valuesSum = 0;
            for (int i = 0; i < values.length; i++) {
                valuesSum += values[i];
            }

            double avg = valuesSum/values.length;

            for (int i = 0; i < smoothedValues.length; i ++) {
                smoothedValues[i] = avg;
            }

            return smoothedValues;
        }

        // For six values, positions 0 and 1 take values 0 to 4, positions 2 and 3 take their
        // centred windows, and positions 4 and 5 take values 1 to 5.
        for (int i = 0; i < values.length; i++) {

            int lookback = i-2;
            int forward = i+2;

            double avg = 0;

            if (lookback >= 0) {

                if (forward < values.length) {

                    double valuesSum = 0;
                    for (int j = lookback; j < forward + 1; j++) {
                        valuesSum += values[j];
                    }

                    avg = valuesSum / 5;

                    smoothedValues[i] = avg;
                }
            }

            if (lookback < 0) {

                double valuesSum = 0;

                for (int j = 0; j < 5; j++) {
                    valuesSum += values[j];
                }

                avg = valuesSum/5;

                smoothedValues[i] = avg;
            }

            if (i + 2 >= values.length) {

                double valuesSum = 0;
                for (int j = values.length-5; j < values.length; j++) {
                    valuesSum += values[j];
                }

                avg = valuesSum/5;

                smoothedValues[i] = avg;
            }
        }

        return smoothedValues;
    }
}
