package at.rendatia.procondroid;

/******
 * simple interface for callback of asynchronous events
 */
public interface simpleStringInterface {
    /**
     * timestamp is a boxed Long, so it can be null.
     */
    void callback(String data, Long timestamp, String BMZName);
}
