package com.lanlabex.rotor;

import com.lanlabex.event.RotorEvent;
import com.lanlabex.event.RotorEventListener;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What any rotor on a serial port has: a name, a baud rate, the open port, its listeners and the
 * sending of text. Subclasses speak a protocol through send and dataReceived.
 */
public abstract class SerialRotor {

    private String name = "";
    private int baudRate = 9600;
    private SerialPort serialPort;
    private InputStream in;
    private OutputStream out;
    /**
     * Copied on write, so a listener may remove itself while it is being told of an event.
     */
    private final List<RotorEventListener> listeners = new CopyOnWriteArrayList<RotorEventListener>();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    /**
     * Opens the named port at the baud rate set, 8 data bits, no parity, 1 stop bit; text that
     * arrives is handed to dataReceived on the port's event thread.
     */
    public void openConnection(String portName) throws TooManyListenersException, NoSuchPortException, PortInUseException, IOException, UnsupportedCommOperationException {
        CommPortIdentifier id = CommPortIdentifier.getPortIdentifier(portName);
        serialPort = (SerialPort) id.open(getClass().getName(), 2000);
        serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        in = serialPort.getInputStream();
        out = serialPort.getOutputStream();
        serialPort.addEventListener(new SerialPortEventListener() {
            public void serialEvent(SerialPortEvent evt) {
                if (evt.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
                    readAvailable();
                }
            }
        });
        serialPort.notifyOnDataAvailable(true);
    }

    private void readAvailable() {
        try {
            byte[] buffer = new byte[64];
            while (in.available() > 0) {
                int n = in.read(buffer);
                if (n <= 0) {
                    break;
                }
                dataReceived(new String(buffer, 0, n, StandardCharsets.US_ASCII));
            }
        } catch (IOException ex) {
            Logger.getLogger(SerialRotor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void closeConnection() {
        if (serialPort != null) {
            serialPort.removeEventListener();
            serialPort.close();
            serialPort = null;
        }
    }

    protected synchronized void send(String text) throws IOException {
        if (out == null) {
            throw new IOException("Port of " + name + " is not open.");
        }
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /**
     * Called with each piece of text as it arrives; an answer may come split over several calls.
     */
    protected abstract void dataReceived(String text);

    public void addRotorEventListener(RotorEventListener listener) {
        listeners.add(listener);
    }

    public void removeRotorEventListener(RotorEventListener listener) {
        listeners.remove(listener);
    }

    protected void fireRotorEvent(RotorEvent evt) {
        for (RotorEventListener listener : listeners) {
            listener.rotorEventOccurred(evt);
        }
    }
}
