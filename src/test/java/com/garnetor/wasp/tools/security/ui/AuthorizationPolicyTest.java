/*
 * Tests the authorization policy tool. It loads a policy into JAuthorizationPolicy from a file,
 * from command-line arguments and from the admin server's Policy Management service, edits the
 * rules and saves them back to where they came from. It also checks that failed loads leave the
 * panel empty, and tests the provider combo box and the policy file filter. Each test writes a
 * fresh two-rule policy file into its own temporary folder. The panel is found inside the frame by
 * type.
 */
package com.garnetor.wasp.tools.security.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnetor.wasp.tools.TestSupport;
import com.garnetor.wasp.tools.common.ui.CustomFileFilter;
import com.sun.net.httpserver.HttpServer;
import com.systinet.wasp.bc.SysServices;

import java.awt.Frame;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.garnetor.util.RuntimeWrappedException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.systinet.wasp.webservice.AdminServer;

class AuthorizationPolicyTest {

    /**
     * JUnit gives each test its own temporary folder and removes it afterwards.
     */
    @TempDir
    File dir;

    private File policyFile() throws IOException {
        File file = new File(dir, "auth.policy");
        // Properties format with one rule per line; the tests expect these two rules as two table
        // rows.
        Files.writeString(file.toPath(), "Orders=alice\nOrders/cancel=admin\n");
        return file;
    }

    private static JAuthorizationPolicyPanel panelOf(JAuthorizationPolicy frame) {
        // The first JAuthorizationPolicyPanel found anywhere under the frame's content pane.
        return (JAuthorizationPolicyPanel) TestSupport.find(frame.getContentPane(), JAuthorizationPolicyPanel.class);
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        // Reading back through Properties makes the checks independent of the order and layout the
        // tool writes.
        try (FileReader in = new FileReader(file)) {
            properties.load(in);
        }
        return properties;
    }

    @Test
    void policyFileIsEditedAndSavedBack() throws IOException {
        File file = policyFile();
        JAuthorizationPolicy frame = new JAuthorizationPolicy();
        frame.setPolicyFile(file.getPath());
        JAuthorizationPolicyPanel panel = panelOf(frame);
        assertEquals(2, panel.rules.getRowCount());
        assertTrue(panel.saveAction.isEnabled());

        panel.addRule("Invoices", "bob");
        // Row 0 is the Orders rule from the first line; column 1 is the value edited in place.
        panel.rules.setValueAt("alice,carol", 0, 1);
        panel.saveAction.actionPerformed(null);

        Properties saved = load(file);
        assertEquals("alice,carol", saved.getProperty("Orders"));
        assertEquals("bob", saved.getProperty("Invoices"));
        // A rule that was not touched must survive the save.
        assertEquals("admin", saved.getProperty("Orders/cancel"));
        assertTrue(panel.queryOnExit());
    }

    @Test
    void startLoadsThePolicyFileGivenAsSeparateArgument() throws IOException {
        File file = policyFile();
        // The option and the path are passed as two separate arguments.
        JAuthorizationPolicy.main(new String[] {"--file", file.getPath()});
        Frame[] frames = Frame.getFrames();
        // Takes the most recently created frame as the one main opened; it is disposed so it does
        // not outlive the test.
        JAuthorizationPolicy frame = (JAuthorizationPolicy) frames[frames.length - 1];
        assertEquals(2, panelOf(frame).rules.getRowCount());
        frame.dispose();
    }

    @Test
    void policyFromAdminServerIsSavedToTheServer() throws Exception {
        File file = policyFile();
        // Port 0 lets the server pick a free port; admin/secret are the only credentials it
        // accepts.
        HttpServer server = AdminServer.start(0, file, new File(dir, "pstore.xml"), "admin", "secret");
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // Asked without credentials, the server answers 401 with a Basic challenge, so
            // HttpBasic is returned; the service name loses its space to become /PolicyManagement.
            String[] providers = SysServices.getAnRequirementsForEndpoint(url, "Policy Management");
            assertEquals("HttpBasic", providers[0]);

            JAuthorizationPolicy frame = new JAuthorizationPolicy();
            frame.setPolicyService(url, "admin", "secret", providers[0]);
            JAuthorizationPolicyPanel panel = panelOf(frame);
            assertEquals("Orders", panel.rules.getValueAt(0, 0));
            panel.addRule("Invoices", "bob");
            panel.saveAction.actionPerformed(null);

            // The save went through a PUT that replaced the file on disk.
            assertEquals("bob", load(file).getProperty("Invoices"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void unreadablePolicyLeavesThePanelEmpty() throws IOException {
        HttpServer server = AdminServer.start(0, policyFile(), new File(dir, "pstore.xml"), "admin", "secret");
        try {
            JAuthorizationPolicy frame = new JAuthorizationPolicy();
            // The wrong password is rejected with 401, which surfaces as RuntimeWrappedException;
            // the URL has no trailing slash, and the client adds one.
            assertThrows(RuntimeWrappedException.class, () -> frame.setPolicyService("http://127.0.0.1:" + server.getAddress().getPort(), "admin", "wrong", "HttpBasic"));
            assertThrows(RuntimeWrappedException.class, () -> frame.setPolicyFile(new File(dir, "missing.policy").getPath()));
            JAuthorizationPolicyPanel panel = panelOf(frame);
            // After both failed loads the panel has no rules, and adding a rule is disabled.
            assertEquals(0, panel.rules.getRowCount());
            assertFalse(panel.addRuleAction.isEnabled());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void providerComboOffersAutodetection() {
        JProviderComboBox combo = new JProviderComboBox();
        // HttpBasic is selected by default; once autodetection is allowed and chosen, getProvider
        // is null, and index 1 is HttpBasic again.
        assertEquals("HttpBasic", combo.getProvider());
        combo.setAllowsAutoDetectSecurityProvider(true);
        assertTrue(combo.isAutoDetectSecurityProvider());
        assertNull(combo.getProvider());
        combo.setSelectedIndex(1);
        assertEquals("HttpBasic", combo.getProvider());
    }

    @Test
    void fileFilterAcceptsFoldersAndPolicyFiles() {
        CustomFileFilter filter = new CustomFileFilter(new String[] {"policy"}, "WASP Policy File");
        assertTrue(filter.accept(dir));
        // Extensions match regardless of case and folders are accepted, but only a real ".policy"
        // suffix counts: "auth.policy.txt" and a bare "policy" are rejected.
        assertTrue(filter.accept(new File("auth.POLICY")));
        assertFalse(filter.accept(new File("auth.policy.txt")));
        assertFalse(filter.accept(new File("policy")));
    }
}
