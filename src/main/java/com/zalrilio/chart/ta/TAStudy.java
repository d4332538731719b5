/*
 * Supplies what chart studies share when they compute values from a data source into m_resultSet:
 * a data snapshot, price-based decimal formatting and parameter cloning. setDataSource must come
 * before getDataSet or getPriceDecimalPlaces, since both read the source. getPriceDecimalPlaces
 * also drives the pattern of df through setDecimalFormatPattern.
 */
package com.zalrilio.chart.ta;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

public abstract class TAStudy extends ChartLineCanvas implements Cloneable, Serializable {
   private static final long serialVersionUID = 1L;
   /**
    * Scale of 10^10 that roundDouble uses to keep ten decimal places.
    */
   private static final long prec = 10000000000L;
   private DataSource m_datasource;
   protected final DecimalFormat df = new DecimalFormat();
   protected Vector m_resultSet;
   protected final Object m_lock = new Object();
   protected TAParameter[] m_param;

   public TAStudy(TAParameter[] m_param) {
      this.m_param = m_param;
   }

   public TAStudy() {
      this(null);
   }

   public void setDataSource(DataSource m_datasource) {
      this.m_datasource = m_datasource;
   }

   /**
    * Returns a shallow copy of the source's vector, so later changes to the source's list don't
    * affect the copy being iterated, while the DataItem objects themselves are shared.
    */
   public Vector<DataItem> getDataSet() {
      Vector dataSet = this.m_datasource.getDataSet();
      return (Vector)dataSet.clone();
   }

   public TAParameter[] getParameters() {
      return this.m_param;
   }

   public void setParameters(TAParameter[] m_param) {
      this.m_param = m_param;
   }

   public enum StudyMovingAverageMethod {
      SMA,
      EMA;
   }

   /**
    * Removes the same index from the base values and from m_resultSet so the two stay aligned.
    */
   protected synchronized void removeValue(int index) {
      super.removeValue(index);
      if(this.m_resultSet != null) {
         this.m_resultSet.remove(index);
      }

   }

   /**
    * Writes one zero per place, so 3 places give "0.000" and 1.5 formats as "1.500".
    */
   protected void setDecimalFormatPattern() {
      int decimalPlaces = this.getPriceDecimalPlaces();
      StringBuilder builder = new StringBuilder(2 + decimalPlaces);
      // Zero places give "0", as "0." would show the separator on every value.
      builder.append(decimalPlaces > 0?"0.":"0");

      for(int i = 0; i < decimalPlaces; ++i) {
         builder.append('0');
      }

      this.df.applyPattern(builder.toString());
   }

   public void computeAll() {
      this.compute(0);
   }

   /**
    * Rounds half away from zero: 0.123456789016 scales to 1234567890.16, adding 0.5 and truncating
    * gives 1234567890, so the result is 0.123456789.
    */
   protected static double roundDouble(double value) {
      long scaled = (long)(value * prec + (value >= 0.0?0.5D:-0.5D));
      return (double)scaled / prec;
   }

   protected static void clearResultSet(Vector<?> resultSet) {
      if(resultSet != null) {
         resultSet.clear();
      }

   }

   /**
    * An empty data set, or one with no positive close, yields only the adjustment, and a
    * whole-number close such as 105.0 adds zero places.
    */
   protected int getPriceDecimalPlaces() {
      int decimalPlaces = 0;
      if(this.isFixedDecimalPlaces()) {
         decimalPlaces = this.getDecimalPlacesAdjustment();
      } else {
         Vector dataSet = this.m_datasource.getDataSet();
         Iterator iterator = dataSet.iterator();

         // The first item with a positive close decides the number of decimal places
         while(iterator.hasNext()) {
            DataItem item = (DataItem)iterator.next();
            if(item != null && item.m_close > 0.0) {
               if(item.m_close != Math.floor(item.m_close)) {
                  // Plain text, so 1.2345E-4 reads as "0.00012345" and its exponent is no decimal.
                  String text = BigDecimal.valueOf(item.m_close).stripTrailingZeros().toPlainString();
                  // A close of 1.2345 reads as "1.2345" and gives 4 places before the adjustment.
                  int dotIndex = text.lastIndexOf('.');
                  if(dotIndex != -1) {
                     decimalPlaces = text.substring(dotIndex + 1).length();
                  }
               }
               break;
            }
         }

         decimalPlaces += this.getDecimalPlacesAdjustment();
      }

      return decimalPlaces;
   }

   public abstract boolean isShowInExtraPanel();

   public abstract String getValue(int index);

   public abstract String getName();

   public abstract String getShortName();

   public abstract void compute(int startIndex);

   /**
    * Each parameter is cloned so that editing intervals or colors on the copy leaves this study's
    * parameters unchanged.
    */
   public TAStudy clone() throws CloneNotSupportedException {
      TAStudy study = (TAStudy)super.clone();
      if(this.m_param != null && this.m_param.length > 0) {
         study.m_param = new TAParameter[this.m_param.length];

         for(int i = 0; i < this.m_param.length; ++i) {
            study.m_param[i] = this.m_param[i].clone();
         }
      }

      return study;
   }

   /**
    * Places added to the price precision, or the whole count when isFixedDecimalPlaces is true.
    */
   protected abstract int getDecimalPlacesAdjustment();

   protected abstract boolean isFixedDecimalPlaces();
}
