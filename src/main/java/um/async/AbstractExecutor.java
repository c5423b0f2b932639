package um.async;

/**
 * Base of AsyncRunner's executor.
 */
public abstract class AbstractExecutor {
}
