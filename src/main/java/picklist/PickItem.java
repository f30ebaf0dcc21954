/*
 * Supplies the three text values a pick-list row displays.
 */
package picklist;

public interface PickItem {

    String getCodeValue();

    String getDescValue();

    String getTitleValue();
}
