/*
 * Shows the certificates of a key store in a table of alias and subject, and lets the user import
 * a certificate file under an alias or remove the selected entry. setKeyStore swaps the store and
 * refills the table. Each change goes through the key store, which saves at once, and the table is
 * then rebuilt from the store. The two actions are enabled only while the tab is shown and a key
 * store is set.
 */
package com.garnetor.wasp.tools.security.userstoretool.ui;

import com.garnetor.wasp.tools.security.userstoretool.PStore;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Key Store tab: the certificate entries of the open protected store.
 */
public class KeyStorePanel extends JPanel {

    /** Entries shown, alias and certificate subject. */
    final DefaultTableModel entries = new DefaultTableModel(new Object[] {"Alias", "Subject"}, 0);
    final JTable entriesTable = new JTable(entries);
    private final JFileChooser fileChooser = new JFileChooser();

    private PStore.KeyStore keyStore;
    /** Set while the tab is shown; the actions also need a key store. */
    private boolean panelActionsEnabled = false;

    final Action importCertificateAction = new AbstractAction("Import Certificate...") {
        public void actionPerformed(ActionEvent ev) {
            importCertificate();
        }
    };
    final Action removeEntryAction = new AbstractAction("Remove Entry") {
        public void actionPerformed(ActionEvent ev) {
            removeEntry();
        }
    };

    public KeyStorePanel() {
        setLayout(new BorderLayout());
        // With no editor registered for Object, JTable finds none for these cells, so none can be
        // edited.
        entriesTable.setDefaultEditor(Object.class, null);
        add(new JScrollPane(entriesTable), BorderLayout.CENTER);
        setKeyStore(null);
    }

    public Action[] getActions() {
        return new Action[] {importCertificateAction, removeEntryAction};
    }

    public void enablePanelActions(boolean enable) {
        panelActionsEnabled = enable;
        // Both conditions are needed: with no key store, import and remove have no store to act
        // on.
        importCertificateAction.setEnabled(enable && keyStore != null);
        removeEntryAction.setEnabled(enable && keyStore != null);
    }

    /**
     * Shows the key store; null clears the panel.
     */
    public void setKeyStore(PStore.KeyStore keyStore) {
        this.keyStore = keyStore;
        refresh();
        // Reapplies the tab's last flag so the actions follow whether the new store is null.
        enablePanelActions(panelActionsEnabled);
    }

    private void refresh() {
        entries.setRowCount(0);
        // Rows follow the sorted aliases of the store; the table has no sorter, so removeEntry can
        // use a selected row index as the model index.
        String[] aliases = keyStore != null ? keyStore.getAliases() : new String[0];
        for (int i = 0; i < aliases.length; i++) {
            entries.addRow(new Object[] {aliases[i], keyStore.getCertificate(aliases[i]).getSubjectX500Principal().getName()});
        }
    }

    private void importCertificate() {
        if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String alias = JOptionPane.showInputDialog(this, "Alias:", "Import Certificate", JOptionPane.QUESTION_MESSAGE);
        if (alias == null || alias.trim().length() == 0) {
            return;
        }
        try {
            importCertificate(fileChooser.getSelectedFile(), alias.trim());
        } catch (IOException | CertificateException e) {
            ErrorDialog.showError("Can't import certificate.", e.toString());
        }
    }

    /**
     * Stores the X.509 certificate of the file, PEM or DER, under the alias.
     */
    void importCertificate(File file, String alias) throws IOException, CertificateException {
        try (InputStream in = new FileInputStream(file)) {
            // An X.509 factory reads PEM or DER and returns an X509Certificate, so the cast holds;
            // keyStore must be set.
            keyStore.setCertificate(alias, (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
        } finally {
            // Runs in finally so the table matches the store even when parsing or saving fails,
            // since setCertificate keeps the entry in memory before its save can fail.
            refresh();
        }
    }

    private void removeEntry() {
        int row = entriesTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        try {
            keyStore.deleteEntry((String) entries.getValueAt(row, 0));
        } catch (IOException e) {
            ErrorDialog.showError("Can't save protected store.", e.toString());
        }
        // Rebuilt after a failed save too, since deleteEntry removes the entry before saving.
        refresh();
    }
}
