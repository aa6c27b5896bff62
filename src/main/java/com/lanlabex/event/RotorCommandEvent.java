/*
 * Event that carries a rotor name and a heading value, both fixed at construction and read back
 * through getters; it also declares three public static double constants.
 */
package com.lanlabex.event;

import java.util.EventObject;

public class RotorCommandEvent extends EventObject
{
       private String rotor = "";
       /**
        * The three constants are large negative values, each different from the others.
        */
       public static double TURN_CCW = -10000000;
       public static double TURN_CW = -20000000;
       public static double CAL_TORNADO_TUNER = -30000000;
       private double heading = 0;
       
       public RotorCommandEvent(Object source, String rotor, double heading)
       {
           super(source);
           this.rotor = rotor;
           this.heading = heading;
       }
       
       public double getHeading()
       {
           return heading;
       }

       public String getRotor()
       {
           return rotor;
       }
       
       
}
