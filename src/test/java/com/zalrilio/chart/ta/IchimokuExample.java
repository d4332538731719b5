/*
 * Builds 120 hourly bars whose closes follow a slow sine wave with a small upward drift, computes
 * the Ichimoku study over them through a data source, prints its name and its text at four bars,
 * and renders it onto an 800 by 400 white bitmap saved as a PNG.
 */
package com.zalrilio.chart.ta;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The library's short example, run with mvn -B test -Dtest=IchimokuExample: a chart's data source
 * of 120 bars goes to a TAStudyIKH, which is computed, labelled and drawn into target/ichimoku.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IchimokuExample {
   @Test
   public void run() throws Exception {
      Vector<DataItem> bars = new Vector<DataItem>();
      for(int index = 0; index < 120; ++index) {
         DataItem item = new DataItem();
         // Adds a 0.05 sine swing and a 0.0004 rise per bar to 1.2345, then rounds to four decimal
         // places; bar 9 gives 1.2345 + 0.0421 + 0.0036 = 1.2802.
         item.m_close = Math.round((1.2345 + 0.05 * Math.sin(index / 9.0) + 0.0004 * index) * 10000) / 10000.0;
         item.m_high = item.m_close + 0.0015;
         item.m_low = item.m_close - 0.0015;
         // Bars are 3600000 milliseconds, one hour, apart.
         item.m_datetime = 1700000000000L + index * 3600000L;
         bars.add(item);
      }

      TAStudyIKH study = new TAStudyIKH();
      // The lambda hands back the same vector each time, so the study reads these bars as they
      // stand when it computes.
      study.setDataSource(() -> bars);
      study.computeAll();
      System.out.println(study.getName());
      for(int index : new int[]{10, 30, 60, 100}) {
         System.out.println(index + ": " + study.getValue(index));
      }

      Bitmap bitmap = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(Color.WHITE);
      // The study draws straight onto the bitmap's canvas, over the white already erased into it.
      study.draw(new Canvas(bitmap));
      try(FileOutputStream out = new FileOutputStream("target/ichimoku.png")) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Drawn into target/ichimoku.png");
   }
}
