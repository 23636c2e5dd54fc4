/*
 * Supplies the integers from minValue to maxValue inclusive as wheel items, in ascending order.
 */
package pribevan.widget.wheel;

/**
 * 从minValue到maxValue的整数
 */
public class NumericWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public String getItem(int index) {
        // Index 0 is minValue. For the range 5 to 9 there are 5 items and index 2 gives "7".
        // Indexes outside the range give null.
        if (index >= 0 && index < getItemsCount())
            return String.valueOf(minValue + index);
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Uses the wider text of the two ends, so for the range -10 to 5 the minus sign counts and
        // the result is 3.
        return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
    }
}
