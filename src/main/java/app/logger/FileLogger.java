/*
 * Writes log lines to files in one directory through a background thread. log() stamps each call
 * with the current time and puts it on an unbounded queue, and the first call starts the worker
 * thread. The worker takes entries in order and calls appendLog. For each entry, appendLog asks
 * the name strategy which file to write and reopens the shared LogFileHandle when that name
 * differs or the writer is gone. It then renames the file to a ".bak" copy if the rollover policy
 * asks, and formats, writes and flushes one line.
 */
package app.logger;

import java.io.BufferedWriter;
import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import format.LogFormatter;
import internal.InternalLog;
import logfile.LogFileHandle;
import naming.FileNameStrategy;
import rollover.RolloverStrategy;
import sink.LogSink;
import util.ViewUtils;

public final class FileLogger implements LogSink {
    /**
     * Created by the constructor if it is missing; every file that appendLog opens or renames sits
     * directly in it.
     */
    public final String logDir;
    public final FileNameStrategy nameStrategy;
    public final RolloverStrategy rolloverPolicy;
    public final ViewUtils cleanupPolicy;
    public final LogFormatter formatter;
    /**
     * Holds the current file, its name and its writer; appendLog closes and reopens it when the
     * file changes or rolls over.
     */
    public final LogFileHandle writerState;
    /**
     * One worker per logger, made by the constructor; no thread runs it until the first log()
     * call.
     */
    public volatile LogWorker worker;

    /** Drains queued entries on a background thread and appends them to the log file. */
    public final class LogWorker implements Runnable {
        /**
         * The queue is unbounded, so put() never waits for capacity and log() never waits for disk
         * writes.
         */
        public final LinkedBlockingQueue queue = new LinkedBlockingQueue();
        /**
         * Read and written only under the worker's own monitor. log() sets it to true when it
         * starts the thread, and an interrupted take() sets it back to false.
         */
        public volatile boolean running;

        @Override
        public final void run() {
            while (true) {
                try {
                    // Blocks until an entry arrives; entries are written in the order log() queued
                    // them.
                    LogEntry logEntry = (LogEntry) this.queue.take();
                    if (logEntry != null) {
                        FileLogger.appendLog(FileLogger.this, logEntry.timestamp, logEntry.level, logEntry.tag, logEntry.message);
                    } else {
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Clears the flag under the same lock that log() checks, so a later log() call
                    // starts a new thread on the same queue.
                    synchronized (this) {
                        this.running = false;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Copies the builder's collaborators as given; the logger only reads them later, on the worker
     * thread.
     */
    public FileLogger(Builder builder) {
        this.logDir = builder.logDir;
        this.nameStrategy = builder.nameStrategy;
        this.rolloverPolicy = builder.rolloverPolicy;
        this.cleanupPolicy = builder.cleanupPolicy;
        this.formatter = builder.formatter;
        this.writerState = builder.writerState;
        this.worker = new LogWorker();
        File file = new File(this.logDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Static and takes the logger explicitly; the worker calls it once per dequeued entry, and it
     * can switch or roll the file before it writes.
     */
    public static void appendLog(FileLogger fileLogger, long timestamp, int level, String tag, String message) {
        LogFileHandle fileHandle = fileLogger.writerState;
        String currentName = fileHandle.fileName;
        BufferedWriter bufferedWriter = fileHandle.writer;
        // True when no writer is open or the file has vanished from disk; the file is then
        // reopened even if its name is unchanged.
        boolean writerMissing = !(bufferedWriter != null && fileHandle.file.exists());
        FileNameStrategy strategy = fileLogger.nameStrategy;
        String dir = fileLogger.logDir;
        // Reopen the target file when its name changes or the writer is gone
        if (currentName == null || writerMissing || strategy.isNameChangeable()) {
            // The name comes from the wall clock at write time, not from the entry's timestamp.
            String newName = strategy.fileNameFor(System.currentTimeMillis());
            // A null or blank name drops only this entry, with a warning; the handle stays as it
            // was.
            if (newName == null || newName.trim().length() == 0) {
                InternalLog.shared.warn("File name should not be empty, ignore log: " + message);
                return;
            }
            // When the strategy returns the same name and the writer is live, nothing is reopened.
            if (!newName.equals(currentName) || writerMissing) {
                fileHandle.close();
                File logDirFile = new File(dir);
                File[] files = logDirFile.listFiles();
                if (files != null) {
                    int length = files.length;
                    int index = 0;
                    while (index < length) {
                        File entry = files[index];
                        fileLogger.cleanupPolicy.getClass();
                        index++;
                    }
                }
                // If the open fails, this entry is dropped.
                if (!fileHandle.open(new File(logDirFile, newName))) {
                    return;
                } else {
                    // Updated so that the rollover step below reopens under the current name.
                    currentName = newName;
                }
            }
        }
        File activeFile = fileHandle.file;
        // Move the current file aside as ".bak" and start a fresh one
        if (fileLogger.rolloverPolicy.shouldRollover(activeFile)) {
            fileHandle.close();
            String name = activeFile.getName();
            String parent = activeFile.getParent();
            File backupFile = new File(parent, name + ".bak");
            // Deletes the old backup first, so each file name keeps at most one ".bak" copy.
            if (backupFile.exists()) {
                backupFile.delete();
            }
            activeFile.renameTo(new File(parent, name + ".bak"));
            // Reopens under the same name, which after a successful rename is a new file.
            if (!fileHandle.open(new File(dir, currentName))) {
                return;
            }
        }
        String line = fileLogger.formatter.format(timestamp, level, tag, message).toString();
        try {
            fileHandle.writer.write(line);
            fileHandle.writer.newLine();
            // Flushes after every line, so what is on disk stays current, at the cost of one write
            // per entry.
            fileHandle.writer.flush();
        } catch (Exception e) {
            // A failed write is reported and the entry lost; the writer is not closed.
            InternalLog.shared.error("append log failed: " + e.getMessage());
        }
    }

    @Override
    public final void log(int level, String tag, String message) {
        // The time is taken here, before queuing, so each entry keeps the caller's time even
        // though it is written later.
        long now = System.currentTimeMillis();
        LogWorker logWorker = this.worker;
        boolean isRunning = true;
        // The first read happens under the lock; the check is then repeated under the lock before
        // the thread starts, so two racing callers cannot both start one.
        synchronized (logWorker) {
            isRunning = logWorker.running;
        }
        if (!isRunning) {
            LogWorker logWorker2 = this.worker;
            synchronized (logWorker2) {
                if (!logWorker2.running) {
                    new Thread(logWorker2).start();
                    // Set while still holding the lock, so any caller waiting on the monitor then
                    // sees true.
                    logWorker2.running = true;
                }
            }
        }
        LogWorker logWorker3 = this.worker;
        LogEntry logEntry = new LogEntry(now, level, tag, message);
        logWorker3.getClass();
        try {
            logWorker3.queue.put(logEntry);
        } catch (InterruptedException e) {
            // If the caller is interrupted, this entry is dropped after the stack trace is
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * Only logDir is set by the constructor; callers assign the other public fields directly
     * before passing the builder to FileLogger.
     */
    public static final class Builder {
        public final String logDir;
        public FileNameStrategy nameStrategy;
        public RolloverStrategy rolloverPolicy;
        public ViewUtils cleanupPolicy;
        public LogFormatter formatter;
        public LogFileHandle writerState;

        public Builder(String logDir) {
            this.logDir = logDir;
        }
    }

    /**
     * Immutable record of one log() call, carried through the queue to appendLog.
     */
    public static final class LogEntry {
        public final long timestamp;
        public final int level;
        public final String tag;
        public final String message;

        public LogEntry(long timestamp, int level, String tag, String message) {
            this.timestamp = timestamp;
            this.level = level;
            this.tag = tag;
            this.message = message;
        }
    }
}
