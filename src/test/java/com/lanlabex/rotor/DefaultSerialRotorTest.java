/*
 * Feeds text straight to dataReceived, with no port open, and watches two listeners; the second
 * removes itself on its first event.
 */
package com.lanlabex.rotor;

import com.lanlabex.event.RotorEvent;
import com.lanlabex.event.RotorEventListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class DefaultSerialRotorTest {

    @Test
    public void answersSplitOverReadsOrAmidNoiseBecomeOneEventEach() {
        final DefaultSerialRotor rotor = new DefaultSerialRotor();
        final List<Double> all = new ArrayList<Double>();
        final List<Double> once = new ArrayList<Double>();
        rotor.addRotorEventListener(new RotorEventListener() {
            public void rotorEventOccurred(RotorEvent evt) {
                all.add(evt.getHeading());
            }
        });
        rotor.addRotorEventListener(new RotorEventListener() {
            public void rotorEventOccurred(RotorEvent evt) {
                once.add(evt.getHeading());
                rotor.removeRotorEventListener(this);
            }
        });
        // ";1" then "35" makes ";135", so 135 is reported.
        rotor.dataReceived(";1");
        rotor.dataReceived("35");
        // In ";;4;090;3" the starts ";;4;" and ";4;0" fail the digit check and lose one character
        // each. Then ";090" gives 90, and ";3" waits for "59" to form 359.
        rotor.dataReceived("x;;4;090;3");
        rotor.dataReceived("59");
        assertEquals(List.of(135.0, 90.0, 359.0), all);
        // The listener list is copy-on-write, so removing itself mid-event works, and it hears
        // only the first report.
        assertEquals(List.of(135.0), once);
        assertEquals(359, rotor.getHeading(), 0);
    }
}
