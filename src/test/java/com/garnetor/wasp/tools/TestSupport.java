package com.garnetor.wasp.tools;

import java.awt.Component;
import java.awt.Container;

/**
 * Finds the parts of a tool's window that the tests drive.
 */
public class TestSupport {

    /** Returns the first component of the type below the container, or null. */
    public static Object find(Container container, Class type) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            Object found = type.isInstance(children[i]) ? children[i]
                : children[i] instanceof Container ? find((Container) children[i], type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
