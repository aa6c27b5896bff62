/*
 * Builds maps and configuration windows on the event dispatch thread and connects their rows to
 * ports that a bash script in stubs creates. It then checks headings, checkboxes, map clicks,
 * restored rows, the background image and logged errors. Each port path is added to the
 * gnu.io.rxtx.SerialPorts property so that RXTX lists it. Every frame and script a test starts is
 * recorded, so stop can close the ports, dispose the windows and end the scripts even after a
 * failed assertion.
 */
package com.lanlabex.ghmap;

import com.lanlabex.event.RotorEvent;
import com.lanlabex.event.RotorEventListener;
import com.lanlabex.rotor.DefaultSerialRotor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The map program as main builds it, and the configuration window alone, against the rotor
 * stand-in in stubs/ on a pseudo-terminal.
 */
public class RotorMapFrameTest {

    /**
     * Temporary folder that holds the port paths the scripts create; stop deletes it.
     */
    private File dir;
    /**
     * Path of the first port, whose script reports bearing 135.
     */
    private String port;
    /**
     * Script processes, in start order; stop destroys each one and waits for it to end.
     */
    private final List<Process> standins = new ArrayList<Process>();
    private final List<RotorMapFrame> maps = new ArrayList<RotorMapFrame>();
    private final List<RotorConfigurationFrame> configs = new ArrayList<RotorConfigurationFrame>();

    /**
     * Removes rotormapconfig.ini from the working directory, the same file stop deletes, so no
     * test starts with one left behind.
     */
    @Before
    public void startStandin() throws Exception {
        new File("rotormapconfig.ini").delete();
        dir = Files.createTempDirectory("rotor").toFile();
        port = startStandin("rotorA", 135);
    }

    /**
     * Starts one script for the path and bearing and waits until the path exists, so RXTX is never
     * told of a port that is not there yet. The first script replaces any earlier value of the
     * property; later ones append with a colon, so the second gives "<dir>/rotorA:<dir>/rotorB".
     */
    private String startStandin(String name, int bearing) throws Exception {
        String path = new File(dir, name).getPath();
        // The script path is relative to the working directory; inheritIO sends its output to the
        // test's console.
        standins.add(new ProcessBuilder("bash", "../stubs/rotor-standin.sh", path, "" + bearing).inheritIO().start());
        waitFor(() -> new File(path).exists());
        String listed = System.getProperty("gnu.io.rxtx.SerialPorts");
        // The size is checked after the add, so 1 means this is the first script of the current
        // test.
        System.setProperty("gnu.io.rxtx.SerialPorts", standins.size() == 1 ? path : listed + ":" + path);
        return path;
    }

    /**
     * Closes every connected rotor and disposes every frame in one task on the dispatch thread.
     * Only then are the scripts destroyed and waited for, so no port is still open when its script
     * ends.
     */
    @After
    public void stop() throws Exception {
        onEdt(() -> {
            for (RotorConfigurationFrame config : configs) {
                for (DefaultSerialRotor rotor : config.getRotors()) {
                    if (rotor != null) {
                        rotor.closeConnection();
                    }
                }
                config.dispose();
            }
            for (RotorMapFrame map : maps) {
                map.dispose();
            }
            return null;
        });
        for (Process standin : standins) {
            standin.destroy();
            standin.waitFor();
        }
        new File("rotormapconfig.ini").delete();
        dir.delete();
    }

    /**
     * Connecting shows the reported bearing and adds a checkbox; disconnecting removes both and
     * frees the port.
     */
    @Test
    public void connectShowsBearingAndCheckboxThenDisconnectClosesThePort() throws Exception {
        RotorMapFrame map = newMap();
        RotorConfigurationFrame config = map.configFrame;
        JToggleButton button = connectRow(config, 0, port, "Yagi");
        // The heading is already 135 once the button reads Connected, so no wait is needed.
        assertEquals(135, config.getRotors()[0].getHeading(), 0);
        // updatePanelCheckboxes rebuilds the panel later on the dispatch thread, so the checkbox
        // is polled for.
        waitFor(() -> checkbox(map, "Yagi") != null);

        onEdt(() -> {
            button.doClick();
            return null;
        });
        waitFor(() -> checkbox(map, "Yagi") == null);
        assertEquals("Connect", button.getText());
        assertNull(config.getRotors()[0]);
        // The port is free again: opening it once more does not throw PortInUseException.
        config.getSerialRotor("again", port).closeConnection();
    }

    /**
     * Clicking Connect with no port chosen shows a message and leaves the row unconnected.
     */
    @Test
    public void connectWithNoPortChosenAsksForOne() throws Exception {
        RotorConfigurationFrame config = newMap().configFrame;
        JToggleButton button = find(config, JToggleButton.class).get(0);
        // invokeLater, not onEdt: the message dialog is modal, and invokeAndWait would block until
        // it closed.
        EventQueue.invokeLater(() -> button.doClick());
        JDialog dialog = showingDialog();
        assertEquals("You must select a port.", find(dialog, JOptionPane.class).get(0).getMessage());
        onEdt(() -> {
            dialog.dispose();
            return null;
        });
        // The toggle is released only after the dialog is dismissed, so this is polled for.
        waitFor(() -> !button.isSelected());
        assertNull(config.getRotors()[0]);
    }

    /**
     * A beamwidth set as text, a name and a port, saved when the window closes, come back in a
     * fresh map, and that map reconnects the row without a click.
     */
    @Test
    public void settingsSavedOnCloseAreRestoredByTheNextStart() throws Exception {
        RotorConfigurationFrame config = newMap().configFrame;
        onEdt(() -> {
            config.setBeamwidth(0, "40");
            return null;
        });
        JToggleButton button = connectRow(config, 0, port, "Yagi");
        onEdt(() -> {
            // The close comes first while the row is connected; the click afterwards disconnects
            // it, so the next map can open the same port.
            config.dispatchEvent(new WindowEvent(config, WindowEvent.WINDOW_CLOSING));
            button.doClick();
            return null;
        });

        RotorConfigurationFrame restored = newMap().configFrame;
        assertEquals("Yagi", restored.getAntName(0));
        assertEquals(port, restored.getPort(0));
        JToggleButton restoredButton = find(restored, JToggleButton.class).get(0);
        // No click is made on the restored window, so reaching Connected shows that the row
        // reconnects by itself.
        waitFor(() -> "Connected".equals(restoredButton.getText()));
        assertEquals(40, restored.getRotors()[0].getBeamwidth());
    }

    /**
     * Two rotors are connected and only Yagi is checked; a click must turn Yagi and leave Quad at
     * 200.
     */
    @Test
    public void clickTurnsOnlyTheCheckedRotorToTheClickedBearing() throws Exception {
        String other = startStandin("rotorB", 200);
        RotorMapFrame map = newMap();
        RotorConfigurationFrame config = map.configFrame;
        connectRow(config, 0, port, "Yagi");
        connectRow(config, 1, other, "Quad");
        waitFor(() -> checkbox(map, "Yagi") != null && checkbox(map, "Quad") != null);
        DefaultSerialRotor checked = config.getRotors()[0];
        DefaultSerialRotor unchecked = config.getRotors()[1];
        List<Double> reports = new CopyOnWriteArrayList<Double>();
        JCheckBox yagi = checkbox(map, "Yagi");
        onEdt(() -> {
            yagi.doClick();
            // Component 0 is the map panel, since it is the first thing initComponents adds to the
            // content pane.
            JPanel panel = (JPanel) map.getContentPane().getComponent(0);
            // Right of the centre: bearing 90.
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0,
                    panel.getWidth() / 2 + 100, panel.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
            // Added after the click, so any turn sent to Quad would show in the reports that
            // follow.
            unchecked.addRotorEventListener(new RotorEventListener() {
                public void rotorEventOccurred(RotorEvent evt) {
                    reports.add(evt.getHeading());
                }
            });
            return null;
        });
        // From dx = 100 and dy = 0, atan2(100, -0) gives 90 degrees, and (90 + 360) % 360 = 90.
        waitFor(() -> checked.getHeading() == 90);
        // At least two reports are waited for, so the last one comes well after the click; it must
        // still be 200.
        waitFor(() -> reports.size() >= 2);
        assertEquals(200, reports.get(reports.size() - 1), 0);
    }

    /**
     * A 4 by 4 green PNG chosen through the File menu must fill the map panel.
     */
    @Test
    public void chosenImageBecomesTheMapBackground() throws Exception {
        RotorMapFrame map = newMap();
        File png = new File(dir, "map.png");
        BufferedImage green = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        Graphics g = green.getGraphics();
        g.setColor(Color.GREEN);
        g.fillRect(0, 0, 4, 4);
        ImageIO.write(green, "png", png);
        // Item 1 is the second item added to the File menu, the one that opens the image.
        JMenuItem open = map.getJMenuBar().getMenu(0).getItem(1);
        // invokeLater, because the file chooser's dialog is modal.
        EventQueue.invokeLater(() -> open.doClick());
        JFileChooser chooser = find(showingDialog(), JFileChooser.class).get(0);
        // With the accept-all filter switched off, the image filter is the only choice.
        assertEquals(1, chooser.getChoosableFileFilters().length);
        assertTrue(chooser.getFileFilter() instanceof ImageFileFilter);
        onEdt(() -> {
            chooser.setSelectedFile(png);
            chooser.approveSelection();
            return null;
        });
        // The map is painted once the chooser's dialog has returned to the menu item's action.
        waitFor(() -> onEdt(() -> {
            JPanel panel = (JPanel) map.getContentPane().getComponent(0);
            BufferedImage shot = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
            // paint draws straight into the image, so this works even though the frame is never
            // shown. With the preferred 500 by 500 panel, r is 240. Point (10,10) lies about 339
            // pixels from the centre, outside every beam, so it shows only the stretched image.
            panel.paint(shot.getGraphics());
            return shot.getRGB(10, 10) == green.getRGB(0, 0);
        }));
    }

    /**
     * Polls every window for a JDialog that is showing. If several are showing, the last one found
     * is returned.
     */
    private static JDialog showingDialog() throws Exception {
        AtomicReference<JDialog> dialog = new AtomicReference<JDialog>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    dialog.set((JDialog) w);
                }
            }
            return dialog.get() != null;
        });
        return dialog.get();
    }

    /**
     * A port that appears after the window was built cannot be chosen until the window is shown
     * again. Showing it keeps the port already chosen in row 0.
     */
    @Test
    public void showingTheWindowOffersPortsFoundSinceItWasBuilt() throws Exception {
        RotorConfigurationFrame config = newMap().configFrame;
        String later = startStandin("rotorB", 10);
        onEdt(() -> {
            config.setPort(0, port);
            config.setPort(1, later);
            return null;
        });
        // The later port is not in the list yet, so the row keeps reading NONE.
        assertEquals("NONE", config.getPort(1));
        onEdt(() -> {
            config.setVisible(true);
            config.setPort(1, later);
            return null;
        });
        assertEquals(later, config.getPort(1));
        assertEquals(port, config.getPort(0));
    }

    /**
     * Asking twice to connect, then twice to disconnect, leaves the row connected and then
     * disconnected, with matching button text.
     */
    @Test
    public void connectLeavesTheRowAsAskedWhateverItWas() throws Exception {
        RotorConfigurationFrame config = newMap().configFrame;
        JToggleButton button = find(config, JToggleButton.class).get(0);
        onEdt(() -> {
            config.setPort(0, port);
            config.connect(0, true);
            config.connect(0, true);
            return null;
        });
        waitFor(() -> "Connected".equals(button.getText()));
        assertNotNull(config.getRotors()[0]);
        onEdt(() -> {
            config.connect(0, false);
            config.connect(0, false);
            return null;
        });
        // Disconnecting takes effect within the same dispatch task, so no wait is needed here.
        assertEquals("Connect", button.getText());
        assertNull(config.getRotors()[0]);
    }

    /**
     * A configuration window without a map connects, disconnects and closes, and its logger must
     * record nothing at SEVERE level.
     */
    @Test
    public void windowAloneConnectsAndDisconnectsWithoutErrors() throws Exception {
        List<LogRecord> severe = new CopyOnWriteArrayList<LogRecord>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.SEVERE) {
                    severe.add(record);
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger logger = Logger.getLogger(RotorConfigurationFrame.class.getName());
        logger.addHandler(handler);
        try {
            // Built on the dispatch thread and added to configs, so stop closes its rotors and
            // disposes it.
            RotorConfigurationFrame config = onEdt(() -> new RotorConfigurationFrame());
            configs.add(config);
            JToggleButton button = connectRow(config, 0, port, "Yagi");
            onEdt(() -> {
                button.doClick();
                return null;
            });
            assertEquals("Connect", button.getText());
            // Rows never chosen read "NONE", so closing the window saves them.
            assertEquals("NONE", config.getPort(1));
            onEdt(() -> {
                config.dispatchEvent(new WindowEvent(config, WindowEvent.WINDOW_CLOSING));
                return null;
            });
            // List.of() is empty, and List equality compares elements, so any severe record fails
            // the test.
            assertEquals(List.of(), severe);
        } finally {
            // The handler is removed even after a failure, so later tests do not feed it.
            logger.removeHandler(handler);
        }
    }

    /**
     * Builds the map on the dispatch thread and records both it and its configuration window for
     * stop.
     */
    private RotorMapFrame newMap() throws Exception {
        RotorMapFrame map = onEdt(() -> new RotorMapFrame());
        maps.add(map);
        configs.add(map.configFrame);
        return map;
    }

    /**
     * Chooses the port and name of a row, clicks its toggle and waits until it reads "Connected".
     */
    private static JToggleButton connectRow(RotorConfigurationFrame config, int row, String path, String name) throws Exception {
        // Assumes that the nth toggle found in depth-first order belongs to row n.
        JToggleButton button = find(config, JToggleButton.class).get(row);
        onEdt(() -> {
            config.setPort(row, path);
            config.setAntName(row, name);
            button.doClick();
            return null;
        });
        waitFor(() -> "Connected".equals(button.getText()));
        return button;
    }

    /**
     * Searches on the dispatch thread; returns null when no checkbox carries that text.
     */
    private static JCheckBox checkbox(RotorMapFrame map, String name) throws Exception {
        return onEdt(() -> {
            for (JCheckBox box : find(map, JCheckBox.class)) {
                if (name.equals(box.getText())) {
                    return box;
                }
            }
            return null;
        });
    }

    /**
     * Runs the call through invokeAndWait and rethrows its exception, unwrapped, on the calling
     * thread. It must not be called from the dispatch thread itself, because invokeAndWait refuses
     * that.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /**
     * Depth-first, a parent before its children, so nested components such as the checkboxes in
     * the side panel are found.
     */
    static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Checks the condition at least once and then every 50 ms, and fails after about ten seconds.
     * An exception thrown by the condition ends the wait at once.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(50);
        }
    }
}
