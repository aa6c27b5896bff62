package com.lanlabex.rotor;

import com.lanlabex.event.RotorCommandEvent;
import com.lanlabex.event.RotorEvent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A rotor controller speaking the DCU-1 style protocol: "AI1;" asks the bearing, which comes back
 * as ";xxx".
 */
public class DefaultSerialRotor extends SerialRotor {

    private int beamwidth = 60;
    private volatile double heading = 0;
    private final StringBuilder received = new StringBuilder();
    private Timer pollTimer;

    public void setBeamwidth(int beamwidth) {
        this.beamwidth = beamwidth;
    }

    public int getBeamwidth() {
        return beamwidth;
    }

    /**
     * The bearing of the last report, 0 until the first one.
     */
    public double getHeading() {
        return heading;
    }

    public void queryPosition() throws IOException {
        send("AI1;");
    }

    /**
     * A command for this rotor's name sets the target bearing and starts the turn; the new heading
     * comes with the next report.
     */
    public void rotorCommandEventOccurred(RotorCommandEvent evt) throws IOException {
        if (getName().equals(evt.getRotor())) {
            send(String.format("AP1%03d;AM1;", Math.round(evt.getHeading())));
        }
    }

    /**
     * While enabled the position is asked about once a second.
     */
    public synchronized void enablePolling(boolean b) {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (b) {
            pollTimer = new Timer("Polling " + getName(), true);
            pollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        queryPosition();
                    } catch (IOException ex) {
                        Logger.getLogger(DefaultSerialRotor.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }, 1000, 1000);
        }
    }

    @Override
    public void closeConnection() {
        enablePolling(false);
        super.closeConnection();
    }

    /**
     * Each complete ";xxx" becomes a RotorEvent; an incomplete one waits for the rest.
     */
    @Override
    protected void dataReceived(String text) {
        received.append(text);
        int start;
        while ((start = received.indexOf(";")) >= 0 && received.length() >= start + 4) {
            String digits = received.substring(start + 1, start + 4);
            if (digits.matches("[0-9]{3}")) {
                received.delete(0, start + 4);
                heading = Integer.parseInt(digits);
                fireRotorEvent(new RotorEvent(this, heading));
            } else {
                received.delete(0, start + 1);
            }
        }
    }
}
