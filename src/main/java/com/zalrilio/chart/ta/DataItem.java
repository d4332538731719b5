package com.zalrilio.chart.ta;

/**
 * One price bar, set by the caller. m_datetime is the bar's time, which compute hands to
 * updateValue.
 */
public class DataItem {
   public double m_high;
   public double m_low;
   public double m_close;
   public long m_datetime;
}
