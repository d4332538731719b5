package com.zalrilio.chart.ta;

import java.util.Vector;

/**
 * The price bars that a study is computed from. The library's caller implements it and hands it
 * in with TAStudy.setDataSource.
 */
public interface DataSource {
   Vector<DataItem> getDataSet();
}
