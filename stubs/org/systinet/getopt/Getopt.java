/*
 * Stand-in for the admin server's client runtime: the option parser, handed on to java-getopt,
 * plus @FILE argument files.
 */
package org.systinet.getopt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.garnetor.util.RuntimeWrappedException;

public class Getopt extends gnu.getopt.Getopt {

    public Getopt(String progname, String[] argv, String optstring, LongOpt[] longopts) {
        super(progname, argv, optstring, longopts);
    }

    /**
     * Replaces each @FILE argument by the whitespace-separated words of that file, and parses the
     * result from now on.
     */
    public String[] includeArgFiles() {
        ArrayList args = new ArrayList();
        for (int i = 0; i < argv.length; i++) {
            if (!argv[i].startsWith("@")) {
                args.add(argv[i]);
                continue;
            }
            try {
                String text = new String(Files.readAllBytes(Paths.get(argv[i].substring(1)))).trim();
                if (text.length() > 0) {
                    args.addAll(Arrays.asList(text.split("\\s+")));
                }
            } catch (IOException e) {
                throw new RuntimeWrappedException("Can't read argument file " + argv[i].substring(1), e);
            }
        }
        String[] result = (String[]) args.toArray(new String[args.size()]);
        setArgv(result);
        return result;
    }
}
