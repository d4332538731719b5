package com.zalrilio.chart.ta;

/** One parameter of a study: an interval or a color, held as an Integer. */
public class TAParameter implements Cloneable {
   private final String m_name;
   private final Type m_type;
   private final Object m_value;

   public TAParameter(String m_name, Type m_type, Object m_value) {
      this.m_name = m_name;
      this.m_type = m_type;
      this.m_value = m_value;
   }

   public enum Type {
      INTERVAL,
      COLOR;
   }

   public Integer getInterval() {
      return (Integer)this.m_value;
   }

   public Integer getColor() {
      return (Integer)this.m_value;
   }

   public TAParameter clone() throws CloneNotSupportedException {
      return (TAParameter)super.clone();
   }
}
