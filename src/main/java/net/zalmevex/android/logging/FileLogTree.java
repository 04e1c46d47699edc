/*
 * Timber tree that appends log lines to one file per day in the app's logs directory, naming each
 * file from the date in TimeSource.BERLIN_TIME_ZONE. Each call opens, appends and closes the file,
 * and failures go to the ErrorReporter instead of the caller. The static helpers share the
 * directory and naming rules, so createLogArchive rebuilds the recent file names with dateFileName
 * and zips those files with user_data.txt into log.zip in the same directory.
 */
package net.zalmevex.android.logging;

import android.app.Application;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.data.TimeSource;
import net.zalmevex.android.d.AppConfig;
import net.zalmevex.android.d.ErrorReporter;
import net.zalmevex.android.persistance.FamilonetPreferences;
import net.zalmevex.android.util.common.AppUtils;

import rx.exceptions.CompositeException;
import timber.log.Timber;

/**
 * Log to file {@code Tree}.
 * <p>
 * This Tree writes Timber logs to a daily log file.
 * The log files of the last days can be packed into a zip archive with {@link #createLogArchive(FamilonetApplication)}.
 * <p>
 * <p>
 * This Tree explicitly does not log verbose messages.
 */
public final class FileLogTree extends Timber.Tree {
    private final Application application;
    private final TimeSource clock;
    private final AppConfig settings;
    private final ErrorReporter logger;

    public FileLogTree(final Application application,
                       final TimeSource clock,
                       final AppConfig settings,
                       final ErrorReporter logger) {

        this.application = application;
        this.clock = clock;
        this.settings = settings;
        this.logger = logger;
    }

    @Override
    protected boolean isLoggable(final int priority) {
        return priority != Log.VERBOSE;
    }

    @Override
    protected void log(final int priority, final String tag, final String message, final Throwable throwable) {
        if (!isLoggable(priority)) {
            return;
        }

        // Defaults to settings.isBeta(), so beta builds write logs unless the preference is set to
        // false, and other builds only when it is set to true.
        if (!FamilonetPreferences.getBoolValue(application, "prefs_key_use_logging", settings.isBeta())) {
            return;
        }

        try {
            // The name is worked out on every call, so lines written after midnight Berlin time
            // land in the next day's file; the directory and file are created when missing.
            final File logFile = getLogFile(dateFileName(clock, 0), false, application);

            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeSource.BERLIN_TIME_ZONE);

            final Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTimeInMillis(clock.getCurrentTimeMillis());
            timeCalendar.setTimeZone(TimeSource.BERLIN_TIME_ZONE);

            // A WARN with tag Sync, message "upload failed" and an IOException "timeout" becomes
            // "14:03:07 [Sync] upload failed -> timeout" followed by CRLF.
            final StringBuilder builder = new StringBuilder();
            builder.append(sdf.format(timeCalendar.getTime())).append(' ');

            if (tag != null) {
                builder.append('[').append(tag).append("] ");
            }

            builder.append(message);

            if (throwable != null) {
                if (throwable instanceof CompositeException) {
                    // Each cause is written as SimpleName:message with its own newline inside the
                    // parentheses, so one entry can span several lines of the file.
                    final Iterable<? extends Throwable> causes = ((CompositeException) throwable).getExceptions();
                    builder.append(" -> (");

                    for (final Throwable cause : causes) {
                        builder.append(cause.getClass().getSimpleName())
                                .append(':')
                                .append(cause.getMessage())
                                .append('\n');
                    }

                    builder.append(')');
                } else {
                    builder
                            .append(" -> ")
                            .append(throwable.getMessage());
                }
            }

            final byte[] bytes = builder.toString().getBytes("UTF-8");

            // Append mode, closed in finally, so no stream is held between calls.
            final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(logFile, true));
            try {
                outputStream.write(bytes);
                outputStream.write("\r\n".getBytes("UTF-8"));
            } finally {
                outputStream.close();
            }
        } catch (final Exception e) {
            // Any exception, including creating the file, is reported rather than thrown to the
            // logging call; reportError calls the ErrorReporter, not Timber.
            reportError(logger, e);
        }
    }

    /**
     * With readOnly false the directory and an empty file are created when missing; with readOnly
     * true only the path is built, so a missing file fails later when it is opened.
     */
    private static File getLogFile(final String logFileName, final boolean readOnly, final Application application) throws IOException {

        final File logsDir = getLogsDirectory(application);

        if (!readOnly) {
            logsDir.mkdirs();
        }

        final File logFile = new File(logsDir, logFileName);

        if (!readOnly && !logFile.exists()) {
            logFile.createNewFile();
        }

        return logFile;
    }

    public static File getLogsDirectory(final Application application) {
        final String logsDirPath = new StringBuilder()
                .append(AppUtils.getFilesDirectoryPath(application))
                .append(File.separator)
                .append("logs").toString();

        return new File(logsDirPath);
    }


    /**
     * log.zip is overwritten on each call; a file that cannot be added, such as a day with no
     * logs, is reported to application.userSession and skipped without stopping the archive.
     */
    public static File createLogArchive(final FamilonetApplication application) throws IOException {
        final String zipFileName = "log.zip";

        final File zipFile = new File(getLogsDirectory(application), zipFileName);
        final FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
        final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
        final ZipOutputStream out = new ZipOutputStream(bufferedOutputStream);

        final byte data[] = new byte[1024];

        // log files of today and the six days before
        for (int i = 0; i < 7; i++) {
            // Offset i names the file written i days ago; i = 0 is today's file.
            final String logFileName = FileLogTree.dateFileName(application.sessionManager.getClock(), i);

            try {
                addFileToZip(out, logFileName, data, application);
            } catch (final Exception e) {
                reportError(application.userSession, e);
            }
        }

        try {
            addFileToZip(out, "user_data.txt", data, application);
        } catch (final Exception e) {
            reportError(application.userSession, e);
        }

        out.close();

        return zipFile;
    }

    private static void reportError(final ErrorReporter logger, final Exception e) {
        logger.logWithPriority(Log.ERROR, "LoggingTree", e.getMessage());
        logger.logException(e);
    }

    private static void addFileToZip(final ZipOutputStream out, final String filePath, final byte[] data, final FamilonetApplication application) throws Exception {
        // A missing file throws here, before putNextEntry, so the archive gets no empty entry for
        // it.
        final File logFile = getLogFile(filePath, true, application);
        final FileInputStream fi = new FileInputStream(logFile);

        try {
            // Add ZIP entry to output stream.
            out.putNextEntry(new ZipEntry(filePath));

            // Transfer bytes from the file to the ZIP file
            int count;
            // Copies in buffer-sized chunks until read returns -1 at end of file.
            while ((count = fi.read(data)) > 0) {
                out.write(data, 0, count);
            }
        } finally {
            fi.close();
        }

        // Complete the entry
        out.closeEntry();
    }

    /**
     * Subtracts previousDayCount whole days in milliseconds from the clock's time and formats the
     * result in Berlin time as dd.MM.yyyy plus .dat; the multiplication is done in long, so large
     * counts do not overflow an int.
     */
    public static String dateFileName(final TimeSource clock, final int previousDayCount) {
        final String template = "dd.MM.yyyy";

        final SimpleDateFormat sdf = new SimpleDateFormat(template, Locale.US);
        sdf.setTimeZone(TimeSource.BERLIN_TIME_ZONE);

        final Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(clock.getCurrentTimeMillis() - previousDayCount * TimeUnit.DAYS.toMillis(1));
        timeCalendar.setTimeZone(TimeSource.BERLIN_TIME_ZONE);

        return sdf.format(timeCalendar.getTime()) + ".dat";
    }
}
