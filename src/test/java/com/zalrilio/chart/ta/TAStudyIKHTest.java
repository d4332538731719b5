/*
 * Checks TAStudyIKH as a caller drives it: a data source of bars, then computeAll or compute from
 * an index, getValue, draw, removeValue, clear, clone and setParameters. The helpers build the
 * fixture: bars turns CLOSES into bars, parameters builds three intervals plus optional colors,
 * and study wires them up and computes. draw renders onto a 440 by 275 bitmap, and colorAt maps a
 * bar index and value to a pixel with the same scaling as ChartLineCanvas, so a line's color can
 * be read back at a known point.
 */
package com.zalrilio.chart.ta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * One test for each use of TAStudyIKH, run as its caller runs it. With intervals 2, 3 and 4 the
 * twelve bars give, by index: Tenkan from 2, Kijun from 3, Chikou up to 8, Senkou Span A from 6 and
 * Span B and the kumo from 7.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TAStudyIKHTest {
   /**
    * Closes rise by 0.5 to 4.75 at bar 7, then fall to a flat 3.25, so the lines part and cross
    * each other.
    */
   private static final double[] CLOSES = {1.25, 1.75, 2.25, 2.75, 3.25, 3.75, 4.25, 4.75, 3.25, 3.25, 3.25, 3.25};
   /**
    * In order these are Tenkan, Kijun, Chikou, Span A, Span B and the kumo, as the draw test reads
    * them back.
    */
   private static final int[] COLORS = {Color.RED, Color.BLUE, Color.MAGENTA, Color.CYAN, Color.GREEN, Color.YELLOW};

   @Test
   public void computeAllGivesEverySeriesIndexedLikeTheDataSet() {
      TAStudyIKH study = study(bars(12), parameters(2, COLORS));
      // CLOSES have two decimal places, so values print with three, as in 4.500.
      assertEquals("IKH: 2, 3, 4: Tenkan:4.500 Kijun:4.250 Chikou:3.250 Senkou Span A:2.875 Senkou Span B:2.500 ", study.getValue(7));
      // m_values holds only the Tenkan series, yet the range asserted below also takes in Chikou's
      // 4.75.
      assertEquals("[null, null, 2.0, 2.5, 3.0, 3.5, 4.0, 4.5, 4.0, 3.25, 3.25, 3.25]", study.m_values.toString());
      // Tenkan's lowest value and Chikou's highest bound the range.
      assertEquals(2.0, study.getMinValue(), 0.0);
      assertEquals(4.75, study.getMaxValue(), 0.0);
   }

   @Test
   public void computeFromStartIndexReplacesTheTail() {
      Vector<DataItem> bars = bars(10);
      TAStudyIKH study = study(bars, parameters(2, COLORS));
      // The last bar changes and two bars arrive.
      bars.get(9).m_high = 5.0;
      bars.add(bars(12).get(10));
      bars.add(bars(12).get(11));
      study.compute(9);
      // A study computed from scratch over the same twelve bars is the reference at every index.
      TAStudyIKH whole = study(bars, parameters(2, COLORS));
      for(int index = 0; index < 12; ++index) {
         assertEquals(whole.getValue(index), study.getValue(index));
      }
      assertEquals(whole.m_values, study.m_values);
   }

   @Test
   public void staticComputeGivesTheSeriesAndNullForNoBars() {
      // Span A lags three bars behind the mean of Tenkan and Kijun: at bar 6 it is (2.5 + 2.25) /
      // 2 = 2.375, from bar 3. Chikou is the close three bars ahead, so its last three entries are
      // null.
      TAResult result = TAStudyIKH.compute(bars(12), 2, 3, 4, 0);
      assertEquals("[null, null, null, 2.25, 2.75, 3.25, 3.75, 4.25, 4.0, 4.0, 3.25, 3.25]", result.m_resultsets[1].toString());
      assertEquals("[2.75, 3.25, 3.75, 4.25, 4.75, 3.25, 3.25, 3.25, 3.25, null, null, null]", result.m_resultsets[2].toString());
      assertEquals("[null, null, null, null, null, null, 2.375, 2.875, 3.375, 3.875, 4.375, 4.0]", result.m_resultsets[3].toString());
      assertEquals("[null, null, null, null, null, null, null, 2.5, 3.0, 3.5, 4.0, 4.0]", result.m_resultsets[4].toString());
      Vector kumo = result.m_resultSetsRange[0];
      // Bar 6 has no kumo entry, as Span B is still null there.
      assertNull(kumo.get(6));
      // At bar 8 High equals Span A's 3.375 and Low Span B's 3.0.
      assertEquals(3.375, ((FXRangeChartData)kumo.get(8)).High, 0.0);
      assertEquals(3.0, ((FXRangeChartData)kumo.get(8)).Low, 0.0);
      // No bars gives a null result rather than empty series.
      assertNull(TAStudyIKH.compute(new Vector<DataItem>(), 2, 3, 4, 0));

      // A study whose bars are gone keeps the series it had.
      Vector<DataItem> bars = bars(12);
      TAStudyIKH study = study(bars, parameters(2, COLORS));
      Vector<Double> line = new Vector<Double>(study.m_values);
      bars.clear();
      study.computeAll();
      assertEquals(line, study.m_values);
   }

   @Test
   public void getValueGivesOneDecimalPlaceMoreAndLeavesNullsOut() {
      // Thirty flat bars under the default intervals 9, 26 and 52 leave only Tenkan and Kijun with
      // a value at bar 26; getValue omits the series that are null there.
      Vector<DataItem> bars = new Vector<DataItem>();
      for(int index = 0; index < 30; ++index) {
         DataItem item = new DataItem();
         item.m_high = 1.2346;
         item.m_low = 1.2345;
         item.m_close = 1.2345;
         bars.add(item);
      }
      TAStudyIKH study = new TAStudyIKH();
      study.setDataSource(() -> bars);
      study.computeAll();
      // A close of 1.2345 has four decimal places, so values print with five.
      assertEquals("IKH: 9, 26, 52: Tenkan:1.23455 Kijun:1.23455 ", study.getValue(26));
      // A close written in scientific notation, 1.2345E-4, still has eight decimal places.
      for(DataItem item : bars) {
         item.m_high = 0.00012346;
         item.m_low = 0.00012345;
         item.m_close = 0.00012345;
      }
      study.computeAll();
      assertEquals("IKH: 9, 26, 52: Tenkan:0.000123455 Kijun:0.000123455 ", study.getValue(26));
      assertEquals("Ichimoku Kinko Hyo - IKH", study.getName());
      assertFalse(study.isShowInExtraPanel());
   }

   @Test
   public void drawShadesTheKumoBehindLinesInTheirColors() {
      TAStudyIKH study = study(bars(12), parameters(2, COLORS));
      Bitmap bitmap = draw(study);
      assertEquals(Color.RED, colorAt(bitmap, study, 2.5, 2.25));
      assertEquals(Color.BLUE, colorAt(bitmap, study, 3.5, 2.5));
      assertEquals(Color.MAGENTA, colorAt(bitmap, study, 0.5, 3.0));
      assertEquals(Color.CYAN, colorAt(bitmap, study, 6.5, 2.625));
      assertEquals(Color.GREEN, colorAt(bitmap, study, 10.5, 4.0));
      // Chikou crosses the kumo just before bar 8 and stays unshaded.
      assertEquals(Color.MAGENTA, colorAt(bitmap, study, 7.95, 3.25));
      // Between Span A's 3.875 and Span B's 3.5 the kumo is filled with alpha, so isShaded is used
      // instead of an exact color.
      assertTrue(isShaded(colorAt(bitmap, study, 9, 3.6875), Color.YELLOW));

      // With fewer than nine parameters every line and the kumo take the chart-line color.
      study = study(bars(12), parameters(2));
      bitmap = draw(study);
      assertEquals(Color.BLACK, colorAt(bitmap, study, 2.5, 2.25));
      assertEquals(Color.BLACK, colorAt(bitmap, study, 10.5, 4.0));
      assertTrue(isShaded(colorAt(bitmap, study, 9, 3.6875), Color.BLACK));
   }

   @Test
   public void removeValueKeepsEverySeriesAligned() {
      TAStudyIKH study = study(bars(12), parameters(2, COLORS));
      Vector<String> values = new Vector<String>();
      for(int index = 1; index < 12; ++index) {
         values.add(study.getValue(index));
      }
      Vector<Double> line = new Vector<Double>(study.m_values.subList(1, 12));
      // Removing bar 0 shifts every series down one place, so getValue at i must now return what i
      // + 1 returned before.
      study.removeValue(0);
      for(int index = 0; index < 11; ++index) {
         assertEquals(values.get(index), study.getValue(index));
      }
      assertEquals(line, study.m_values);
      // Bar 8, once bar 9, is shaded between its Span A of 3.875 and Span B of 3.5.
      assertTrue(isShaded(colorAt(draw(study), study, 8, 3.6875), Color.YELLOW));
   }

   @Test
   public void removeValueRescansTheRangeWhenAnExtremeGoes() {
      TAStudyIKH study = study(bars(12), parameters(2, COLORS));
      // Tenkan's 2.0 at bar 2 is the lowest; Kijun's 2.25 at bar 3 is next.
      study.removeValue(2);
      assertEquals(2.25, study.getMinValue(), 0.0);
      // Chikou's 4.75, first at bar 4, is the highest; Tenkan's 4.5 is next.
      study.removeValue(3);
      assertEquals(4.5, study.getMaxValue(), 0.0);
   }

   @Test
   public void clearEmptiesEverySeries() {
      TAStudyIKH study = study(bars(12), parameters(2, COLORS));
      study.clear();
      // Once cleared, getValue still prints the header with the intervals but no series.
      assertEquals("IKH: 2, 3, 4: ", study.getValue(7));
      assertTrue(study.m_values.isEmpty());
   }

   @Test
   public void cloneKeepsTheOriginalAndParametersChangeTheResult() throws Exception {
      TAStudyIKH study = study(bars(12), parameters(2, COLORS));
      String value = study.getValue(7);
      Vector<Double> line = new Vector<Double>(study.m_values);
      TAStudyIKH copy = (TAStudyIKH)study.clone();
      // Replacing a parameter in the copy and recomputing it must leave the original's text and
      // line as they were.
      copy.getParameters()[0] = new TAParameter("Tenkan Average Interval", TAParameter.Type.INTERVAL, 3);
      copy.computeAll();
      assertEquals("IKH: 3, 3, 4: Tenkan:4.250 Kijun:4.250 Chikou:3.250 Senkou Span A:2.750 Senkou Span B:2.500 ", copy.getValue(7));
      assertEquals(value, study.getValue(7));
      assertEquals(line, study.m_values);

      // Giving the original the copy's Tenkan interval of 3 must then reproduce the copy's result.
      study.setParameters(parameters(3, COLORS));
      study.computeAll();
      assertEquals(copy.getValue(7), study.getValue(7));
   }

   // The bars of CLOSES, each a quarter above and below its close.
   private static Vector<DataItem> bars(int count) {
      Vector<DataItem> bars = new Vector<DataItem>();
      for(int index = 0; index < count; ++index) {
         DataItem item = new DataItem();
         item.m_close = CLOSES[index];
         item.m_high = CLOSES[index] + 0.25;
         item.m_low = CLOSES[index] - 0.25;
         bars.add(item);
      }
      return bars;
   }

   private static TAParameter[] parameters(int tenkanInterval, int... colors) {
      // Six colors make nine parameters; calling with no colors makes only three, and the study
      // then draws everything in its chart-line color.
      TAParameter[] parameters = new TAParameter[3 + colors.length];
      parameters[0] = new TAParameter("Tenkan Average Interval", TAParameter.Type.INTERVAL, tenkanInterval);
      parameters[1] = new TAParameter("Kijun-Senkou Interval", TAParameter.Type.INTERVAL, 3);
      parameters[2] = new TAParameter("Senkou Span B Average Interval", TAParameter.Type.INTERVAL, 4);
      for(int index = 0; index < colors.length; ++index) {
         parameters[3 + index] = new TAParameter("Color", TAParameter.Type.COLOR, colors[index]);
      }
      return parameters;
   }

   private static TAStudyIKH study(Vector<DataItem> bars, TAParameter[] parameters) {
      TAStudyIKH study = new TAStudyIKH(parameters);
      study.setDataSource(() -> bars);
      study.computeAll();
      return study;
   }

   private static Bitmap draw(TAStudyIKH study) {
      // With twelve bars the end index is 11, so x takes 440 / 11 = 40 pixels per bar; the range
      // 2.0 to 4.75 makes y 275 / 2.75 = 100 pixels per unit.
      Bitmap bitmap = Bitmap.createBitmap(440, 275, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(Color.WHITE);
      study.draw(new Canvas(bitmap));
      return bitmap;
   }

   // The pixel where the study puts value at bar index.
   private static int colorAt(Bitmap bitmap, TAStudyIKH study, double index, double value) {
      double range = study.getMaxValue() - study.getMinValue();
      // The start index is 0 here. For example, bar 2.5 and value 2.25 map to x = 100 and y =
      // (4.75 - 2.25) * 100 = 250.
      int x = (int)(index * bitmap.getWidth() / study.getEndIndex());
      int y = (int)((study.getMaxValue() - value) / range * bitmap.getHeight());
      return bitmap.getPixel(x, y);
   }

   // A shade of color over the white background: each channel at least a quarter of the way from
   // white to color's.
   private static boolean isShaded(int pixel, int color) {
      // The shifts 0, 8 and 16 pick blue, green and red; alpha is not checked. For yellow, red and
      // green must be exactly 255, while blue may lie from 0 up to 255 - 255 / 4 = 192.
      for(int channel = 0; channel < 24; channel += 8) {
         int shade = pixel >> channel & 0xFF;
         int full = color >> channel & 0xFF;
         if(shade > 255 - (255 - full) / 4 || shade < full) {
            return false;
         }
      }
      return true;
   }
}
