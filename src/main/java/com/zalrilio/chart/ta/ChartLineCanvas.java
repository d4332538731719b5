package com.zalrilio.chart.ta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Vector;

/**
 * The base of every study: its line values, indexed like the data set with nulls for gaps, and the
 * value range that scales them on an android.graphics.Canvas. x spreads getStartIndex() to
 * getEndIndex() across the canvas's width and y maps the range's max to the top and its min to the
 * bottom.
 */
public abstract class ChartLineCanvas {
   protected Vector<Double> m_values = new Vector<Double>();
   private double m_maxValue = -Double.MAX_VALUE;
   private double m_minValue = Double.MAX_VALUE;
   private int m_decimalPlace;
   protected int m_colorChartLine = Color.BLACK;

   public enum COLOR_TYPE {
      CHARTLINE;
   }

   public void setColor(COLOR_TYPE type, int color) {
      // CHARTLINE is the only type.
      this.m_colorChartLine = color;
   }

   public void setDecimalPlace(int m_decimalPlace) {
      this.m_decimalPlace = m_decimalPlace;
   }

   public double getMaxValue() {
      return this.m_maxValue;
   }

   public double getMinValue() {
      return this.m_minValue;
   }

   public int getStartIndex() {
      return 0;
   }

   public int getEndIndex() {
      return this.m_values.size() - 1;
   }

   // The time is not kept, as no drawing reads it.
   public synchronized void updateValue(int index, Double value, long datetime) {
      if(index >= this.m_values.size()) {
         this.m_values.setSize(index + 1);
      }

      this.m_values.set(index, value);
      if(value != null) {
         this.m_maxValue = Math.max(this.m_maxValue, value.doubleValue());
         this.m_minValue = Math.min(this.m_minValue, value.doubleValue());
      }
   }

   protected synchronized void removeValue(int index) {
      Double value = this.m_values.remove(index);
      if(value != null && (value.doubleValue() >= this.m_maxValue || value.doubleValue() <= this.m_minValue)) {
         this.updateMaxMinByRange(this.getStartIndex(), this.getEndIndex());
      }
   }

   public synchronized void clear() {
      this.m_values.clear();
      this.m_maxValue = -Double.MAX_VALUE;
      this.m_minValue = Double.MAX_VALUE;
   }

   protected void updateMaxMin(Vector<Double> values) {
      this.updateMaxMinByRange(values, 0, values.size() - 1, false);
   }

   protected boolean updateMaxMinByRange(int start, int end) {
      return this.updateMaxMinByRange(this.m_values, start, end, true);
   }

   // With reset the first value found restarts the range, otherwise values only widen it. Returns
   // whether any non-null value lies from start to end.
   protected boolean updateMaxMinByRange(Vector<Double> values, int start, int end, boolean reset) {
      boolean found = false;
      for(int index = start; index <= end && index < values.size(); ++index) {
         Double value = values.get(index);
         if(value != null) {
            if(reset && !found) {
               this.m_maxValue = value.doubleValue();
               this.m_minValue = value.doubleValue();
            }

            this.m_maxValue = Math.max(this.m_maxValue, value.doubleValue());
            this.m_minValue = Math.min(this.m_minValue, value.doubleValue());
            found = true;
         }
      }

      return found;
   }

   protected synchronized void draw(Canvas canvas) {
      this.drawBackChart(canvas);
      this.drawChart(canvas);
   }

   protected synchronized void drawBackChart(Canvas canvas) {
   }

   protected synchronized void drawChart(Canvas canvas) {
      this.drawLineChart(canvas, this.m_values, this.m_colorChartLine);
   }

   protected void drawLineChart(Canvas canvas, Vector<Double> values, int color) {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(color);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(3.0F);
      Path path = new Path();
      boolean joined = false;
      for(int index = this.getStartIndex(); index <= this.getEndIndex() && index < values.size(); ++index) {
         Double value = values.get(index);
         // A null breaks the line, and the next value starts a new one.
         if(value == null) {
            joined = false;
         } else if(joined) {
            path.lineTo(this.getX(canvas, index), this.getY(canvas, value.doubleValue()));
         } else {
            path.moveTo(this.getX(canvas, index), this.getY(canvas, value.doubleValue()));
            joined = true;
         }
      }

      canvas.drawPath(path, paint);
   }

   protected void drawShadeChart(Canvas canvas, Vector<FXRangeChartData> ranges, int color) {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(color);
      paint.setAlpha(96);
      paint.setStyle(Paint.Style.FILL);
      Path path = new Path();
      for(int index = this.getStartIndex(); index < this.getEndIndex() && index + 1 < ranges.size(); ++index) {
         FXRangeChartData range = ranges.get(index);
         FXRangeChartData next = ranges.get(index + 1);
         // Each pair of consecutive ranges shades the band from High to Low between their bars.
         if(range != null && next != null) {
            path.moveTo(this.getX(canvas, index), this.getY(canvas, range.High));
            path.lineTo(this.getX(canvas, index + 1), this.getY(canvas, next.High));
            path.lineTo(this.getX(canvas, index + 1), this.getY(canvas, next.Low));
            path.lineTo(this.getX(canvas, index), this.getY(canvas, range.Low));
            path.close();
         }
      }

      canvas.drawPath(path, paint);
   }

   private float getX(Canvas canvas, int index) {
      int bars = Math.max(this.getEndIndex() - this.getStartIndex(), 1);
      return (float)(index - this.getStartIndex()) * canvas.getWidth() / bars;
   }

   private float getY(Canvas canvas, double value) {
      double range = this.m_maxValue - this.m_minValue;
      return range > 0.0?(float)((this.m_maxValue - value) / range * canvas.getHeight()):canvas.getHeight() / 2.0F;
   }

   protected Object clone() throws CloneNotSupportedException {
      ChartLineCanvas canvas = (ChartLineCanvas)super.clone();
      // A copy keeps values of its own, so computing it leaves the original's line as is.
      canvas.m_values = new Vector<Double>(this.m_values);
      return canvas;
   }
}
