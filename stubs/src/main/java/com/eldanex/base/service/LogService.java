// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Logs through java.util.logging and appends each message to the log files of the running cores. */
public class LogService {
    private static final Logger LOGGER = Logger.getLogger("eldanex");
    private static final List<File> FILES = new CopyOnWriteArrayList<>();

    public static void log(String message, Level level) {
        if (!LOGGER.isLoggable(level)) {
            return;
        }
        LOGGER.log(level, message);
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + level + " " + message
            + System.lineSeparator();
        for (File file : FILES) {
            synchronized (LogService.class) {
                try {
                    Files.write(file.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND);
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "cannot write log file " + file + ": " + e.getMessage());
                }
            }
        }
    }

    /** Starts writing to a log file (called by the core). */
    public static void addLogFile(File file) {
        file.getParentFile().mkdirs();
        FILES.add(file);
    }

    /** Stops writing to a log file (called by the core). */
    public static void removeLogFile(File file) {
        FILES.remove(file);
    }
}
