package com.lanlabex.ghmap;

import com.lanlabex.event.RotorCommandEvent;
import com.lanlabex.event.RotorEvent;
import com.lanlabex.event.RotorEventListener;
import com.lanlabex.rotor.DefaultSerialRotor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

/**
 * The map: a beam from the centre for each connected rotor, at its last heading (0 at the top,
 * clockwise) and as wide as its beamwidth, and beside it a checkbox for each connected rotor.
 */
public class RotorMapFrame extends javax.swing.JFrame implements RotorEventListener {

    private static final Color[] BEAM_COLORS = {Color.RED, Color.BLUE, new Color(0, 150, 0), Color.MAGENTA, Color.ORANGE};
    /**
     * Holds the rows; slot i of its getRotors() is drawn in BEAM_COLORS[i].
     */
    RotorConfigurationFrame configFrame;
    /**
     * Slot i holds the checkbox of configFrame's rotor i while that rotor is connected.
     */
    private JCheckBox[] rotorCheckBoxes = new JCheckBox[5];
    private BufferedImage mapImage;

    /**
     * Creates the map and its configuration window, and restores the saved rows at once.
     */
    public RotorMapFrame() {
        initComponents();
        configFrame = new RotorConfigurationFrame(this);
        try {
            configFrame.loadSettings();
        } catch (IOException ex) {
            Logger.getLogger(RotorMapFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        mapPanel = new javax.swing.JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (mapImage != null) {
                    g.drawImage(mapImage, 0, 0, getWidth(), getHeight(), null);
                }
                drawBeams((Graphics2D) g);
            }
        };
        checkboxPanel = new javax.swing.JPanel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        configMenuItem = new javax.swing.JMenuItem();
        mapImageMenuItem = new javax.swing.JMenuItem();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Rotor Map");

        mapPanel.setBackground(java.awt.Color.white);
        mapPanel.setPreferredSize(new java.awt.Dimension(500, 500));
        mapPanel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                mapPanelMouseClicked(evt);
            }
        });
        getContentPane().add(mapPanel, java.awt.BorderLayout.CENTER);

        checkboxPanel.setLayout(new javax.swing.BoxLayout(checkboxPanel, javax.swing.BoxLayout.Y_AXIS));
        getContentPane().add(checkboxPanel, java.awt.BorderLayout.EAST);

        jMenu1.setText("File");

        configMenuItem.setText("Rotor Configuration...");
        configMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(configMenuItem);

        mapImageMenuItem.setText("Open Map Image...");
        mapImageMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mapImageMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(mapImageMenuItem);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        pack();
    }

    private void configMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        configFrame.setVisible(true);
    }

    /**
     * The chosen image becomes the map's background; cancel, or a file that can't be read, leaves
     * the map as it was.
     */
    private void mapImageMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(new ImageFileFilter());
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            BufferedImage image = ImageIO.read(file);
            if (image == null) {
                throw new IOException("Not a readable image: " + file);
            }
            mapImage = image;
            mapPanel.repaint();
        } catch (IOException ex) {
            Logger.getLogger(RotorMapFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Turns each connected rotor whose checkbox is checked toward the bearing of the click from
     * the map's centre, 0 at the top, clockwise.
     */
    private void mapPanelMouseClicked(java.awt.event.MouseEvent evt) {
        double dx = evt.getX() - mapPanel.getWidth() / 2.0;
        double dy = evt.getY() - mapPanel.getHeight() / 2.0;
        int bearing = (int) Math.round(Math.toDegrees(Math.atan2(dx, -dy)) + 360) % 360;
        DefaultSerialRotor[] rotors = configFrame.getRotors();
        for (int i = 0; i < rotors.length; i++) {
            if (rotors[i] != null && rotorCheckBoxes[i] != null && rotorCheckBoxes[i].isSelected()) {
                try {
                    rotors[i].rotorCommandEventOccurred(new RotorCommandEvent(this, rotors[i].getName(), bearing));
                } catch (IOException ex) {
                    Logger.getLogger(RotorMapFrame.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    private void drawBeams(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int cx = mapPanel.getWidth() / 2;
        int cy = mapPanel.getHeight() / 2;
        int r = Math.min(cx, cy) - 10;
        DefaultSerialRotor[] rotors = configFrame.getRotors();
        for (int i = 0; i < rotors.length; i++) {
            DefaultSerialRotor rotor = rotors[i];
            if (rotor == null) {
                continue;
            }
            double heading = rotor.getHeading();
            int beamwidth = rotor.getBeamwidth();
            Color c = BEAM_COLORS[i];
            // Java's arcs start at 3 o'clock and run counter-clockwise.
            g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 90));
            g.fillArc(cx - r, cy - r, 2 * r, 2 * r, (int) Math.round(90 - heading - beamwidth / 2.0), beamwidth);
            g.setColor(c);
            double rad = Math.toRadians(heading);
            g.drawString(rotor.getName(), (int) (cx + 0.6 * r * Math.sin(rad)), (int) (cy - 0.6 * r * Math.cos(rad)));
        }
    }

    /**
     * Rotors report on their port's thread; repaint may be called from any thread.
     */
    @Override
    public void rotorEventOccurred(RotorEvent evt) {
        mapPanel.repaint();
    }

    /**
     * Rebuilds the panel beside the map with a checkbox for each connected rotor, on the event
     * dispatch thread.
     */
    public void updatePanelCheckboxes() {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                checkboxPanel.removeAll();
                DefaultSerialRotor[] rotors = configFrame.getRotors();
                for (int i = 0; i < rotors.length; i++) {
                    rotorCheckBoxes[i] = null;
                    if (rotors[i] != null) {
                        rotorCheckBoxes[i] = new JCheckBox(rotors[i].getName());
                        checkboxPanel.add(rotorCheckBoxes[i]);
                    }
                }
                checkboxPanel.revalidate();
                checkboxPanel.repaint();
                mapPanel.repaint();
            }
        });
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new RotorMapFrame().setVisible(true);
            }
        });
    }

    private javax.swing.JPanel checkboxPanel;
    private javax.swing.JMenuItem configMenuItem;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem mapImageMenuItem;
    private javax.swing.JPanel mapPanel;
}
