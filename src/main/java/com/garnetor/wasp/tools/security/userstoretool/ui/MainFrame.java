/*
 * Builds a Swing window that opens one protected store at a time and shows its key store and user
 * store in two tabs. The store can come from a file, a remote WASP URL or the current WASP. Each
 * open path first calls closePStore, then asks MainTool's provider for a store and passes its two
 * parts to the panels through setPStore. On success it updates the status label and enables Close;
 * on failure it shows an error dialog. The same Action objects back both the menu bar and the
 * toolbar, so enabling or disabling one affects both places. A static list tracks open frames, and
 * the process exits once a frame's window has closed and the list is empty.
 */
package com.garnetor.wasp.tools.security.userstoretool.ui;

import com.garnetor.wasp.tools.security.userstoretool.IPStore;
import com.garnetor.wasp.tools.security.userstoretool.MainTool;
import com.garnetor.wasp.tools.security.userstoretool.UserStoreTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.garnetor.security.pstore.BadPasswordException;
import org.systinet.wasp.webservice.LookupException;

/**
 * UserStoreTool main frame.
 */
public class MainFrame extends JFrame {

    private JTabbedPane tabbedPanel;
    private KeyStorePanel keyStorePanel;
    private UserStorePanel userStorePanel;
    private JLabel statusBar;
    /**
     * The five store-source actions in the order they appear in both the PStore menu and the
     * toolbar.
     */
    private Action[] actions;
    /**
     * Kept apart from the array so the open and close paths can toggle its enabled state directly.
     */
    private CloseUserStoreAction closeUserStoreAction;

    /**
     * Shared by all frames: holds every frame made by createMainFrame that destroyMainFrame has
     * not yet removed.
     */
    private static ArrayList mainFramesList = new ArrayList();

    //----------------------------------------------------- Constructor

    private MainFrame() {
        super("PStore Tool");
        // Must run first, because createToolBar, called from initComps, reads the actions array.
        initActions();
        initComps();
        // Runs after initComps because the menus read actions from the panels it creates.
        initMenuBar();
        addWindowListener(new CloseListener(this));
        // Starts with both panels holding no store.
        setPStore(null);
    }

    //----------------------------------------------------- Static methods

    public static MainFrame createMainFrame() {
        // The constructor is private, so every frame passes through here and is registered for the
        // exit check in CloseListener.
        MainFrame mainFrame = new MainFrame();
        mainFramesList.add(mainFrame);
        return mainFrame;
    }

    public static void destroyMainFrame(MainFrame mainFrame) {
        // Removal comes before dispose because dispose fires windowClosed, whose empty-list check
        // must no longer count this frame.
        mainFramesList.remove(mainFrame);
        mainFrame.dispose();
    }

    public static void destroyAllMainFrames() {
        // Loops over a snapshot because destroyMainFrame removes entries from the list being
        // emptied.
        Object[] frames = mainFramesList.toArray();
        for (int i=0; i<frames.length; i++) {
            destroyMainFrame((MainFrame)frames[i]);
        }
    }

    public static boolean isAnyFrameOpened() {
        return ! mainFramesList.isEmpty();
    }

    //----------------------------------------------------- Actions

    private void initActions() {
        actions = new Action[5];
        actions[0] = new OpenUserStoreFromFile(this);
        actions[1] = new OpenUserStoreRemote(this);
        actions[2] = new OpenUserStoreCurrent(this);
        closeUserStoreAction = new CloseUserStoreAction(this);
        // Stays disabled until an open succeeds; closePStore disables it again.
        closeUserStoreAction.setEnabled(false);
        actions[3] = closeUserStoreAction;
        actions[4] = new NewWindowAction(this);
    }

    //----------------------------------------------------- Menu bar

    private void initMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);

        // PStore source menu
        JMenu userStoreSourceMenu = new JMenu("PStore");
        menuBar.add(userStoreSourceMenu);
        for (int i=0; i<actions.length; i++) {
            userStoreSourceMenu.add(actions[i]);
        }
        userStoreSourceMenu.addSeparator();
        // Exit appears only in this menu; the toolbar never gets it.
        userStoreSourceMenu.add(new ExitAction(this));

        // User store menu
        JMenu usersMenu = new JMenu("User Store");
        menuBar.add(usersMenu);
        Action[] usersActions = userStorePanel.getUsersPanelActions();
        for (int i=0; i<usersActions.length; i++) {
            usersMenu.add(usersActions[i]);
        }

        // Properties menu
        JMenu propertiesMenu = new JMenu("Properties");
        // Properties is a submenu nested inside the User Store menu, not a top-level menu.
        usersMenu.add(propertiesMenu);
        Action[] propertiesActions = userStorePanel.getPropertiesPanelActions();
        for (int i=0; i<propertiesActions.length; i++) {
            propertiesMenu.add(propertiesActions[i]);
        }

        // Key store actions
        JMenu keyStoreMenu = new JMenu("Key Store");
        menuBar.add(keyStoreMenu);
        Action[] keyStoreActions = keyStorePanel.getActions();
        for (int i=0; i<keyStoreActions.length; i++) {
            keyStoreMenu.add(keyStoreActions[i]);
        }
    }

    //----------------------------------------------------- Toolbar

    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        for (int i=0; i<actions.length; i++) {
            // Toolbar buttons show only the action's icon, so the action name is used as the
            // tooltip.
            toolBar.add(actions[i]).setToolTipText((String)actions[i].getValue(Action.NAME));
        }
        toolBar.addSeparator();
        Action[] keyStoreActions = keyStorePanel.getActions();
        for (int i=0; i<keyStoreActions.length; i++) {
            toolBar.add(keyStoreActions[i]).setToolTipText((String)keyStoreActions[i].getValue(Action.NAME));
        }
        toolBar.addSeparator();
        Action[] usersActions = userStorePanel.getUsersPanelActions();
        for (int i=0; i<usersActions.length; i++) {
            toolBar.add(usersActions[i]).setToolTipText((String)usersActions[i].getValue(Action.NAME));
        }
        toolBar.addSeparator();
        Action[] propertiesActions = userStorePanel.getPropertiesPanelActions();
        for (int i=0; i<propertiesActions.length; i++) {
            toolBar.add(propertiesActions[i]).setToolTipText((String)propertiesActions[i].getValue(Action.NAME));
        }
        return toolBar;
    }

    //----------------------------------------------------- Status bar

    private JLabel createStatusBar() {
        // This text stays until the first open or close replaces it.
        JLabel label = new JLabel("No user store");
        label.setBorder(BorderFactory.createEtchedBorder());
        return label;
    }

    //----------------------------------------------------- Create components

    private void initComps() {
        keyStorePanel = new KeyStorePanel();
        userStorePanel = new UserStorePanel();

        tabbedPanel = new JTabbedPane();
        tabbedPanel.addTab("Key Store", keyStorePanel);
        tabbedPanel.addTab("User Store", userStorePanel);

        TabSelectionListener tabSelectionListener = new TabSelectionListener();
        // Each tab switch routes through setSelectedPart, so only the visible panel's actions stay
        // enabled.
        tabbedPanel.addChangeListener(tabSelectionListener);

        JPanel toolBarPane = new JPanel();
        toolBarPane.setLayout(new BorderLayout());
        toolBarPane.add(createToolBar(), BorderLayout.NORTH);
        toolBarPane.add(tabbedPanel, BorderLayout.CENTER);

        // The content pane uses BorderLayout by default; the toolbar and tabs fill the centre and
        // the status bar sits at the bottom.
        getContentPane().add(toolBarPane, BorderLayout.CENTER);
        statusBar = createStatusBar();
        getContentPane().add(statusBar, BorderLayout.SOUTH);
    }

    class TabSelectionListener implements ChangeListener {
        public void stateChanged(ChangeEvent ev) {
            Component selectedPart = tabbedPanel.getSelectedComponent();
            setSelectedPart(selectedPart);
        }
    }

    /**
     * Any component other than the two panels leaves both panels' action states as they were.
     */
    private void setSelectedPart(Component selectedPart) {
        if (selectedPart == keyStorePanel) {
            keyStorePanel.enablePanelActions(true);
            userStorePanel.enablePanelActions(false);
        } else if (selectedPart == userStorePanel) {
            keyStorePanel.enablePanelActions(false);
            userStorePanel.enablePanelActions(true);
        }
    }

    //-------------------------------------------------------- Getters

    public Action[] getActions() {
        // Returns the frame's own array, not a copy.
        return actions;
    }

    //-------------------------------------------------------- User store

    private void setPStore(IPStore pStore) {
        // A null store clears both panels and skips setSelectedPart, so tab-based action enabling
        // is reapplied only when a store is loaded.
        if (pStore == null) {
            keyStorePanel.setKeyStore(null);
            userStorePanel.setUserStore(null);
        } else {
            keyStorePanel.setKeyStore(pStore.getKeyStore());
            userStorePanel.setUserStore(pStore.getUserStore());
            // Re-applies tab-based enabling after the panels receive the new stores, leaving only
            // the visible tab's actions active.
            setSelectedPart(tabbedPanel.getSelectedComponent());
        }
    }

    // Open current PStore

    public void openPStoreCurrent() {
        try {
            // Closing first means a failed open leaves an empty frame with Close disabled, rather
            // than the previous store.
            closePStore();
            setPStore(MainTool.getPStoreProvider().getPStoreCurrent());
            statusBar.setText("PStore read from current WASP.");
            // Reached only when the provider returned without throwing.
            closeUserStoreAction.setEnabled(true);
        } catch (BadPasswordException e) {
            JOptionPane.showMessageDialog(
                this,
                "Can't open user store. " + e.toString(),
                "Open Current WASP User Store",
                JOptionPane.ERROR_MESSAGE
                );
            closePStore();
        } catch (RuntimeException e) {
            ErrorDialog.showError("Can't open user store.", e.toString());
            // Unexpected runtime errors use ErrorDialog instead of an option pane, then the frame
            // is reset to the empty state.
            closePStore();
        }
    }

    static class OpenUserStoreCurrent extends AbstractAction {

        private final MainFrame mainFrame;

        public OpenUserStoreCurrent(MainFrame mainFrame) {
            super(
                "Current WASP",
                new ImageIcon(mainFrame.getClass().getClassLoader().getResource("com/garnetor/wasp/tools/security/userstoretool/ui/userstore_obj.gif"))
            );
            this.mainFrame = mainFrame;
        }

        public void actionPerformed(ActionEvent ev) {
            mainFrame.openPStoreCurrent();
        }
    }

    // Open PStore from file

    public void openPStoreFile(String file) {
        try {
            closePStore();
            setPStore(MainTool.getPStoreProvider().getPStoreFromFile(file, false));
            statusBar.setText("PStore read from file " + file + ".");
            closeUserStoreAction.setEnabled(true);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(
                this,
                "Can't open user store. " + e.toString(),
                "Open User Store from File",
                JOptionPane.ERROR_MESSAGE
                );
        } catch (BadPasswordException e) {
            JOptionPane.showMessageDialog(
                this,
                "Can't open user store. " + e.toString(),
                "Open User Store from File",
                JOptionPane.ERROR_MESSAGE
                );
        } catch (RuntimeException e) {
            JOptionPane.showMessageDialog(
                this,
                "Can't open user store. " + e.toString(),
                "Open User Store from File",
                JOptionPane.ERROR_MESSAGE
                );
            closePStore();
        }
    }

    static class OpenUserStoreFromFile extends AbstractAction {

        private JFileChooser fileChooser;

        private final MainFrame mainFrame;

        public OpenUserStoreFromFile(MainFrame mainFrame) {
            super(
                "Open From File...",
                new ImageIcon(mainFrame.getClass().getClassLoader().getResource("com/garnetor/wasp/tools/security/userstoretool/ui/file_userstore_obj.gif"))
            );
            this.mainFrame = mainFrame;

            // One chooser per action, kept across calls, so later dialogs reopen with the previous
            // choice.
            fileChooser = new JFileChooser();
            String defaultFilePath = getDefaultFilePath();
            if (defaultFilePath != null) {
                fileChooser.setSelectedFile(new File(defaultFilePath));
            }
        }

        private String getDefaultFilePath() {
            // A wasp.location system property takes precedence; the META-INF/wasp.properties
            // resource on the classpath is only a fallback.
            String waspLocation = System.getProperty("wasp.location");
            if (waspLocation == null) {
                // A missing resource gives a null stream, and Properties.load then throws; that
                // error and any other are swallowed and treated as no location.
                try (InputStream in = MainFrame.class.getClassLoader().getResourceAsStream("META-INF/wasp.properties")) {
                    Properties props = new Properties();
                    props.load(in);
                    waspLocation = props.getProperty("wasp.location");
                } catch (Exception e) {
                }
                if (waspLocation == null) {
                    return null;
                }
            }
            // Example: "/opt/x" becomes "/opt/x/" and then "/opt/x/conf/pstore.xml" with a Unix
            // separator; a location already ending in the separator is not doubled.
            if (! waspLocation.endsWith(File.separator)) {
                waspLocation += File.separator;
            }
            return waspLocation + "conf" + File.separator + "pstore.xml";
        }

        public void actionPerformed(ActionEvent ev) {
            // Modal; on cancel or a chooser error nothing is opened and the current store stays
            // loaded.
            int ret = fileChooser.showOpenDialog(mainFrame);
            if (ret == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                // The absolute path is passed on and also appears in the status text after a
                // successful open.
                mainFrame.openPStoreFile(file.getAbsolutePath());
            }
        }
    }

    // Open PStore from URL

    public void openPStoreRemote(String url, String username, String password, String provider) {
        try {
            // As with the other sources, any loaded store is dropped before connecting, so every
            // failure below ends with no store shown.
            closePStore();
            setPStore(MainTool.getPStoreProvider().getPStoreRemote(url, username, password, provider));
            statusBar.setText("PStore read from url " + url + ".");
            closeUserStoreAction.setEnabled(true);
        } catch (NoSuchProviderException e) {
            JOptionPane.showMessageDialog(
                this,
                "Can't open protected store. " + e.toString(),
                "Open Remote Protected Store",
                JOptionPane.ERROR_MESSAGE
                );
            closePStore();
        } catch (BadPasswordException e) {
            JOptionPane.showMessageDialog(
                this,
                "Can't open protected store. " + e.toString(),
                "Open Remote Protected Store",
                JOptionPane.ERROR_MESSAGE
                );
            closePStore();
        } catch (LookupException e) {
            JOptionPane.showMessageDialog(
                this,
                "Can't open protected store. " + e.toString(),
                "Open Remote Protected Store",
                JOptionPane.ERROR_MESSAGE
                );
            closePStore();
        } catch (RuntimeException e) {
            // Runtime failures go through ErrorDialog; the checked provider, password and lookup
            // failures go through option panes.
            ErrorDialog.showError("Can't open protected store.", e.toString());
            closePStore();
        }
    }

    static class OpenUserStoreRemote extends AbstractAction {

        private OpenRemoteUserStorePanel openRemoteUserStorePanel;

        private final MainFrame mainFrame;

        public OpenUserStoreRemote(MainFrame mainFrame) {
            super(
                "Open Remote...",
                new ImageIcon(mainFrame.getClass().getClassLoader().getResource("com/garnetor/wasp/tools/security/userstoretool/ui/remote_userstore_obj.gif"))
            );
            this.mainFrame = mainFrame;
        }

        public void actionPerformed(ActionEvent ev) {
            // A new panel is built on every invocation, so the fields return to their defaults
            // each time the dialog opens.
            openRemoteUserStorePanel = new OpenRemoteUserStorePanel();
            int ret = JOptionPane.showConfirmDialog(
                mainFrame,
                openRemoteUserStorePanel,
                "Open Remote Protected Store",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                null
                );
            // Cancel or closing the dialog leaves the current store untouched.
            if (ret == JOptionPane.OK_OPTION) {
                mainFrame.openPStoreRemote(
                    openRemoteUserStorePanel.getURL(),
                    openRemoteUserStorePanel.getUsername(),
                    openRemoteUserStorePanel.getPassword(),
                    openRemoteUserStorePanel.getProvider()
                    );
            }
        }
    }

    // Close PStore

    private void closePStore() {
        // Shared reset used at the start of every open, after most failures, and by the Close
        // action.
        setPStore(null);
        statusBar.setText("No protected store");
        closeUserStoreAction.setEnabled(false);
    }

    static class CloseUserStoreAction extends AbstractAction {

        private final MainFrame mainFrame;

        public CloseUserStoreAction(MainFrame mainFrame) {
            super(
                "Close",
                new ImageIcon(mainFrame.getClass().getClassLoader().getResource("com/garnetor/wasp/tools/security/userstoretool/ui/close_userstore_obj.gif"))
            );
            this.mainFrame = mainFrame;
        }

        public void actionPerformed(ActionEvent ev) {
            mainFrame.closePStore();
        }
    }

    //---------------------------------------------------- Exit

    static class NewWindowAction extends AbstractAction {

        private final MainFrame mainFrame;

        public NewWindowAction(MainFrame mainFrame) {
            super(
                "New Window",
                new ImageIcon(mainFrame.getClass().getClassLoader().getResource("com/garnetor/wasp/tools/security/userstoretool/ui/new_window_obj.gif"))
            );
            this.mainFrame = mainFrame;
        }

        public void actionPerformed(ActionEvent ev) {
            UserStoreTool.startTool();
        }
    }

    private void exitTool() {
        // Destroys every registered frame, not just this one, so the last windowClosed event finds
        // the list empty and ends the process.
        destroyAllMainFrames();
    }

    static class ExitAction extends AbstractAction {

        private final MainFrame mainFrame;

        public ExitAction(MainFrame mainFrame) {
            super("Exit");
            this.mainFrame = mainFrame;
        }

        public void actionPerformed(ActionEvent ev) {
            mainFrame.exitTool();
        }
    }

    //---------------------------------------------------- Window close listener

    static class CloseListener extends WindowAdapter {

        private final MainFrame mainFrame;

        CloseListener(MainFrame mainFrame) {
            this.mainFrame = mainFrame;
        }

        public void windowClosing(WindowEvent ev) {
            // Unregisters and disposes this frame when the user closes its window; disposal then
            // fires windowClosed below.
            destroyMainFrame(mainFrame);
        }

        public void windowClosed(WindowEvent ev) {
            // Exits only when no registered frame remains, so closing one of several windows keeps
            // the others running.
            if (! isAnyFrameOpened()) {
                System.exit(0);
            }
        }
    }
}
