/*
 * Stand-in for the admin server's client runtime: a long option, handed on to java-getopt.
 */
package org.systinet.getopt;

public class LongOpt extends gnu.getopt.LongOpt {

    public LongOpt(String name, int hasArg, StringBuffer flag, int val) {
        super(name, hasArg, flag, val);
    }
}
