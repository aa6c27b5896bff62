/*
 * Receives each RotorEvent that a SerialRotor hands out through fireRotorEvent.
 */
package com.lanlabex.event;

import java.util.EventListener;

public interface RotorEventListener extends EventListener
{
       void rotorEventOccurred(RotorEvent evt);
}
