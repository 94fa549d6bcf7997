package p7

/** Where the log exporter keeps its files; [g6.LogContext] is the one in use. */
interface LogEnvironment
