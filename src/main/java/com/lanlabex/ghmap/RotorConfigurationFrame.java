/*
 * A Swing frame with five rows, each pairing a serial port choice, an antenna name, a beamwidth
 * and a connect toggle. Turning a row's toggle on opens a DefaultSerialRotor on the chosen port at
 * 4800 baud through getSerialRotor and stores it in rotors at that row's index. It then attaches
 * the map frame as a listener when there is one, queries the position and enables polling; turning
 * the toggle off closes the rotor and empties the slot. Port lists are "NONE" followed by the
 * serial ports that CommPortIdentifier reports, rescanned on construction and on every setVisible
 * call. Settings are written to rotormapconfig.ini in the working directory when the window
 * closes, and loadSettings reads them back, replaying saved connections by clicking toggles.
 */
package com.lanlabex.ghmap;

import com.lanlabex.event.RotorEvent;
import com.lanlabex.event.RotorEventListener;
import com.lanlabex.rotor.DefaultSerialRotor;
import com.lanlabex.rotor.SerialRotor;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TooManyListenersException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class RotorConfigurationFrame extends javax.swing.JFrame {

    /**
     * Shared by every frame in the JVM and keyed by port name. getSerialRotor puts each
     * successfully opened rotor here, so a later open on the same port replaces the earlier entry.
     */
    private static final Map<String, SerialRotor> comRotorMap = Collections.synchronizedMap(new HashMap<String, SerialRotor>());
    /**
     * Each constructor call assigns a new Object to this static field, and getSerialRotor
     * synchronizes on whatever it holds at call time.
     */
    private static Object lock;
    /**
     * Result of the most recent port scan, with "NONE" always first.
     */
    private Vector<String> ports;
    /**
     * These four lists are filled in row order by the constructor, so index i in each of them
     * refers to the same row, 0 to 4.
     */
    private ArrayList<JComboBox> comboBoxes = new ArrayList<JComboBox>();
    private ArrayList<JTextField> nameFields = new ArrayList<JTextField>();
    private ArrayList<JComboBox> beamwidthBoxes = new ArrayList<JComboBox>();
    private ArrayList<JToggleButton> connectButtons = new ArrayList<JToggleButton>();
    private RotorMapFrame mapFrame;
    /**
     * One slot per row, null while that row is not connected; doConnectAction reads it to tell
     * whether a connect attempt succeeded.
     */
    private DefaultSerialRotor[] rotors = new DefaultSerialRotor[5];
    /**
     * Creates new form RotorConfigurationFrame
     */
    public RotorConfigurationFrame() {
        lock = new Object();
        initComponents();
        // The order of these adds fixes the row index that each toggle handler passes, from 0 for
        // row 1 to 4 for row 5.
        comboBoxes.add(portComboBox1);
        comboBoxes.add(portComboBox2);
        comboBoxes.add(portComboBox3);
        comboBoxes.add(portComboBox4);
        comboBoxes.add(portComboBox5);
        
        nameFields.add(antTextField1);
        nameFields.add(antTextField2);
        nameFields.add(antTextField3);
        nameFields.add(antTextField4);
        nameFields.add(antTextField5);
        
        beamwidthBoxes.add(beamwidthComboBox1);
        beamwidthBoxes.add(beamwidthComboBox2);
        beamwidthBoxes.add(beamwidthComboBox3);
        beamwidthBoxes.add(beamwidthComboBox4);
        beamwidthBoxes.add(beamwidthComboBox5);
        
        connectButtons.add(jToggleButton1);
        connectButtons.add(jToggleButton2);
        connectButtons.add(jToggleButton3);
        connectButtons.add(jToggleButton4);
        connectButtons.add(jToggleButton5);
        
        // initComponents gives the other four toggles their "Connect" label but not this one, so
        // the label is set here.
        jToggleButton5.setText("Connect");
        
        // Must come after the combo boxes are added to comboBoxes, because setPortOptions only
        // touches boxes in that list.
        ports = getAvailablePortNames();
        setPortOptions(ports);
        
    }
    
    /**
     * Without a map frame, rotors get no map listener.
     */
    public RotorConfigurationFrame(RotorMapFrame mapFrame) {
        // this() builds all the widgets first; the map frame is only stored afterwards and is read
        // later by doConnectAction.
        this();
        this.mapFrame = mapFrame;
    }
    
    /**
     * Re-scans ports whenever the frame is shown or hidden and offers them in the combo boxes.
     */
    @Override
    public void setVisible(boolean b)
    {
        super.setVisible(b);
        
        ports = getAvailablePortNames();
        setPortOptions(ports);
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel6 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        portComboBox1 = new javax.swing.JComboBox<String>();
        antTextField1 = new javax.swing.JTextField();
        beamwidthComboBox1 = new javax.swing.JComboBox<String>();
        jToggleButton1 = new javax.swing.JToggleButton();
        jPanel2 = new javax.swing.JPanel();
        portComboBox2 = new javax.swing.JComboBox<String>();
        antTextField2 = new javax.swing.JTextField();
        beamwidthComboBox2 = new javax.swing.JComboBox<String>();
        jToggleButton2 = new javax.swing.JToggleButton();
        jPanel3 = new javax.swing.JPanel();
        portComboBox3 = new javax.swing.JComboBox<String>();
        antTextField3 = new javax.swing.JTextField();
        beamwidthComboBox3 = new javax.swing.JComboBox<String>();
        jToggleButton3 = new javax.swing.JToggleButton();
        jPanel4 = new javax.swing.JPanel();
        portComboBox4 = new javax.swing.JComboBox<String>();
        antTextField4 = new javax.swing.JTextField();
        beamwidthComboBox4 = new javax.swing.JComboBox<String>();
        jToggleButton4 = new javax.swing.JToggleButton();
        jPanel5 = new javax.swing.JPanel();
        portComboBox5 = new javax.swing.JComboBox<String>();
        antTextField5 = new javax.swing.JTextField();
        beamwidthComboBox5 = new javax.swing.JComboBox<String>();
        jToggleButton5 = new javax.swing.JToggleButton();

        // Wide enough for the four columns; pack() later sizes the frame to its preferred size.
        setMinimumSize(new java.awt.Dimension(400, 129));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        // A vertical BoxLayout stacks the header row above the five antenna rows, from top to
        // bottom.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        // GridLayout(1, 0) makes a single row with one column per component, all of equal width,
        // so the header labels line up over the cells of the rows below.
        jPanel6.setLayout(new java.awt.GridLayout(1, 0));

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("Port");
        jPanel6.add(jLabel1);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("Name");
        jPanel6.add(jLabel2);

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3.setText("Beamwidth");
        jPanel6.add(jLabel3);

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Has no text; it only fills the header cell above the toggle column.
        jPanel6.add(jLabel4);

        getContentPane().add(jPanel6);

        jPanel1.setLayout(new java.awt.GridLayout(1, 0));
        jPanel1.add(portComboBox1);

        antTextField1.setText("Antenna 1");
        antTextField1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                antTextField1ActionPerformed(evt);
            }
        });
        jPanel1.add(antTextField1);

        // Beamwidth choices are the strings "5" to "180", which doConnectAction turns into numbers
        // with Integer.parseInt. The default of "60" matches the default that loadSettings uses.
        beamwidthComboBox1.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "5", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160", "170", "180" }));
        beamwidthComboBox1.setSelectedItem("60");
        jPanel1.add(beamwidthComboBox1);

        jToggleButton1.setText("Connect");
        jToggleButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButton1ActionPerformed(evt);
            }
        });
        jPanel1.add(jToggleButton1);

        getContentPane().add(jPanel1);

        jPanel2.setLayout(new java.awt.GridLayout(1, 0));
        jPanel2.add(portComboBox2);

        antTextField2.setText("Antenna 2");
        jPanel2.add(antTextField2);

        beamwidthComboBox2.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "5", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160", "170", "180" }));
        beamwidthComboBox2.setSelectedItem("60");
        jPanel2.add(beamwidthComboBox2);

        jToggleButton2.setText("Connect");
        jToggleButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButton2ActionPerformed(evt);
            }
        });
        jPanel2.add(jToggleButton2);

        getContentPane().add(jPanel2);

        jPanel3.setLayout(new java.awt.GridLayout(1, 0));
        jPanel3.add(portComboBox3);

        antTextField3.setText("Antenna 3");
        jPanel3.add(antTextField3);

        beamwidthComboBox3.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "5", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160", "170", "180" }));
        beamwidthComboBox3.setSelectedItem("60");
        jPanel3.add(beamwidthComboBox3);

        jToggleButton3.setText("Connect");
        jToggleButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButton3ActionPerformed(evt);
            }
        });
        jPanel3.add(jToggleButton3);

        getContentPane().add(jPanel3);

        jPanel4.setLayout(new java.awt.GridLayout(1, 0));
        jPanel4.add(portComboBox4);

        antTextField4.setText("Antenna 4");
        jPanel4.add(antTextField4);

        beamwidthComboBox4.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "5", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160", "170", "180" }));
        beamwidthComboBox4.setSelectedItem("60");
        jPanel4.add(beamwidthComboBox4);

        jToggleButton4.setText("Connect");
        jToggleButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButton4ActionPerformed(evt);
            }
        });
        jPanel4.add(jToggleButton4);

        getContentPane().add(jPanel4);

        jPanel5.setLayout(new java.awt.GridLayout(1, 0));
        jPanel5.add(portComboBox5);

        antTextField5.setText("Antenna 5");
        jPanel5.add(antTextField5);

        beamwidthComboBox5.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "5", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160", "170", "180" }));
        beamwidthComboBox5.setSelectedItem("60");
        jPanel5.add(beamwidthComboBox5);

        // Unlike the other toggles, this one gets its label in the constructor.
        jToggleButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButton5ActionPerformed(evt);
            }
        });
        jPanel5.add(jToggleButton5);

        getContentPane().add(jPanel5);

        pack();
    }

    private void antTextField1ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Each of the five toggle handlers looks up its own row's widgets by a fixed index and passes
     * them to doConnectAction; only the index differs between them.
     */
    private void jToggleButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        int idx = 0;
        JToggleButton button = connectButtons.get(idx);
        JTextField nameField = nameFields.get(idx);
        JComboBox comboBox = comboBoxes.get(idx);
        JComboBox beamwidthBox = beamwidthBoxes.get(idx);
        
        doConnectAction(button, nameField, comboBox, beamwidthBox,idx);
    }

    private void jToggleButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        int idx = 1;
        JToggleButton button = connectButtons.get(idx);
        JTextField nameField = nameFields.get(idx);
        JComboBox comboBox = comboBoxes.get(idx);
        JComboBox beamwidthBox = beamwidthBoxes.get(idx);
        
        doConnectAction(button, nameField, comboBox, beamwidthBox,idx);
    }

    private void jToggleButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        int idx = 2;
        JToggleButton button = connectButtons.get(idx);
        JTextField nameField = nameFields.get(idx);
        JComboBox comboBox = comboBoxes.get(idx);
        JComboBox beamwidthBox = beamwidthBoxes.get(idx);
        
        doConnectAction(button, nameField, comboBox, beamwidthBox,idx);
    }

    private void jToggleButton4ActionPerformed(java.awt.event.ActionEvent evt) {
        int idx = 3;
        JToggleButton button = connectButtons.get(idx);
        JTextField nameField = nameFields.get(idx);
        JComboBox comboBox = comboBoxes.get(idx);
        JComboBox beamwidthBox = beamwidthBoxes.get(idx);
        
        doConnectAction(button, nameField, comboBox, beamwidthBox,idx);
    }

    /**
     * Index 4 is the last row, matching the fifth entry added to each list in the constructor.
     */
    private void jToggleButton5ActionPerformed(java.awt.event.ActionEvent evt) {
        int idx = 4;
        JToggleButton button = connectButtons.get(idx);
        JTextField nameField = nameFields.get(idx);
        JComboBox comboBox = comboBoxes.get(idx);
        JComboBox beamwidthBox = beamwidthBoxes.get(idx);
        
        doConnectAction(button, nameField, comboBox, beamwidthBox,idx);
    }

    /**
     * Saving happens while the window is closing; an IOException is only logged, so closing goes
     * ahead without saved settings.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        try {
            saveSettings();
        } catch (IOException ex) {
            Logger.getLogger(RotorConfigurationFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Runs after Swing has already flipped the toggle, so isSelected() gives the state the user
     * asked for: selected means connect and cleared means disconnect.
     */
    private void doConnectAction(final JToggleButton button, JTextField nameField, JComboBox comboBox, JComboBox beamwidthBox, int idx){
        // Parsed before the branch, so it runs on disconnect too; every item in these boxes is
        // numeric text, so "60" gives 60.
        int beamwidth = Integer.parseInt((String)beamwidthBox.getSelectedItem());
        
        if (button.isSelected()){
            // "NONE" is the first entry from getAvailablePortNames and stands for no port chosen.
            if ("NONE".equals(comboBox.getSelectedItem())){
                JOptionPane.showMessageDialog(this, "You must select a port.");
                // Undoes the toggle the user just clicked, because nothing was opened.
                button.setSelected(false);
                return;
            }
            try {
                // Opens the port and registers the rotor; if this throws, rotors[idx] is left
                // unchanged, the exception is logged and the toggle is reset as for "NONE".
                final DefaultSerialRotor rotor = getSerialRotor(nameField.getText(), (String)comboBox.getSelectedItem());
                rotor.setBeamwidth(beamwidth);
                // The slot is filled only once the port has opened; the check after the try block
                // depends on this.
                rotors[idx] = rotor;
                if (mapFrame!=null){
                    rotor.addRotorEventListener(mapFrame);
                }
                // One-shot listener: the first RotorEvent from this rotor shows that it answered,
                // so the button reads "Connected", the listener removes itself and the map
                // checkboxes are refreshed.
                rotor.addRotorEventListener(new RotorEventListener(){
                    @Override
                    public void rotorEventOccurred(RotorEvent evt) {
                        button.setText("Connected");
                        rotor.removeRotorEventListener(this);
                        if (mapFrame!=null){
                            mapFrame.updatePanelCheckboxes();
                        }
                    }
                    
                });
                // Set before the query so that the first reply from the query moves the label on
                // to "Connected".
                button.setText("Connecting...");
                rotor.queryPosition();
                rotor.enablePolling(true);
            } catch (TooManyListenersException ex) {
                Logger.getLogger(RotorConfigurationFrame.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NoSuchPortException ex) {
                Logger.getLogger(RotorConfigurationFrame.class.getName()).log(Level.SEVERE, null, ex);
            } catch (PortInUseException ex) {
                Logger.getLogger(RotorConfigurationFrame.class.getName()).log(Level.SEVERE, null, ex);
            } catch (UnsupportedCommOperationException ex) {
                Logger.getLogger(RotorConfigurationFrame.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(RotorConfigurationFrame.class.getName()).log(Level.SEVERE, null, ex);
            }            
            // The slot, not the exception, decides the outcome: once rotors[idx] has been set, a
            // later failure inside the try block still leaves the toggle selected.
            if (rotors[idx] == null){
                button.setSelected(false);
            }
        } else {
            // Any exception here is logged, including the one thrown when the slot is null. Later
            // steps are then skipped, so the slot can stay filled and the label unchanged while
            // the toggle already shows off.
            try {
                rotors[idx].removeRotorEventListener(mapFrame);
                rotors[idx].closeConnection();
                rotors[idx] = null;
                button.setText("Connect");
                if (mapFrame!=null){
                    mapFrame.updatePanelCheckboxes();
                }
            } catch (Exception ex) {
                Logger.getLogger(RotorConfigurationFrame.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Only ports of serial type are listed; other kinds reported by CommPortIdentifier are
     * skipped. With two serial ports, COM1 and COM2, the result is ["NONE", "COM1", "COM2"].
     */
    public Vector<String> getAvailablePortNames() {
        Vector<String> rVal = new Vector<String>();
        rVal.add("NONE");

        Enumeration ports = CommPortIdentifier.getPortIdentifiers();
        while (ports.hasMoreElements()) {
            CommPortIdentifier cid = (CommPortIdentifier) ports.nextElement();
            if (cid.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                rVal.addElement(cid.getName());
            }
        }
        return rVal;
    }

    /**
     * Replaces each box's model with one over portVector, carrying over the previous selection so
     * a refresh does not reset a chosen port; a box with no selection yet starts at "NONE".
     */
    public void setPortOptions(Vector<String> portVector) {
        for (JComboBox b : comboBoxes) {
            DefaultComboBoxModel old = (DefaultComboBoxModel) b.getModel();
            String prevSelection = (String)(old.getSelectedItem());
            DefaultComboBoxModel model = new DefaultComboBoxModel(portVector);
            if (prevSelection != null){
                model.setSelectedItem(prevSelection);
            }
            b.setModel(model);
        }
    }
    
    public DefaultSerialRotor getSerialRotor(String name, String portName) throws TooManyListenersException, NoSuchPortException, PortInUseException, IOException, UnsupportedCommOperationException {
        DefaultSerialRotor rotor = new DefaultSerialRotor();
        // Name and baud rate are set before the port opens. The map is updated only after
        // openConnection returns, so a port that fails to open throws before it is recorded.
        synchronized (lock) {
            rotor.setName(name);
            // Every rotor opened through this frame uses 4800 baud.
            rotor.setBaudRate(4800);
            rotor.openConnection(portName);
            comRotorMap.put(portName, rotor);
        }
        return rotor;

    }
    
    /**
     * Returns the field itself, not a copy, so callers see slots change as rows connect and
     * disconnect, with null for rows that are not connected.
     */
    DefaultSerialRotor[] getRotors(){
        return rotors;
    }
    
    /**
     * Writes zero-based keys port0 to port4, beamwidth0 to beamwidth4, name0 to name4 and connect0
     * to connect4, in the same row order that loadSettings reads back.
     */
    public void saveSettings() throws IOException{
        Properties prop = new Properties();
        File file = new File("rotormapconfig.ini");
        if (!file.exists()) {
            file.createNewFile();
        }
        for (int i = 0; i < comboBoxes.size(); i++) {
            // Combo items are Strings, and the connect flags below are turned into "true" or
            // "false" text, because Properties.store writes only String values.
            prop.put("port" + i, comboBoxes.get(i).getSelectedItem());
        }
        for (int i = 0; i < beamwidthBoxes.size(); i++) {
            prop.put("beamwidth" + i, beamwidthBoxes.get(i).getSelectedItem());
        }
        for (int i = 0; i < nameFields.size(); i++) {
            prop.put("name" + i, nameFields.get(i).getText());
        }
        
        for (int i = 0; i < connectButtons.size(); i++) {
            prop.put("connect" + i, ""+connectButtons.get(i).isSelected());
        }
        
        // The file is rewritten in full each time, and try-with-resources closes the stream even
        // if store throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            prop.store(out,
                    "Settings for rotor map");
        }
    }
    
    public void loadSettings() throws IOException{
        for (int i = 0; i < comboBoxes.size(); i++) {
            // Resets every port box first. JComboBox.setSelectedItem leaves the selection
            // unchanged for an item that is not in an uneditable list, so a saved port that is no
            // longer present ends up as "NONE" and not as the previous choice.
            comboBoxes.get(i).setSelectedItem("NONE");
        }
        
        Properties prop = new Properties();
        File file = new File("rotormapconfig.ini");
        // A missing file is created empty, so nothing is loaded and every row falls back to the
        // defaults below.
        if (!file.exists()) {
            file.createNewFile();
        }
        
        try (FileInputStream in = new FileInputStream(file)) {
            prop.load(in);
        }
        
        for (int i = 0; i < comboBoxes.size(); i++) {
            String port = prop.getProperty("port" + i, "NONE");
            comboBoxes.get(i).setSelectedItem(port);
        }
        
        for (int i = 0; i < beamwidthBoxes.size(); i++) {
            String beamwidth = prop.getProperty("beamwidth" + i, "60");
            // A saved beamwidth that is not one of the listed values, such as "65", leaves the box
            // at its current selection.
            beamwidthBoxes.get(i).setSelectedItem(beamwidth);
        }
        
        for (int i = 0; i < nameFields.size(); i++) {
            // Keys are zero-based but the default names are one-based: i = 0 gives "Antenna 1".
            String name = prop.getProperty("name" + i, "Antenna "+(i + 1));
            nameFields.get(i).setText(name);
        }

        // Runs last so that each click connects with the port, name and beamwidth just loaded.
        // doClick goes through the same handler as a user click, so a row that is already
        // connected would be turned off instead.
        for (int i = 0; i < connectButtons.size(); i++) {
            String connect = prop.getProperty("connect" + i, "false");
            if (Boolean.parseBoolean(connect)){
                connectButtons.get(i).doClick();
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds the frame on the event dispatch thread with no map frame and does not call
        // loadSettings, so saved settings are not applied on this path.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new RotorConfigurationFrame().setVisible(true);
            }
        });
    }
    /**
     * These package-level accessors take a zero-based row index; an index outside 0 to 4 throws
     * from ArrayList.get.
     */
    void setAntName(int i, String name) {
        nameFields.get(i).setText(name);
    }

    String getAntName(int i) {
        return nameFields.get(i).getText();
    }
    
    void setPort(int i, String portName) {
        // A port name that is not in the box's list leaves the current selection unchanged.
        comboBoxes.get(i).setSelectedItem(portName);
    }

    String getPort(int i) {
        return (String) comboBoxes.get(i).getSelectedItem();
    }    

    void setBeamwidth(int i, String stringBW) {
        try {
            // Parsing and then formatting again turns "060" into "60", which matches an item. Text
            // that is not a number is caught and printed, and a number not in the list, such as
            // 65, changes nothing.
            int bw = Integer.parseInt(stringBW);
            // the combo box holds String items
            beamwidthBoxes.get(i).setSelectedItem(Integer.toString(bw));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Leaves row i connected when b is true and disconnected when b is false, clicking only when
     * the row is not so already.
     */
    void connect(int i, boolean b) {
        if (connectButtons.get(i).isSelected() != b){
            // doClick runs the row's handler, so if the connect fails the toggle ends up off
            // again.
            connectButtons.get(i).doClick();
        }
    }

/**
 * Widgets built in initComponents: row n uses portComboBoxn, antTextFieldn, beamwidthComboBoxn and
 * jToggleButtonn, which the four lists also hold at index n - 1.
 */
private javax.swing.JTextField antTextField1;
private javax.swing.JTextField antTextField2;
private javax.swing.JTextField antTextField3;
private javax.swing.JTextField antTextField4;
private javax.swing.JTextField antTextField5;
private javax.swing.JComboBox beamwidthComboBox1;
private javax.swing.JComboBox beamwidthComboBox2;
private javax.swing.JComboBox beamwidthComboBox3;
private javax.swing.JComboBox beamwidthComboBox4;
private javax.swing.JComboBox beamwidthComboBox5;
private javax.swing.JLabel jLabel1;
private javax.swing.JLabel jLabel2;
private javax.swing.JLabel jLabel3;
private javax.swing.JLabel jLabel4;
private javax.swing.JPanel jPanel1;
private javax.swing.JPanel jPanel2;
private javax.swing.JPanel jPanel3;
private javax.swing.JPanel jPanel4;
private javax.swing.JPanel jPanel5;
private javax.swing.JPanel jPanel6;
private javax.swing.JToggleButton jToggleButton1;
private javax.swing.JToggleButton jToggleButton2;
private javax.swing.JToggleButton jToggleButton3;
private javax.swing.JToggleButton jToggleButton4;
private javax.swing.JToggleButton jToggleButton5;
private javax.swing.JComboBox<String> portComboBox1;
private javax.swing.JComboBox<String> portComboBox2;
private javax.swing.JComboBox<String> portComboBox3;
private javax.swing.JComboBox<String> portComboBox4;
private javax.swing.JComboBox<String> portComboBox5;
}
