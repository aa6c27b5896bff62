package com.lanlabex.event;

import java.util.EventObject;

/**
 * A position report from a rotor: its source is the rotor, its heading the bearing it reported.
 */
public class RotorEvent extends EventObject
{
       private double heading = 0;
       
       public RotorEvent(Object source, double heading)
       {
           super(source);
           this.heading = heading;
       }
       
       public double getHeading()
       {
           return heading;
       }
}
