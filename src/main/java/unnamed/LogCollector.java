/*
 * Keeps the latest MAX_LINES log lines in one shared bounded queue; getLogs returns a copy, so
 * callers can iterate it while collecting goes on.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the latest SDK log lines in memory.
 */
public class LogCollector {

    private static final int MAX_LINES = 500;

    private static final LogCollector INSTANCE = new LogCollector();

    private final ArrayDeque<String> lines = new ArrayDeque<>();

    public static LogCollector getInstance() {
        return INSTANCE;
    }

    public synchronized void collect(String tag, String msg) {
        // At capacity the oldest line is dropped first, so the 501st line evicts the first one.
        if (lines.size() == MAX_LINES) {
            lines.removeFirst();
        }
        lines.addLast(tag + ": " + msg);
    }

    /** The collected lines, oldest first. */
    public synchronized List<String> getLogs() {
        return new ArrayList<>(lines);
    }
}
