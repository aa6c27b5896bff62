package com.lanlabex.ghmap;

import com.lanlabex.rotor.DefaultSerialRotor;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The map program as main builds it, against the rotor stand-in in stubs/ on a pseudo-terminal.
 */
public class RotorMapFrameTest {

    private File dir;
    private String port;
    private Process standin;
    private final List<RotorMapFrame> maps = new ArrayList<RotorMapFrame>();

    @Before
    public void startStandin() throws Exception {
        new File("rotormapconfig.ini").delete();
        dir = Files.createTempDirectory("rotor").toFile();
        port = new File(dir, "rotorA").getPath();
        standin = new ProcessBuilder("bash", new File("../stubs/rotor-standin.sh").getPath(), port, "135")
                .directory(new File(".")).inheritIO().start();
        waitFor(() -> new File(port).exists());
        System.setProperty("gnu.io.rxtx.SerialPorts", port);
    }

    @After
    public void stop() throws Exception {
        onEdt(() -> {
            for (RotorMapFrame map : maps) {
                for (DefaultSerialRotor rotor : map.configFrame.getRotors()) {
                    if (rotor != null) {
                        rotor.closeConnection();
                    }
                }
                map.configFrame.dispose();
                map.dispose();
            }
            return null;
        });
        standin.destroy();
        standin.waitFor();
        new File("rotormapconfig.ini").delete();
        dir.delete();
    }

    @Test
    public void connectShowsBearingAndCheckboxThenDisconnectClosesThePort() throws Exception {
        RotorMapFrame map = newMap();
        RotorConfigurationFrame config = map.configFrame;
        JToggleButton button = find(config, JToggleButton.class).get(0);
        onEdt(() -> {
            config.setPort(0, port);
            config.setAntName(0, "Yagi");
            button.doClick();
            return null;
        });
        waitFor(() -> "Connected".equals(button.getText()));
        assertEquals(135, config.getRotors()[0].getHeading(), 0);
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

    @Test
    public void connectWithNoPortChosenAsksForOne() throws Exception {
        RotorConfigurationFrame config = newMap().configFrame;
        JToggleButton button = find(config, JToggleButton.class).get(0);
        EventQueue.invokeLater(() -> button.doClick());
        AtomicReference<JDialog> dialog = new AtomicReference<JDialog>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    dialog.set((JDialog) w);
                }
            }
            return dialog.get() != null;
        });
        JOptionPane pane = find(dialog.get(), JOptionPane.class).get(0);
        assertEquals("You must select a port.", pane.getMessage());
        onEdt(() -> {
            dialog.get().dispose();
            return null;
        });
        waitFor(() -> !button.isSelected());
        assertNull(config.getRotors()[0]);
    }

    @Test
    public void settingsSavedOnCloseAreRestoredByTheNextStart() throws Exception {
        RotorMapFrame first = newMap();
        RotorConfigurationFrame config = first.configFrame;
        JToggleButton button = find(config, JToggleButton.class).get(0);
        onEdt(() -> {
            config.setPort(0, port);
            config.setAntName(0, "Yagi");
            config.setBeamwidth(0, "40");
            button.doClick();
            return null;
        });
        waitFor(() -> "Connected".equals(button.getText()));
        onEdt(() -> {
            config.dispatchEvent(new WindowEvent(config, WindowEvent.WINDOW_CLOSING));
            button.doClick();
            return null;
        });

        RotorConfigurationFrame restored = newMap().configFrame;
        assertEquals("Yagi", restored.getAntName(0));
        assertEquals(port, restored.getPort(0));
        JToggleButton restoredButton = find(restored, JToggleButton.class).get(0);
        waitFor(() -> "Connected".equals(restoredButton.getText()));
        assertEquals(40, restored.getRotors()[0].getBeamwidth());
        assertEquals("Antenna 2", restored.getAntName(1));
        assertNull(restored.getRotors()[1]);
    }

    private RotorMapFrame newMap() throws Exception {
        RotorMapFrame map = onEdt(() -> new RotorMapFrame());
        maps.add(map);
        return map;
    }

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
