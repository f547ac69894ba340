/*
 * Runs a Swing window for editing an authorization policy that is loaded either from a policy file
 * or from a remote Admin Service. The frame supplies the File menu, an open-file and open-service
 * toolbar, option parsing and exit handling, and delegates the rest, including extra menus and
 * toolbars, refresh and exit confirmation, to its embedded JAuthorizationPolicyPanel. main sets
 * the static standalone flag before building the frame and then loads an optional --file policy.
 * The open actions pass either a chosen file or login credentials to the panel.
 */
package com.garnetor.wasp.tools.security.ui;

import com.garnetor.wasp.tools.ToolStyle;
import com.garnetor.wasp.tools.common.ui.CustomFileFilter;
import com.garnetor.wasp.tools.common.ui.JNotifyPane;
import com.systinet.wasp.bc.SysServices;

import java.awt.Toolkit;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.webservice.client.WebServiceLookupException;
import org.systinet.getopt.Getopt;
import org.systinet.getopt.LongOpt;
import org.systinet.wasp.Version;

/**
 * Main class for Authorization Policy tool.
 */
public class JAuthorizationPolicy extends javax.swing.JFrame {

    /** Creates new form JAuthorizationPolicy */
    public JAuthorizationPolicy() {
        setIconImage(Toolkit.getDefaultToolkit().createImage(this.getClass().getResource("/com/garnetor/wasp/tools/security/resource/user.gif")));

        // The panel field is initialised before the constructor body runs, so it can go into the
        // centre here; initComponents then adds the toolbar strip to the north and packs around
        // both.
        getContentPane().add(authorizationPolicyPanel, java.awt.BorderLayout.CENTER);
        initComponents();

        //Add menu from authorization panel
        JMenu[] menus = authorizationPolicyPanel.getMenu();
        // Panel menus are appended after the File menu that initComponents already placed on the
        // bar, so File stays first.
        for (int i = 0; i < menus.length; i++) {
            menuBar.add(menus[i]);
        }

        // standalone is set only by main before it creates the frame, so a frame built by other
        // code gets no Help menu.
        if (standalone) {
            //Add help
            JMenuItem aboutItem = new JMenuItem();
            aboutItem.setMnemonic('a');
            aboutItem.setText("About");
            aboutItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    JNotifyPane.showMessageDialog(JAuthorizationPolicy.this, "Authorization Policy Tool\n\n" + Version.getVersionDescription() + "\n\n" + Version.getCopyright(), "About Authorization Policy Tool",
                        2);
                }
            });
            JMenu helpMenu = new JMenu();
            helpMenu.setMnemonic('h');
            helpMenu.setText("Help");
            helpMenu.add(aboutItem);

            // Help is added after the panel menus, so it ends up last on the bar.
            menuBar.add(helpMenu);
        }

        //Add toolbar from authorization panel
        JToolBar[] tools = authorizationPolicyPanel.getToolBar();
        // The panel's toolbars follow the File toolbar in the left-aligned, gap-free toolPanel.
        for (int i = 0; i < tools.length; i++) {
            toolPanel.add(tools[i]);
        }
    }


    /**
     * Sets policy file and replaces any other.
     *
     * @param filename name of file with policy definitions.
     */
    public void setPolicyFile(String filename) throws RuntimeWrappedException {
        // Loading is done by the panel, and any RuntimeWrappedException it throws reaches the
        // caller.
        authorizationPolicyPanel.setPolicyFile(filename);
    }

    /**
     * Sets policy service and replaces any other.
     *
     * @param server URL of WASP server running Admin Service
     * @param username user name if authentication required
     * @param password user password if authentication required
     * @param provider security provider to use
     */
    public void setPolicyService(String server, String username, String password, String provider) throws RuntimeWrappedException {
        // username, password and provider may each be null; openService passes null for anonymous
        // access or when no provider could be found.
        authorizationPolicyPanel.setPolicyService(server, username, password, provider);
    }



    /**
     * Prints help for command line options.
     */
    private static void help() {
        System.out.println("GUI tool for edititng authorization policy file.");
        System.out.println();

        System.out.println(" --file - authorization policy file");
        System.out.println();
        System.out.println(" --help - this help screen");
        System.out.println(" --version - version of this tool");
    }
    /**
     * Program name handed to Getopt.
     */
    private static final String TOOLNAME = "AuthPolicy";

    /**
     * Set when the tool is started from the command line.
     */
    private static boolean standalone = false;

    /** Resturns a long options structure used by this tool. */
    private static LongOpt[] createLongOpts() {
        // Only long options are recognised, because main passes an empty short-option string. Each
        // option maps to the character the switch in main tests, and --gui is accepted but changes
        // nothing.
        LongOpt[] longopts = { new LongOpt("gui", LongOpt.NO_ARGUMENT, null, 'g'),
            new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h'), new LongOpt("version", LongOpt.NO_ARGUMENT, null, 'v'), new LongOpt("file", LongOpt.REQUIRED_ARGUMENT, null, 'f')
        };
        return longopts;
    }

    /** Print title message to output. */
    private static void printVersion() {
        System.out.println();
        System.out.println(Version.getVersionDescription());
        System.out.println(Version.getCopyright());
    }

    /** Main method */
    public static void main(String[] args) {
        // This must be set before the frame is constructed, because the constructor reads it to
        // decide whether to add the Help menu.
        standalone = true;
        // The look and feel is installed before any component exists, so every widget created
        // later picks it up.
        ToolStyle.setupLookAndFeel();

        try {
            Getopt g = new Getopt(TOOLNAME, args, "", createLongOpts());

            // Retrive possible argument files
            args = g.includeArgFiles();

            // options
            boolean doVersion = false;
            boolean doHelp = false;
            String policyFile = null;

            int getopt;
            // run options parser
            while ((getopt = g.getopt()) != -1) {

                // process parsed option
                switch (getopt) {
                    case 'h':
                        doHelp = true;
                        break;
                    case 'v':
                        doVersion = true;
                        break;
                    case 'g':
                        break;
                    case 'f':
                        policyFile = g.getOptarg();
                        break;
                    // System.exit does not return, so this case never falls into the ':' case. A
                    // ':' only prints a message, and parsing continues; a missing --file value comes as '?'.
                    case '?':
                        System.exit(1);
                    case ':':
                        System.out.println("Value is required for option " + (char) g.getOptopt());
                        break;
                    default:
                        System.exit(1);
                }

            }
            //Do requested printing and exit
            if (doVersion) {
                // When both --version and --help are given, only the version is printed, because
                // each branch exits with status 1 before a window opens.
                printVersion();
                System.exit(1);
            }

            if (doHelp) {
                help();
                System.exit(1);
            }

            JAuthorizationPolicy frame = new JAuthorizationPolicy();
            // Set policy file from command line option
            try {
                // policyFile stays null when --file was not given, and a RuntimeWrappedException
                // from loading is swallowed so the window still opens.
                frame.setPolicyFile(policyFile);
            } catch (RuntimeWrappedException e) {
                //Ignore
            }
            frame.show();
        } catch (RuntimeWrappedException e) {
            // Errors from option parsing or frame construction are printed and end the process
            // with status 1.
            e.printStackTrace();
            System.exit(1);
        }
    }


    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    //GEN-BEGIN:initComponents
    private void initComponents() {
        toolPanel = new javax.swing.JPanel();
        toolBar = new javax.swing.JToolBar();
        openFileButton = new javax.swing.JButton();
        openServiceButton = new javax.swing.JButton();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        openFileMenuItem = new javax.swing.JMenuItem();
        openServiceMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        refreshMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        exitMenuItem = new javax.swing.JMenuItem();

        setTitle("Authorization Policy");
        // Closing is routed through exitForm, so the window stays open when the panel's exit query
        // declines.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm();
            }
        });
        // Left alignment with zero gaps places the File toolbar and the panel's toolbars side by
        // side.
        toolPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        toolBar.setName("File");
        openFileButton.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/com/garnetor/wasp/tools/security/resource/openFile.gif")));
        openFileButton.setToolTipText("Open File ...");
        openFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openFileButtonActionPerformed();
            }
        });

        toolBar.add(openFileButton);

        openServiceButton.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/com/garnetor/wasp/tools/security/resource/openService.gif")));
        openServiceButton.setToolTipText("Open Admin Service ...");
        openServiceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openServiceButtonActionPerformed();
            }
        });

        toolBar.add(openServiceButton);

        toolPanel.add(toolBar);

        getContentPane().add(toolPanel, java.awt.BorderLayout.NORTH);

        fileMenu.setMnemonic('f');
        fileMenu.setText("File");
        openFileMenuItem.setMnemonic('f');
        openFileMenuItem.setText("Open File ...");
        openFileMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openFileMenuItemActionPerformed();
            }
        });

        fileMenu.add(openFileMenuItem);

        openServiceMenuItem.setMnemonic('s');
        openServiceMenuItem.setText("Open Admin Service ...");
        openServiceMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openServiceMenuItemActionPerformed();
            }
        });

        fileMenu.add(openServiceMenuItem);

        fileMenu.add(jSeparator1);

        refreshMenuItem.setMnemonic('r');
        refreshMenuItem.setText("Refresh");
        refreshMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshMenuItemActionPerformed();
            }
        });

        fileMenu.add(refreshMenuItem);

        fileMenu.add(jSeparator2);

        exitMenuItem.setMnemonic('x');
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed();
            }
        });

        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        setJMenuBar(menuBar);

        // pack sizes the frame from the panel already in the centre plus the toolbar strip and
        // menu bar added above.
        pack();
    }
    //GEN-END:initComponents

    private void refreshMenuItemActionPerformed() {
        // The reload is handed entirely to the panel.
        authorizationPolicyPanel.updateContent();
    }

    /**
     * The button and the menu item both call openService, so the two paths behave the same.
     */
    private void openServiceButtonActionPerformed() {
        openService();
    }


    private void openServiceMenuItemActionPerformed() {
        openService();
    }

    private void openFileButtonActionPerformed() {
        openFile();
    }

    private void openFileMenuItemActionPerformed() {
        openFile();
    }

    private void exitMenuItemActionPerformed() {
        // If queryOnExit returns false the exit is cancelled; otherwise the frame is disposed and
        // the JVM stops with status 0.
        if (authorizationPolicyPanel.queryOnExit() == false) {
            return;
        }
        dispose();
        System.exit(0);
    }

    final void exitForm() {
        // Uses the same sequence as the Exit menu item and is called by the window-closing
        // listener.
        if (authorizationPolicyPanel.queryOnExit() == false) {
            return;
        }
        dispose();
        System.exit(0);
    }

    private JAuthorizationPolicyPanel authorizationPolicyPanel = new JAuthorizationPolicyPanel();
    /**
     * Remembers the file or directory the open dialog should start from next time, and is null
     * until the first openFile call sets it.
     */
    private File lastOpenedFile = null;
    //GEN-BEGIN:variables
    private javax.swing.JButton openFileButton;

    private javax.swing.JButton openServiceButton;

    private javax.swing.JMenuItem openFileMenuItem;

    private javax.swing.JMenuBar menuBar;

    private javax.swing.JMenuItem exitMenuItem;

    private javax.swing.JMenuItem refreshMenuItem;

    private javax.swing.JMenuItem openServiceMenuItem;

    private javax.swing.JToolBar toolBar;

    private javax.swing.JPanel toolPanel;

    private javax.swing.JSeparator jSeparator2;

    private javax.swing.JSeparator jSeparator1;

    private javax.swing.JMenu fileMenu;

    //GEN-END:variables
    /**
     * Method called if file opening should be invoked.
     * It shows file chooser and asks user to select file to policy file.
     * Current file is stored and default value for next opening.
     */
    private void openFile() {
        // A new chooser is built on each call, so only lastOpenedFile carries state from one call
        // to the next.
        JFileChooser chooser = new JFileChooser();

        // Define file filter
        CustomFileFilter filter = new CustomFileFilter(new String[] {
            "policy"
        }, "WASP Policy File");
        chooser.addChoosableFileFilter(filter);

        if (lastOpenedFile == null) {
            //Try to find policy directory if not policy file not set yet
            String waspLoc = System.getProperty("wasp.location", null);
            // With wasp.location set to /opt/wasp on a system whose separator is /, the separator
            // is appended and the chooser starts in /opt/wasp/conf.
            if (waspLoc != null) {
                if (!waspLoc.endsWith(File.separator)) {
                    waspLoc = waspLoc + File.separator;
                }

                //Start in the conf folder of the WASP installation
                File waspDir = new File(waspLoc + "conf");
                chooser.setCurrentDirectory(waspDir);
                lastOpenedFile = waspDir;
            }
            // An existing default policy file replaces the directory as the remembered entry and
            // is preselected; any exception while checking it is ignored so the dialog still
            // opens.
            if (System.getProperty("wasp.policy.xml.file") != null) {
                try {
                    File defaultFile = new File(System.getProperty("wasp.policy.xml.file"));
                    if (defaultFile.exists()) {
                        lastOpenedFile = defaultFile;
                        chooser.setSelectedFile(lastOpenedFile);
                    }
                } catch (Exception e) {
                    //Ignore
                }
            }
        } else if (lastOpenedFile.isDirectory()) {
            // A remembered directory becomes the starting folder, while a remembered file is
            // preselected.
            chooser.setCurrentDirectory(lastOpenedFile);
        } else {
            chooser.setSelectedFile(lastOpenedFile);
        }

        int returnValue = chooser.showOpenDialog(this);
        // Cancelling leaves lastOpenedFile and the loaded policy unchanged.
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            // The choice is remembered before loading, so it is kept even if setPolicyFile then
            // throws.
            lastOpenedFile = chooser.getSelectedFile();
            setPolicyFile(chooser.getSelectedFile().toString());
        }
    }

    /**
     * Method called if service opening should be invoked.
     * It shows login dialg and asks user to enter name of WASP Server running Admin Service
     * and optionaly its username and password.
     */
    private void openService() {
        JAdminServiceLoginPanel login = new JAdminServiceLoginPanel();
        // Autodetection is enabled in the login panel, and a null provider from it triggers the
        // lookup below.
        login.setAllowsAutoDetectSecurityProvider(true);
        int resultValue = JNotifyPane.showCustomDialog(this, login, "Open Policy Management Service", 24);
        // Any result other than OK_SELECTION leaves the current policy untouched.
        if (resultValue != JNotifyPane.OK_SELECTION) {
            return;
        }
        String server = login.getServer();
        // getServer already returns null for empty text, so either condition ends the open without
        // a message.
        if (server == null || server.length() < 1) {
            return;
        }
        String user = login.getUser();
        // Without a username the connection is anonymous: the password and provider fields are not
        // read and stay null.
        String pass = (user != null ? login.getPass() : null);
        String provider = (user != null ? login.getProvider() : null);

        // This is reached when no username was given or the panel reported no provider. The first
        // requirement returned for the Policy Management endpoint is used, and a null or empty
        // result leaves provider null.
        if (provider == null) {
            try {
                String[] providers = SysServices.getAnRequirementsForEndpoint(server, "Policy Management");
                if (providers != null && providers.length > 0) {
                    provider = providers[0];
                }
            } catch (WebServiceLookupException e) {
                // A lookup failure is reported but does not stop the attempt, so setPolicyService
                // still runs with a null provider.
                JNotifyPane.showMessageDialog(this, "Can't autodetect security requirements: " + server + "\n" + e.getMessage(), "Policy Management Service Lookup Error", JNotifyPane.ERROR_MESSAGE);
            }
        }
        try {
            // A RuntimeWrappedException from the login or load is shown in an error dialog instead
            // of propagating from the action handler.
            setPolicyService(server, user, pass, provider);
        } catch (RuntimeWrappedException e) {
            JNotifyPane.showMessageDialog(this, "Can't login to Admin Service: " + server + "\n" + e.getMessage(), "Policy Management Service Error", JNotifyPane.ERROR_MESSAGE);
        }
    }
}
