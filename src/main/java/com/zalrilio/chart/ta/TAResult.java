package com.zalrilio.chart.ta;

import java.util.Vector;

/** The series a static compute returns: line series in m_resultsets, ranges in m_resultSetsRange. */
public class TAResult {
   public Vector[] m_resultsets;
   public Vector[] m_resultSetsRange;
}
