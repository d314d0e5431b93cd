/*
 * Sets up one daily-rolling log file per logger name in the folder named on the command line, and
 * feeds both a log4j logger and a java.util.logging logger into it through one shared factory. The
 * factory makes a DailyFileWriter for each key. Each writer opens, in append mode, the file named
 * by its logic's current formatted period. log4j receives the factory directly through its
 * appender. The java.util.logging handler is built without arguments and finds the factory bound
 * to the current thread, so the binding has to be made on the logging thread before records are
 * published.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.SimpleFormatter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.zaltenia.logging.GenericRollingWriterFactory;
import org.zaltenia.logging.RollingLog4JAppender;
import org.zaltenia.logging.RollingLoggerHandler;
import org.zaltenia.logging.RollingWriter;
import org.zaltenia.logging.RolloverLogic;
import org.zaltenia.logging.ThreadLocalRollingWriterFactory;

/**
 * A caller of the library: one daily log file per logger name in the folder given as the
 * argument, written through log4j and through java.util.logging.
 */
public class RollingExample {
    static class DailyFileWriter extends RollingWriter {
        private final File folder;

        DailyFileWriter(File folder, String loggerName) {
            // The logger name sits in single quotes so the date pattern copies it literally,
            // leaving only the date fields to change; for example.log4j the name looks like
            // example.log4j-yyyy-MM-dd.log with today's date filled in.
            super(new RolloverLogic("'" + loggerName + "'-yyyy-MM-dd'.log'"));
            this.folder = folder;
        }

        protected Writer makeWriter(boolean rolled)
                throws IOException {
            // The file name is the logic's current period name, so after a rollover the next call
            // opens the next day's file; append mode keeps earlier lines if that day's file
            // already exists.
            File file = new File(this.folder, this.logic.getCurrentFormat());
            // Prints each path as it is opened, which makes the start of a new day's file visible
            // on the console.
            System.out.println(file.getPath());
            return new FileWriter(file, true);
        }
    }

    static class DailyFileWriterFactory extends GenericRollingWriterFactory {
        private final File folder;

        DailyFileWriterFactory(File folder) {
            this.folder = folder;
        }

        /**
         * Called with the logger name as the key, so each logger name gets its own DailyFileWriter
         * and its own file.
         */
        protected RollingWriter newRollingWriter(String logKey) {
            return new DailyFileWriter(this.folder, logKey);
        }
    }

    public static void main(String[] args) {
        // Without an argument this throws ArrayIndexOutOfBoundsException; mkdirs creates any
        // missing parent folders and does nothing if the folder exists.
        File folder = new File(args[0]);
        folder.mkdirs();
        DailyFileWriterFactory factory = new DailyFileWriterFactory(folder);

        // log4j, with the factory handed to the appender
        Logger log4j = Logger.getLogger("example.log4j");
        // With additivity on, events would also reach the root logger's appenders and be written
        // there too.
        log4j.setAdditivity(false);
        RollingLog4JAppender appender = new RollingLog4JAppender(factory);
        appender.setLayout(new PatternLayout("%d{ISO8601} %-5p %c - %m%n"));
        log4j.addAppender(appender);
        log4j.info("started");
        // The exception's stack trace follows the message line in the file, as the appender test
        // checks for its own layout.
        log4j.error("could not read the settings", new IllegalStateException("settings missing"));

        // java.util.logging, with the factory bound to this thread for the no-argument handler
        ThreadLocalRollingWriterFactory.setRollingWriterFactory(factory);
        java.util.logging.Logger jul = java.util.logging.Logger.getLogger("example.jul");
        // Keeps records away from the parent handlers, such as the default console handler.
        jul.setUseParentHandlers(false);
        // Records logged on threads with no bound factory are not written, as the handler test
        // shows.
        RollingLoggerHandler handler = new RollingLoggerHandler();
        handler.setFormatter(new SimpleFormatter());
        jul.addHandler(handler);
        jul.info("started");
        jul.warning("running low on disk");
    }
}
