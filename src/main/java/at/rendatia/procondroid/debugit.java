/*
 * Carries a debug flag that starts false and is never set here, so isDebug returns false.
 */
package at.rendatia.procondroid;

public class debugit {

    private boolean doDebug = false;

    debugit() {

    }

    public boolean isDebug() {
        return doDebug;
    }
}
