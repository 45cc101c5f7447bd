/*
 * Implementers reload all their content or that of one BMZ ID, and report a tab name.
 */
package at.rendatia.procondroid;

public interface refreshInterface {
    public void refresh();

    public void refresh(String BMZID);

    public String getTabName();
}
