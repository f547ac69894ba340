package com.garnetor.wasp.tools.security.ui;

import com.garnetor.wasp.tools.common.ui.JNotifyPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchProviderException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.security.auth.login.FailedLoginException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.garnetor.util.RuntimeWrappedException;
import org.systinet.wasp.webservice.LookupException;
import org.systinet.wasp.webservice.ServiceClient;

/**
 * Panel editing an authorization policy: a table of rules, each a resource (a service, or
 * service/operation) with the comma-separated principals allowed to it. The policy comes from a
 * file or from the Policy Management service of the admin server, and is saved back there.
 */
public class JAuthorizationPolicyPanel extends JPanel {

    /** Rules of the open policy; only the principals can be edited in place. */
    final DefaultTableModel rules = new DefaultTableModel(new Object[] {"Resource", "Principals"}, 0) {
        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }
    };
    private final JTable table = new JTable(rules);

    /** Where the open policy came from; both are null while no policy is open. */
    private String policyFile;
    private ServiceClient policyService;

    /** Set by every change of the rules, cleared by loading and saving. */
    private boolean modified = false;

    final Action addRuleAction = new AbstractAction("Add Rule...") {
        public void actionPerformed(ActionEvent evt) {
            addRule();
        }
    };
    final Action removeRuleAction = new AbstractAction("Remove Rule") {
        public void actionPerformed(ActionEvent evt) {
            removeRule();
        }
    };
    final Action saveAction = new AbstractAction("Save") {
        public void actionPerformed(ActionEvent evt) {
            save();
        }
    };

    public JAuthorizationPolicyPanel() {
        setLayout(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
        rules.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent evt) {
                modified = true;
            }
        });
        setSource(null, null);
    }

    /**
     * Returns the Policy menu, which the frame adds after its own.
     */
    public JMenu[] getMenu() {
        JMenu policyMenu = new JMenu("Policy");
        policyMenu.setMnemonic('p');
        policyMenu.add(addRuleAction);
        policyMenu.add(removeRuleAction);
        policyMenu.addSeparator();
        policyMenu.add(saveAction);
        return new JMenu[] {policyMenu};
    }

    /**
     * Returns the Policy toolbar, which the frame adds after its own.
     */
    public JToolBar[] getToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.setName("Policy");
        toolBar.add(addRuleAction);
        toolBar.add(removeRuleAction);
        toolBar.add(saveAction);
        return new JToolBar[] {toolBar};
    }

    /**
     * Opens the policy file; null empties the panel.
     */
    public void setPolicyFile(String filename) throws RuntimeWrappedException {
        setSource(filename, null);
    }

    /**
     * Opens the policy of the server's Policy Management service.
     */
    public void setPolicyService(String server, String username, String password, String provider) throws RuntimeWrappedException {
        try {
            setSource(null, new ServiceClient(server, "Policy Management", username, password, provider));
        } catch (NoSuchProviderException e) {
            setSource(null, null);
            throw new RuntimeWrappedException(e.getMessage(), e);
        }
    }

    /**
     * Reloads the policy from where it came from; unsaved edits are dropped.
     */
    public void updateContent() {
        try {
            setSource(policyFile, policyService);
        } catch (RuntimeWrappedException e) {
            JNotifyPane.showMessageDialog(this, "Can't reload the policy.\n" + e.getMessage(), "Authorization Policy Error", JNotifyPane.ERROR_MESSAGE);
        }
    }

    /**
     * Asks whether to save unsaved edits. Returns false when the window should stay open.
     */
    public boolean queryOnExit() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        if (!modified) {
            return true;
        }
        int answer = JOptionPane.showConfirmDialog(this, "The policy has unsaved changes. Save them?", "Authorization Policy", JOptionPane.YES_NO_CANCEL_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            return save();
        }
        return answer == JOptionPane.NO_OPTION;
    }

    /**
     * Loads the rules of a source. When it can't be read, the panel is left empty with no source.
     */
    private void setSource(String file, ServiceClient service) throws RuntimeWrappedException {
        policyFile = file;
        policyService = service;
        rules.setRowCount(0);
        try {
            if (file != null || service != null) {
                Map policy = new TreeMap(read());
                for (Iterator i = policy.entrySet().iterator(); i.hasNext();) {
                    Map.Entry rule = (Map.Entry) i.next();
                    rules.addRow(new Object[] {rule.getKey(), rule.getValue()});
                }
            }
        } catch (RuntimeWrappedException e) {
            policyFile = null;
            policyService = null;
            throw e;
        } finally {
            modified = false;
            boolean open = policyFile != null || policyService != null;
            addRuleAction.setEnabled(open);
            removeRuleAction.setEnabled(open);
            saveAction.setEnabled(open);
        }
    }

    private Properties read() throws RuntimeWrappedException {
        Properties policy = new Properties();
        try {
            if (policyFile != null) {
                try (Reader in = Files.newBufferedReader(Paths.get(policyFile))) {
                    policy.load(in);
                }
            } else {
                policy.load(new StringReader(policyService.get()));
            }
        } catch (IOException e) {
            throw new RuntimeWrappedException("Can't read the policy: " + e, e);
        } catch (LookupException e) {
            throw new RuntimeWrappedException("Policy Management service not found: " + e.getMessage(), e);
        } catch (FailedLoginException e) {
            throw new RuntimeWrappedException(e.getMessage(), e);
        }
        return policy;
    }

    /**
     * Writes the rules back to where the policy came from; false when that failed.
     */
    boolean save() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        Properties policy = new Properties();
        for (int row = 0; row < rules.getRowCount(); row++) {
            policy.setProperty((String) rules.getValueAt(row, 0), (String) rules.getValueAt(row, 1));
        }
        try {
            StringWriter text = new StringWriter();
            policy.store(text, "Authorization policy");
            if (policyFile != null) {
                Files.write(Paths.get(policyFile), text.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                policyService.put(text.toString());
            }
            modified = false;
            return true;
        } catch (IOException | LookupException | FailedLoginException e) {
            JNotifyPane.showMessageDialog(this, "Can't save the policy.\n" + e.getMessage(), "Authorization Policy Error", JNotifyPane.ERROR_MESSAGE);
            return false;
        }
    }

    private void addRule() {
        String resource = JOptionPane.showInputDialog(this, "Resource (service or service/operation):", "Add Rule", JOptionPane.QUESTION_MESSAGE);
        if (resource == null || resource.trim().length() == 0) {
            return;
        }
        String principals = JOptionPane.showInputDialog(this, "Principals allowed (comma-separated):", "Add Rule", JOptionPane.QUESTION_MESSAGE);
        if (principals != null) {
            addRule(resource.trim(), principals.trim());
        }
    }

    /**
     * Adds a rule; a resource that already has one gets the new principals.
     */
    void addRule(String resource, String principals) {
        for (int row = 0; row < rules.getRowCount(); row++) {
            if (resource.equals(rules.getValueAt(row, 0))) {
                rules.setValueAt(principals, row, 1);
                return;
            }
        }
        rules.addRow(new Object[] {resource, principals});
    }

    private void removeRule() {
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        int row = table.getSelectedRow();
        if (row >= 0) {
            rules.removeRow(row);
        }
    }
}
