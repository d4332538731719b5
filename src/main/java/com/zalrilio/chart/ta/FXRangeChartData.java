package com.zalrilio.chart.ta;

/** One range, such as a kumo entry: High and Low as the study sets them. */
public class FXRangeChartData {
   public double High;
   public double Low;
}
