package com.lanlabex.ghmap;

import com.lanlabex.event.RotorEvent;
import com.lanlabex.event.RotorEventListener;
import com.lanlabex.rotor.DefaultSerialRotor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;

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
                drawBeams((Graphics2D) g);
            }
        };
        checkboxPanel = new javax.swing.JPanel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        configMenuItem = new javax.swing.JMenuItem();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Rotor Map");

        mapPanel.setBackground(java.awt.Color.white);
        mapPanel.setPreferredSize(new java.awt.Dimension(500, 500));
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

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        pack();
    }

    private void configMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        configFrame.setVisible(true);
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
                for (DefaultSerialRotor rotor : configFrame.getRotors()) {
                    if (rotor != null) {
                        checkboxPanel.add(new JCheckBox(rotor.getName()));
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
    private javax.swing.JPanel mapPanel;
}
