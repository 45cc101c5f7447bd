package at.rendatia.procondroid;

/******
 * simple interface for callback of asynchronous events
 */
public interface simpleStringInterface {
    /**
     * Length is a boxed Long, so it can be null.
     */
    void callback(String RCC, Long Length, String value);
}
