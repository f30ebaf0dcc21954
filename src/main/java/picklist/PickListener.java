/*
 * Receives a chosen item, or notice that picking was cancelled.
 */
package picklist;

public interface PickListener<T> {
    void onItemPicked(T pickItem);

    void onPickCancelled();
}
