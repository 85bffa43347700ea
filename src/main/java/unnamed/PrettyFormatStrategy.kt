/*
 * Formats each log call as a bordered box and hands every line of it separately to a LogSink under
 * one tag. A Builder collects the sink, the thread-line switch, the frame count, the frame offset
 * and the base tag, and build fails without a sink. Each call prints the top border, an optional
 * thread line, the caller frames found on the current stack, a separator, the message split on
 * newlines, and then the bottom border.
 */
package unnamed

/**
 * Prints a message in a box: an optional thread line, the calling methods (methodCount frames,
 * skipping methodOffset frames above the logger's own), then each line of the message.
 */
class PrettyFormatStrategy private constructor(builder: Builder) : FormatStrategy {
    private val logSink: LogSink = builder.logSink ?: throw IllegalStateException("logStrategy is required")
    private val showThreadInfo = builder.showThreadInfo
    private val methodCount = builder.methodCount
    private val methodOffset = builder.methodOffset
    private val tag = builder.tag

    override fun log(priority: Int, tag: String?, message: String) {
        // A per-call tag is appended to the base tag, so base PRETTY_LOGGER with tag Net gives
        // PRETTY_LOGGER-Net; a null or empty tag leaves the base alone.
        val fullTag = if (tag.isNullOrEmpty()) this.tag else "${this.tag}-$tag"
        logSink.log(priority, fullTag, TOP_BORDER)
        if (showThreadInfo) {
            logSink.log(priority, fullTag, "$HORIZONTAL_LINE Thread: ${Thread.currentThread().name}")
        }
        val frames = callerFrames()
        if (frames.isNotEmpty()) {
            if (showThreadInfo) logSink.log(priority, fullTag, MIDDLE_BORDER)
            frames.forEachIndexed { level, frame ->
                logSink.log(priority, fullTag, "$HORIZONTAL_LINE ${"   ".repeat(level)}" +
                        "${frame.className.substringAfterLast('.')}.${frame.methodName} (${frame.fileName}:${frame.lineNumber})")
            }
        }
        // The separator before the message appears only when a thread line or frames came before
        // it.
        if (showThreadInfo || frames.isNotEmpty()) logSink.log(priority, fullTag, MIDDLE_BORDER)
        for (line in message.split('\n')) {
            logSink.log(priority, fullTag, "$HORIZONTAL_LINE $line")
        }
        logSink.log(priority, fullTag, BOTTOM_BORDER)
    }

    /** Outermost first, as a call chain reads. */
    private fun callerFrames(): List<StackTraceElement> {
        if (methodCount <= 0) return emptyList()
        val trace = Thread.currentThread().stackTrace
        val own = setOf(Logger::class.java.name, FormatLogAdapter::class.java.name, PrettyFormatStrategy::class.java.name)
        // The stack lists the innermost frame first, so the last frame belonging to the logging
        // classes marks where the caller's frames begin.
        val lastOwn = trace.indexOfLast { it.className in own }
        // For example, own frames ending at index 5 with an offset of 1 give a start of 7, which
        // skips the caller frame at index 6.
        val start = lastOwn + 1 + methodOffset
        if (start >= trace.size) return emptyList()
        // Stops at the stack's end when fewer than methodCount frames remain.
        return trace.copyOfRange(start, minOf(trace.size, start + methodCount)).reversed()
    }

    class Builder internal constructor() {
        internal var logSink: LogSink? = null
        internal var showThreadInfo = true
        internal var methodCount = 2
        internal var methodOffset = 0
        internal var tag = "PRETTY_LOGGER"

        fun logStrategy(logSink: LogSink) = apply { this.logSink = logSink }
        fun showThreadInfo(show: Boolean) = apply { showThreadInfo = show }
        fun methodCount(count: Int) = apply { methodCount = count }
        fun methodOffset(offset: Int) = apply { methodOffset = offset }
        fun tag(tag: String) = apply { this.tag = tag }
        fun build() = PrettyFormatStrategy(this)
    }

    companion object {
        private const val HORIZONTAL_LINE = "│"
        private const val LINE = "────────────────────────────────────────────────────────"
        private const val TOP_BORDER = "┌$LINE"
        private const val MIDDLE_BORDER = "├$LINE"
        private const val BOTTOM_BORDER = "└$LINE"

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
