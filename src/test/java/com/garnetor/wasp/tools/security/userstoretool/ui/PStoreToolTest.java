/*
 * Tests the protected-store tool end to end through MainFrame. It opens a store from a file, from
 * the admin server and from the folder named by wasp.location, then checks that the user and key
 * panels show it and that edits reach the file. It also checks the exception types PStoreProvider
 * throws for a bad password, an unknown provider, an unreachable server and a missing file, and
 * that only the shown tab's actions are enabled. Each test gets a new frame and finds both panels
 * in it by type. pstoreFile writes the fixture that assertShowsStore expects.
 */
package com.garnetor.wasp.tools.security.userstoretool.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnetor.wasp.tools.TestSupport;
import com.garnetor.wasp.tools.security.userstoretool.IPStore;
import com.garnetor.wasp.tools.security.userstoretool.MainTool;
import com.garnetor.wasp.tools.security.userstoretool.PStoreProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.NoSuchProviderException;

import javax.swing.Action;
import javax.swing.JTabbedPane;

import org.garnetor.security.pstore.BadPasswordException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.systinet.wasp.webservice.AdminServer;
import org.systinet.wasp.webservice.LookupException;

class PStoreToolTest {

    @TempDir
    File dir;

    /**
     * Used to read stores back apart from the UI, to check what was actually saved.
     */
    private final PStoreProvider provider = MainTool.getPStoreProvider();
    /**
     * Field initializers run for each test instance, so no two tests share a frame.
     */
    private final MainFrame frame = MainFrame.createMainFrame();
    private final KeyStorePanel keyStorePanel = (KeyStorePanel) TestSupport.find(frame.getContentPane(), KeyStorePanel.class);
    private final UserStorePanel userStorePanel = (UserStorePanel) TestSupport.find(frame.getContentPane(), UserStorePanel.class);

    private File certificateFile() throws Exception {
        // Resolved through a URI, so the resource must be a plain file on the test classpath.
        return new File(getClass().getResource("/test-ca.pem").toURI());
    }

    /** Writes a pstore.xml with users admin (role administrator) and bob, and certificate "ca". */
    private File pstoreFile(File folder) throws Exception {
        // Removes the PEM header and footer lines, such as "-----BEGIN CERTIFICATE-----", and all
        // whitespace, leaving the base64 body inside the certificate element.
        String der = Files.readString(certificateFile().toPath()).replaceAll("-----[A-Z ]+-----|\\s", "");
        File file = new File(folder, "pstore.xml");
        // Creates the folder when needed, such as the conf folder used for the wasp.location test.
        folder.mkdirs();
        Files.writeString(file.toPath(), "<pstore>\n"
            + "  <user name=\"admin\" password=\"secret\"><property name=\"role\" value=\"administrator\"/></user>\n"
            + "  <user name=\"bob\" password=\"pw\"/>\n"
            + "  <certificate alias=\"ca\">" + der + "</certificate>\n"
            + "</pstore>\n");
        return file;
    }

    /**
     * Finds a frame action by its NAME value; null when none matches.
     */
    private Action frameAction(String name) {
        Action[] actions = frame.getActions();
        for (int i = 0; i < actions.length; i++) {
            if (name.equals(actions[i].getValue(Action.NAME))) {
                return actions[i];
            }
        }
        return null;
    }

    private void assertShowsStore() {
        // The list model prints as "[admin, bob]" in the order the store lists its users.
        assertEquals("[admin, bob]", userStorePanel.users.toString());
        // Selecting admin fires the selection listener, which fills the properties table before
        // the next assertion.
        userStorePanel.usersList.setSelectedValue("admin", false);
        assertEquals("role", userStorePanel.properties.getValueAt(0, 0));
        assertEquals("administrator", userStorePanel.properties.getValueAt(0, 1));
        assertEquals("ca", keyStorePanel.entries.getValueAt(0, 0));
        assertEquals("CN=Test CA", keyStorePanel.entries.getValueAt(0, 1));
    }

    @Test
    void storeFromFileReachesThePanels() throws Exception {
        frame.openPStoreFile(pstoreFile(dir).getPath());
        assertShowsStore();
    }

    @Test
    void changesAreWrittenToTheFile() throws Exception {
        File file = pstoreFile(dir);
        frame.openPStoreFile(file.getPath());
        // addUser selects carol, so the property on the next line is set on carol.
        userStorePanel.addUser("carol", "pw2");
        userStorePanel.addProperty("role", "auditor");
        keyStorePanel.importCertificate(certificateFile(), "ca2");
        keyStorePanel.entriesTable.setRowSelectionInterval(0, 0);
        // Row 0 is the original "ca" entry, so only the newly imported "ca2" should be left after
        // the save.
        keyStorePanel.removeEntryAction.actionPerformed(null);

        // Reads the file again through the provider, apart from the panels.
        IPStore saved = provider.getPStoreFromFile(file.getPath(), false);
        assertArrayEquals(new String[] {"admin", "bob", "carol"}, saved.getUserStore().getUserNames());
        assertEquals("auditor", saved.getUserStore().getProperties("carol").get("role"));
        assertArrayEquals(new String[] {"ca2"}, saved.getKeyStore().getAliases());
    }

    @Test
    void remoteStoreIsOpenedAndChangedOnTheServer() throws Exception {
        File file = pstoreFile(dir);
        HttpServer server = AdminServer.start(0, new File(dir, "auth.policy"), file, "admin", "secret");
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            frame.openPStoreRemote(url, "admin", "secret", null);
            assertShowsStore();
            userStorePanel.addUser("dave", "pw3");
            // The server's PUT handler rewrote the file with the new user.
            assertTrue(Files.readString(file.toPath()).contains("name=\"dave\""));

            // Kerberos is not among the configured security providers, so it gives
            // NoSuchProviderException rather than a login failure.
            assertThrows(BadPasswordException.class, () -> provider.getPStoreRemote(url, "admin", "wrong", "HttpBasic"));
            assertThrows(NoSuchProviderException.class, () -> provider.getPStoreRemote(url, "admin", "secret", "Kerberos"));
        } finally {
            server.stop(0);
        }
        int freePort;
        // Binding port 0 finds a free port; the socket is closed again, so nothing listens there
        // and the lookup must fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        assertThrows(LookupException.class, () -> provider.getPStoreRemote("http://127.0.0.1:" + freePort, "admin", "secret", null));
    }

    @Test
    void currentStoreIsReadThroughWaspLocation() throws Exception {
        // Before wasp.location is set, there is no current store to open.
        assertThrows(RuntimeException.class, () -> provider.getPStoreCurrent());
        // Writes conf/pstore.xml under the folder that wasp.location is set to next.
        pstoreFile(new File(dir, "conf"));
        System.setProperty("wasp.location", dir.getPath());
        try {
            frameAction("Current WASP").actionPerformed(null);
        } finally {
            // Cleared in finally so that no other test sees the property.
            System.clearProperty("wasp.location");
        }
        assertShowsStore();
        assertTrue(frameAction("Close").isEnabled());
    }

    @Test
    void missingFileIsIOException() {
        assertThrows(IOException.class, () -> provider.getPStoreFromFile(new File(dir, "missing.xml").getPath(), false));
    }

    @Test
    void onlyTheShownPanelsActionsAreEnabled() throws Exception {
        JTabbedPane tabs = (JTabbedPane) TestSupport.find(frame.getContentPane(), JTabbedPane.class);
        // The user tab is shown and no store is open yet, so both panels' actions must stay
        // disabled even after the key panel is enabled.
        tabs.setSelectedComponent(userStorePanel);
        keyStorePanel.enablePanelActions(true);
        assertFalse(userStorePanel.addUserAction.isEnabled());
        assertFalse(keyStorePanel.importCertificateAction.isEnabled());

        frame.openPStoreFile(pstoreFile(dir).getPath());
        assertTrue(userStorePanel.addUserAction.isEnabled());
        assertFalse(keyStorePanel.importCertificateAction.isEnabled());
        // Switching tabs must hand the enabled actions over from one panel to the other.
        tabs.setSelectedComponent(keyStorePanel);
        assertFalse(userStorePanel.addUserAction.isEnabled());
        assertTrue(keyStorePanel.importCertificateAction.isEnabled());
    }
}
