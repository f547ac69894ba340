/*
 * Shows the users of a PStore.UserStore in a list and the selected user's properties in a
 * read-only table, and offers four actions that add or remove users and properties. Every change
 * is written to the user store first. refresh then rebuilds the list from the store and reselects
 * a user, and showProperties refills the table and works out again which actions are enabled. The
 * panelActionsEnabled flag is set from outside through enablePanelActions, and showProperties
 * applies it again after every selection change. A failed save shows an error dialog, and the
 * panel is still redrawn from whatever the store now holds.
 */
package com.garnetor.wasp.tools.security.userstoretool.ui;

import com.garnetor.wasp.tools.security.userstoretool.PStore;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * User Store tab: the users of the open protected store, and the selected user's properties.
 */
public class UserStorePanel extends JPanel {

    /**
     * Holds the user names in the order getUserNames returns them; refresh rebuilds it completely
     * each time.
     */
    final DefaultListModel users = new DefaultListModel();
    final JList usersList = new JList(users);
    /** Properties of the selected user, name and value. */
    final DefaultTableModel properties = new DefaultTableModel(new Object[] {"Name", "Value"}, 0);
    final JTable propertiesTable = new JTable(properties);

    /**
     * Null while no store is open; refresh then lists no users.
     */
    private PStore.UserStore userStore;
    /** Set while the tab is shown; the actions also need a user store. */
    private boolean panelActionsEnabled = false;

    final Action addUserAction = new AbstractAction("Add User...") {
        public void actionPerformed(ActionEvent ev) {
            // A JPasswordField masks the password as it is typed; askPair returns null on cancel
            // or a blank name, and then nothing is changed.
            String[] user = askPair("Add User", "Name: ", "Password: ", new JPasswordField(15));
            if (user != null) {
                addUser(user[0], user[1]);
            }
        }
    };
    final Action removeUserAction = new AbstractAction("Remove User") {
        public void actionPerformed(ActionEvent ev) {
            // With no user selected the action does nothing; refresh(null) afterwards leaves no
            // selection, so the property actions become disabled.
            String user = (String) usersList.getSelectedValue();
            if (user != null) {
                try {
                    userStore.removeUser(user);
                } catch (IOException e) {
                    ErrorDialog.showError("Can't save protected store.", e.toString());
                }
                refresh(null);
            }
        }
    };
    final Action addPropertyAction = new AbstractAction("Add Property...") {
        public void actionPerformed(ActionEvent ev) {
            // addProperty writes to whichever user is selected; this action is only enabled while
            // a user is selected.
            String[] property = askPair("Add Property", "Name: ", "Value: ", new JTextField(15));
            if (property != null) {
                addProperty(property[0], property[1]);
            }
        }
    };
    final Action removePropertyAction = new AbstractAction("Remove Property") {
        public void actionPerformed(ActionEvent ev) {
            String user = (String) usersList.getSelectedValue();
            // -1 when no row is selected; column 0 holds the property name that removeProperty
            // needs.
            int row = propertiesTable.getSelectedRow();
            if (row >= 0) {
                try {
                    userStore.removeProperty(user, (String) properties.getValueAt(row, 0));
                } catch (IOException e) {
                    ErrorDialog.showError("Can't save protected store.", e.toString());
                }
                // Keeps the same user selected so the table shows the properties that remain.
                refresh(user);
            }
        }
    };

    public UserStorePanel() {
        setLayout(new BorderLayout());
        usersList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        usersList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent ev) {
                showProperties();
            }
        });
        // With no editor for Object, the cells of this Object-column model cannot be edited in
        // place, so changes go only through the actions.
        propertiesTable.setDefaultEditor(Object.class, null);
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(usersList), new JScrollPane(propertiesTable));
        splitPane.setDividerLocation(200);
        add(splitPane, BorderLayout.CENTER);
        // panelActionsEnabled is still false here, so the refresh this triggers starts all four
        // actions disabled.
        setUserStore(null);
    }

    public Action[] getUsersPanelActions() {
        return new Action[] {addUserAction, removeUserAction};
    }

    public Action[] getPropertiesPanelActions() {
        return new Action[] {addPropertyAction, removePropertyAction};
    }

    /**
     * The user actions need a user store, the property actions also a selected user.
     */
    public void enablePanelActions(boolean enable) {
        // Kept so that showProperties can apply the same setting again when the selection changes.
        panelActionsEnabled = enable;
        // Example: enabled, store open and no user selected gives add/remove user enabled and both
        // property actions disabled.
        boolean open = enable && userStore != null;
        addUserAction.setEnabled(open);
        removeUserAction.setEnabled(open);
        addPropertyAction.setEnabled(open && usersList.getSelectedValue() != null);
        removePropertyAction.setEnabled(open && usersList.getSelectedValue() != null);
    }

    /**
     * Shows the user store; null clears the panel.
     */
    public void setUserStore(PStore.UserStore userStore) {
        this.userStore = userStore;
        refresh(null);
    }

    /**
     * Lists the users again and selects the named one, or none.
     */
    private void refresh(String selectedUser) {
        users.clear();
        // Without a store an empty array is used, so the list ends up empty rather than failing.
        String[] names = userStore != null ? userStore.getUserNames() : new String[0];
        for (int i = 0; i < names.length; i++) {
            users.addElement(names[i]);
        }
        // A null name, or one the store no longer has, leaves nothing selected because the model
        // was just cleared; true scrolls the found user into view.
        usersList.setSelectedValue(selectedUser, true);
        // Called directly because the selection listener does not fire when the selection stays
        // empty, and the table and actions must still be redrawn.
        showProperties();
    }

    private void showProperties() {
        // Drops every row before filling in the current user's properties.
        properties.setRowCount(0);
        String user = (String) usersList.getSelectedValue();
        if (user != null) {
            Map userProperties = userStore.getProperties(user);
            for (Iterator i = userProperties.entrySet().iterator(); i.hasNext();) {
                Map.Entry property = (Map.Entry) i.next();
                properties.addRow(new Object[] {property.getKey(), property.getValue()});
            }
        }
        // Makes the property actions follow the new selection, within the flag that was set from
        // outside.
        enablePanelActions(panelActionsEnabled);
    }

    /**
     * Adds a user, or gives one that exists a new password, and selects it.
     */
    void addUser(String name, String password) {
        try {
            userStore.addUser(name, password);
        } catch (IOException e) {
            ErrorDialog.showError("Can't save protected store.", e.toString());
        }
        // Selects the named user after the attempt, whether or not the save succeeded, as long as
        // the store lists it.
        refresh(name);
    }

    /**
     * Sets a property of the selected user.
     */
    void addProperty(String name, String value) {
        // Null when no user is selected; callers must select a user first. addUser does this,
        // because it selects the user it adds.
        String user = (String) usersList.getSelectedValue();
        try {
            userStore.setProperty(user, name, value);
        } catch (IOException e) {
            ErrorDialog.showError("Can't save protected store.", e.toString());
        }
        refresh(user);
    }

    /**
     * Asks for a name and a second value; null when cancelled or the name is blank.
     */
    private String[] askPair(String title, String nameLabel, String valueLabel, JTextField valueField) {
        JTextField nameField = new JTextField(15);
        // A two-by-two grid of label and field pairs.
        JPanel panel = new JPanel(new GridLayout(2, 2));
        panel.add(new JLabel(nameLabel));
        panel.add(nameField);
        panel.add(new JLabel(valueLabel));
        panel.add(valueField);
        int ret = JOptionPane.showConfirmDialog(this, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // The name is trimmed before this check, so "  " counts as blank and returns null.
        if (ret != JOptionPane.OK_OPTION || nameField.getText().trim().length() == 0) {
            return null;
        }
        // The name is trimmed but the value is not, so a password such as " pw " keeps its spaces.
        return new String[] {nameField.getText().trim(), valueField.getText()};
    }
}
