/*
 * Computes the Ichimoku lines from each data item's high, low and close and draws them over the
 * price chart. compute(int) reads the data snapshot and the three intervals under m_lock, runs the
 * static compute, and merges each returned series into its field from startIndex on. It then feeds
 * Tenkan into the base chart values and widens the max/min range with the other four lines. The
 * static compute yields six series of one entry per data item, null where too few items exist, and
 * removeValue drops the same index from each to keep them aligned. Drawing paints the kumo band
 * first, then the base values, then the other four lines.
 */
package com.zalrilio.chart.ta;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Vector;

public class TAStudyIKH extends TAStudy {
   private static final int m_tenkanInterval = 9;
   private static final int m_kijunInterval = 26;
   private static final int m_senkouBInterval = 52;
   private static final long serialVersionUID = 1L;
   private int adxColor;
   private int postDMColor;
   private int negDMColor;
   /**
    * Kijun values, indexed like the data set.
    */
   private Vector<Double> m_resultSet2;
   /**
    * Chikou values: the close kijunInterval items after each index.
    */
   private Vector<Double> m_resultSet3;
   /**
    * Senkou Span A values.
    */
   private Vector<Double> m_resultSet4;
   /**
    * Senkou Span B values.
    */
   private Vector<Double> m_resultSet5;
   /**
    * Kumo band, with Span A as High and Span B as Low wherever both exist.
    */
   private Vector<FXRangeChartData> m_resultSet6;

   public TAStudyIKH() {
      // The parameter layout every reader relies on: indices 0-2 are the Tenkan, Kijun and Senkou
      // B intervals, and 3-8 are the colors of Tenkan, Kijun, Chikou, Span A, Span B and the kumo.
      this(new TAParameter[]{new TAParameter("Tenkan Average Interval", TAParameter.Type.INTERVAL, m_tenkanInterval), new TAParameter("Kijun-Senkou Interval", TAParameter.Type.INTERVAL, m_kijunInterval), new TAParameter("Senkou Span B Average Interval", TAParameter.Type.INTERVAL, m_senkouBInterval), new TAParameter("Tenkan Sen Color", TAParameter.Type.COLOR, Color.RED), new TAParameter("Kijun Sen Color", TAParameter.Type.COLOR, Color.BLUE), new TAParameter("Chikou Sen Color", TAParameter.Type.COLOR, Color.BLUE), new TAParameter("Senkou Span A Color", TAParameter.Type.COLOR, Color.BLUE), new TAParameter("Senkou Span B Color", TAParameter.Type.COLOR, Color.GREEN), new TAParameter("Kumo Color", TAParameter.Type.COLOR, Color.GREEN)});
   }

   public TAStudyIKH(TAParameter[] parameters) {
      super(parameters);
   }

   /**
    * After clearing, every series has size 0, so the next compute replaces each one outright
    * instead of merging.
    */
   public void clear() {
      super.clear();
      clearResultSet(this.m_resultSet);
      clearResultSet(this.m_resultSet2);
      clearResultSet(this.m_resultSet3);
      clearResultSet(this.m_resultSet4);
      clearResultSet(this.m_resultSet5);
      clearResultSet(this.m_resultSet6);
   }

   /**
    * Builds a label such as "IKH: 9, 26, 52: " followed by entries like "Tenkan:1.23450 ". Only
    * series whose entry at index exists and is non-null are listed, and the intervals come from
    * m_param or from the defaults when it is null.
    */
   public String getValue(int index) {
      StringBuilder builder = new StringBuilder(this.getShortName());
      int tenkanInterval = this.m_param != null?this.m_param[0].getInterval().intValue():m_tenkanInterval;
      int kijunInterval = this.m_param != null?this.m_param[1].getInterval().intValue():m_kijunInterval;
      int senkouBInterval = this.m_param != null?this.m_param[2].getInterval().intValue():m_senkouBInterval;
      builder.append(": ");
      builder.append(tenkanInterval);
      builder.append(", ");
      builder.append(kijunInterval);
      builder.append(", ");
      builder.append(senkouBInterval);
      builder.append(": ");
      if(this.m_resultSet != null && this.m_resultSet.size() > index) {
         Double tenkan = (Double)this.m_resultSet.get(index);
         if(tenkan != null) {
            builder.append("Tenkan:");
            builder.append(this.df.format(tenkan.doubleValue()));
            builder.append(' ');
         }
      }

      if(this.m_resultSet2 != null && this.m_resultSet2.size() > index) {
         Double kijun = this.m_resultSet2.get(index);
         if(kijun != null) {
            builder.append("Kijun:");
            builder.append(this.df.format(kijun.doubleValue()));
            builder.append(' ');
         }
      }

      if(this.m_resultSet3 != null && this.m_resultSet3.size() > index) {
         Double chikou = this.m_resultSet3.get(index);
         if(chikou != null) {
            builder.append("Chikou:");
            builder.append(this.df.format(chikou.doubleValue()));
            builder.append(' ');
         }
      }

      if(this.m_resultSet4 != null && this.m_resultSet4.size() > index) {
         Double senkouA = this.m_resultSet4.get(index);
         if(senkouA != null) {
            builder.append("Senkou Span A:");
            builder.append(this.df.format(senkouA.doubleValue()));
            builder.append(' ');
         }
      }

      if(this.m_resultSet5 != null && this.m_resultSet5.size() > index) {
         Double senkouB = this.m_resultSet5.get(index);
         if(senkouB != null) {
            builder.append("Senkou Span B:");
            builder.append(this.df.format(senkouB.doubleValue()));
            builder.append(' ');
         }
      }

      return builder.toString();
   }

   protected synchronized void removeValue(int index) {
      // The base call removes the Tenkan entry. Kijun, Chikou, both spans and the kumo are removed
      // here so that all stay aligned.
      super.removeValue(index);
      // The removed values are kept so the check below can tell whether any of them sat at the
      // current max or min.
      Double kijun = null;
      Double chikou = null;
      Double senkouA = null;
      Double senkouB = null;
      if(this.m_resultSet2 != null) {
         kijun = this.m_resultSet2.remove(index);
      }
      if(this.m_resultSet3 != null) {
         chikou = this.m_resultSet3.remove(index);
      }
      if(this.m_resultSet4 != null) {
         senkouA = this.m_resultSet4.remove(index);
      }
      if(this.m_resultSet5 != null) {
         senkouB = this.m_resultSet5.remove(index);
      }
      if(this.m_resultSet6 != null) {
         this.m_resultSet6.remove(index);
      }
      // Recalculate the range only if a removed value was at or beyond the current extremes
      if(kijun != null && (kijun.doubleValue() >= this.getMaxValue() || kijun.doubleValue() <= this.getMinValue())
              || chikou != null && (chikou.doubleValue() >= this.getMaxValue() || chikou.doubleValue() <= this.getMinValue())
              || senkouA != null && (senkouA.doubleValue() >= this.getMaxValue() || senkouA.doubleValue() <= this.getMinValue())
              || senkouB != null && (senkouB.doubleValue() >= this.getMaxValue() || senkouB.doubleValue() <= this.getMinValue())) {
         this.updateMaxMinByRange(this.getStartIndex(), this.getEndIndex());
      }
   }

   /**
    * The base range is updated first. Each series call then receives the negation of the running
    * result and ORs its own outcome in, so the method returns true when any pass changed the
    * range.
    */
   protected boolean updateMaxMinByRange(int start, int end) {
      boolean updated = super.updateMaxMinByRange(start, end);
      if(this.m_resultSet2 != null) {
         updated |= this.updateMaxMinByRange(this.m_resultSet2, start, end, !updated);
      }

      if(this.m_resultSet3 != null) {
         updated |= this.updateMaxMinByRange(this.m_resultSet3, start, end, !updated);
      }

      if(this.m_resultSet4 != null) {
         updated |= this.updateMaxMinByRange(this.m_resultSet4, start, end, !updated);
      }

      if(this.m_resultSet5 != null) {
         updated |= this.updateMaxMinByRange(this.m_resultSet5, start, end, !updated);
      }

      return updated;
   }

   /**
    * The kumo is shaded behind the lines in the color of parameter 8, or in the base line color
    * when there are fewer than nine parameters.
    */
   protected synchronized void drawBackChart(Canvas canvas) {
      if(this.m_resultSet6 != null) {
         int color = this.m_param != null && this.m_param.length >= 9?this.m_param[8].getColor().intValue():this.m_colorChartLine;
         this.drawShadeChart(canvas, this.m_resultSet6, color);
      }

   }

   /**
    * The base drawChart draws the base values, which compute fills from Tenkan. Kijun, Chikou and
    * both spans follow in the colors of parameters 4 to 7.
    */
   protected synchronized void drawChart(Canvas canvas) {
      super.drawChart(canvas);
      int color;
      if(this.m_resultSet2 != null) {
         color = this.m_param != null && this.m_param.length >= 9?this.m_param[4].getColor().intValue():this.m_colorChartLine;
         this.drawLineChart(canvas, this.m_resultSet2, color);
      }

      if(this.m_resultSet3 != null) {
         color = this.m_param != null && this.m_param.length >= 9?this.m_param[5].getColor().intValue():this.m_colorChartLine;
         this.drawLineChart(canvas, this.m_resultSet3, color);
      }

      if(this.m_resultSet4 != null) {
         color = this.m_param != null && this.m_param.length >= 9?this.m_param[6].getColor().intValue():this.m_colorChartLine;
         this.drawLineChart(canvas, this.m_resultSet4, color);
      }

      if(this.m_resultSet5 != null) {
         color = this.m_param != null && this.m_param.length >= 9?this.m_param[7].getColor().intValue():this.m_colorChartLine;
         this.drawLineChart(canvas, this.m_resultSet5, color);
      }

   }

   /**
    * Sets the base line color from parameter 3 before super.draw, so the Tenkan values drawn by
    * the base class use it.
    */
   protected synchronized void draw(Canvas canvas) {
      if(this.m_param != null && this.m_param.length >= 9) {
         this.setColor(COLOR_TYPE.CHARTLINE, this.m_param[3].getColor());
      }

      super.draw(canvas);
   }

   /**
    * The decimal format and decimal place count are set first from the current data, outside
    * m_lock.
    */
   public void compute(int startIndex) {
      this.setDecimalFormatPattern();
      this.setDecimalPlace(this.getPriceDecimalPlaces());
      Vector dataSet = null;
      int tenkanInterval = 0;
      int kijunInterval = 0;
      int senkouBInterval = 0;
      // The data snapshot and intervals are taken under the lock, and the static computation runs
      // after the lock is released.
      synchronized(this.m_lock) {
         dataSet = this.getDataSet();
         tenkanInterval = this.m_param != null?this.m_param[0].getInterval().intValue():m_tenkanInterval;
         kijunInterval = this.m_param != null?this.m_param[1].getInterval().intValue():m_kijunInterval;
         senkouBInterval = this.m_param != null?this.m_param[2].getInterval().intValue():m_senkouBInterval;
      }

      // The static compute returns full-length series for the whole data set; startIndex only
      // decides how much of each existing field is replaced below.
      TAResult result = compute(dataSet, tenkanInterval, kijunInterval, senkouBInterval, startIndex);
      synchronized(this.m_lock) {
         if(result != null && result.m_resultsets.length >= 5) {
            Vector tenkan = result.m_resultsets[0];
            // Merge rule: when startIndex is positive and the field already has at least
            // startIndex entries, entries from startIndex on are dropped and the new tail is
            // appended. A 100-entry set with startIndex 98 and 101 new values loses two entries
            // and gains three, ending at 101. Otherwise the new vector replaces the field.
            if(this.m_resultSet != null && startIndex > 0 && this.m_resultSet.size() >= startIndex) {
               while(this.m_resultSet.size() > startIndex) {
                  this.m_resultSet.remove(startIndex);
               }

               this.m_resultSet.addAll(tenkan.subList(startIndex, tenkan.size()));
            } else {
               this.m_resultSet = tenkan;
            }

            Vector kijun = result.m_resultsets[1];
            if(this.m_resultSet2 != null && startIndex > 0 && this.m_resultSet2.size() >= startIndex) {
               while(this.m_resultSet2.size() > startIndex) {
                  this.m_resultSet2.remove(startIndex);
               }

               this.m_resultSet2.addAll(kijun.subList(startIndex, kijun.size()));
            } else {
               this.m_resultSet2 = kijun;
            }

            // Chikou and Span A are always replaced outright rather than merged.
            this.m_resultSet3 = result.m_resultsets[2];
            this.m_resultSet4 = result.m_resultsets[3];
            Vector senkouB = result.m_resultsets[4];
            if(this.m_resultSet5 != null && startIndex > 0 && this.m_resultSet5.size() >= startIndex) {
               while(this.m_resultSet5.size() > startIndex) {
                  this.m_resultSet5.remove(startIndex);
               }

               this.m_resultSet5.addAll(senkouB.subList(startIndex, senkouB.size()));
            } else {
               this.m_resultSet5 = senkouB;
            }

            // The kumo comes from the range array, not from m_resultsets.
            Vector kumo = result.m_resultSetsRange[0];
            if(this.m_resultSet6 != null && startIndex > 0 && this.m_resultSet6.size() >= startIndex) {
               while(this.m_resultSet6.size() > startIndex) {
                  this.m_resultSet6.remove(startIndex);
               }

               this.m_resultSet6.addAll(kumo.subList(startIndex, kumo.size()));
            } else {
               this.m_resultSet6 = kumo;
            }
         }

         // Tenkan feeds the base values with each item's time, only after a merge, when m_resultSet
         // has one entry per data item, so dataSet.get(index) stays in range.
         if(result != null && this.m_resultSet != null) {
            for(int index = 0; index < this.m_resultSet.size(); ++index) {
               this.updateValue(index, (Double)this.m_resultSet.get(index), ((DataItem)dataSet.get(index)).m_datetime);
            }
         }

         // The other four lines only widen the max/min range; they are never stored as base
         // values.
         if(this.m_resultSet2 != null) {
            this.updateMaxMin(this.m_resultSet2);
         }

         if(this.m_resultSet3 != null) {
            this.updateMaxMin(this.m_resultSet3);
         }

         if(this.m_resultSet4 != null) {
            this.updateMaxMin(this.m_resultSet4);
         }

         if(this.m_resultSet5 != null) {
            this.updateMaxMin(this.m_resultSet5);
         }

      }
   }

   /**
    * Returns null for an empty data set, and the caller then keeps its existing series. Otherwise
    * one pass fills every series. With the defaults of 9, 26 and 52, Tenkan is non-null from index
    * 9 and Kijun from 26, Chikou is null for the last 26 items, Span A starts at 52, and Span B
    * and the kumo start at 78.
    */
   public static TAResult compute(Vector<DataItem> dataSet, int tenkanInterval, int kijunInterval, int senkouBInterval, int startIndex) {
      int size = dataSet.size();
      if(size == 0) {
         return null;
      } else {
         Vector tenkan = new Vector();
         tenkan.setSize(size);
         Vector kijun = new Vector();
         kijun.setSize(size);
         Vector chikou = new Vector();
         chikou.setSize(size);
         Vector senkouA = new Vector();
         senkouA.setSize(size);
         Vector senkouB = new Vector();
         senkouB.setSize(size);
         // The kumo vector is filled with nulls so that set can later write any index.
         Vector kumo = new Vector();

         int index;
         for(index = 0; index < size; ++index) {
            kumo.add(null);
         }

         for(index = 0; index < size; ++index) {
            tenkan.set(index, GetAverageHighestHighAndLowestLowInPeriod(index, tenkanInterval, dataSet));
            kijun.set(index, GetAverageHighestHighAndLowestLowInPeriod(index, kijunInterval, dataSet));
            // The last kijunInterval entries have no item that far ahead, so they stay null.
            int aheadIndex = index + kijunInterval;
            if(aheadIndex >= size) {
               chikou.set(index, null);
            } else {
               chikou.set(index, dataSet.get(aheadIndex).m_close);
            }

            // Span A at index uses Tenkan and Kijun from kijunInterval items earlier, which this
            // loop has already set because shiftedIndex is at or below index.
            int shiftedIndex = index - kijunInterval;
            if(shiftedIndex >= 0 && tenkan.get(shiftedIndex) != null && kijun.get(shiftedIndex) != null) {
               senkouA.set(index, (((Double)tenkan.get(shiftedIndex)).doubleValue() + ((Double)kijun.get(shiftedIndex)).doubleValue()) / 2.0);
            } else {
               senkouA.set(index, null);
            }

            // Span B needs shiftedIndex to be at least senkouBInterval and averages the window
            // ending at shiftedIndex. With the defaults, index 80 uses items 54 down to 3.
            if(shiftedIndex - senkouBInterval < 0) {
               senkouB.set(index, null);
            } else {
               senkouB.set(index, GetAverageHighestHighAndLowestLowInPeriod(shiftedIndex, senkouBInterval, dataSet));
            }

            // High is always Span A and Low is always Span B, whichever of the two is larger.
            if(senkouA.get(index) != null && senkouB.get(index) != null) {
               FXRangeChartData range = new FXRangeChartData();
               range.High = ((Double)senkouA.get(index)).doubleValue();
               range.Low = ((Double)senkouB.get(index)).doubleValue();
               kumo.set(index, range);
            }
         }

         TAResult result = new TAResult();
         result.m_resultsets = new Vector[]{tenkan, kijun, chikou, senkouA, senkouB};
         result.m_resultSetsRange = new Vector[]{kumo};
         return result;
      }
   }

   // Midpoint of the highest high and lowest low over the period ending at index, or null if there are too few items
   private static Double GetAverageHighestHighAndLowestLowInPeriod(int index, int period, Vector<DataItem> dataSet) {
      Double average = null;
      // The window runs from index down to index - period + 1, so it never reaches item 0. For
      // period 9 at index 9 it scans items 9 to 1, and highs peaking at 1.30 with lows down to
      // 1.20 give 1.25.
      if(index >= period) {
         double highest = Double.MIN_VALUE;
         double lowest = Double.MAX_VALUE;

         for(int offset = 0; offset < period; ++offset) {
            highest = Math.max(highest, dataSet.get(index - offset).m_high);
            lowest = Math.min(lowest, dataSet.get(index - offset).m_low);
         }

         average = (highest + lowest) / 2.0;
      }

      return average;
   }

   /**
    * Adds one place to the price precision, so a close of 1.2345 gives the pattern "0.00000".
    */
   protected int getDecimalPlacesAdjustment() {
      return 1;
   }

   /**
    * Decimal places are derived from the closes in the data rather than fixed.
    */
   protected boolean isFixedDecimalPlaces() {
      return false;
   }

   public boolean isShowInExtraPanel() {
      return false;
   }

   public String getName() {
      return "Ichimoku Kinko Hyo - IKH";
   }

   public String getShortName() {
      return "IKH";
   }
}
