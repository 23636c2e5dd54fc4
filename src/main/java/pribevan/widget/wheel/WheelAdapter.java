package pribevan.widget.wheel;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
    /**
     * Getter for an item.
     * @param index the item index
     * @return the item label
     */
    String getItem(int index);
    /**
     * Get the items count.
     * @return the items count
     */
    int getItemsCount();
    /**
     * Get the maximum length of the text.
     */
    int getMaximumLength();
}
