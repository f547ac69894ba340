package com.garnetor.wasp.tools.security.userstoretool;

import com.garnetor.wasp.tools.ToolStyle;
import com.garnetor.wasp.tools.security.userstoretool.ui.MainFrame;

/**
 * Main class for the PStore tool.
 */
public class UserStoreTool {

    /**
     * Opens a new main frame; the tool ends when the last one closes.
     */
    public static void startTool() {
        MainFrame mainFrame = MainFrame.createMainFrame();
        mainFrame.setSize(900, 500);
        mainFrame.show();
    }

    /** Main method */
    public static void main(String[] args) {
        ToolStyle.setupLookAndFeel();
        startTool();
    }
}
