package logfile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** The log file currently open for appending, with its name and writer. */
public final class LogFileHandle {
    public String fileName;
    public File file;
    public BufferedWriter writer;

    /** Opens the file for appending, creating it if needed; false if it cannot be opened. */
    public boolean open(File target) {
        try {
            writer = new BufferedWriter(new FileWriter(target, true));
        } catch (IOException e) {
            return false;
        }
        file = target;
        fileName = target.getName();
        return true;
    }

    public void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
        }
        writer = null;
        file = null;
        fileName = null;
    }
}
