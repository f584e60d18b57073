/*
 * Mutable record of a color int, a long value and a label. clone() returns a field-by-field copy,
 * so the copy shares the same label String. If cloning is refused, the copy is built through the
 * three-argument constructor.
 */
package app.model2;

public class CacheRecord implements Cloneable {
    public int color;
    public long value;
    public String label;

    public CacheRecord() {
    }

    @Override
    public Object clone() {
        CacheRecord clone;
        try {
            clone = (CacheRecord) super.clone();
            clone.color = color;
            clone.value = value;
            clone.label = label;
        } catch (CloneNotSupportedException cnse) {
            /* ignore exception, this should never happen anyway */
            clone = new CacheRecord(color, value, label);
        }

        return clone;
    }

    public CacheRecord(int color, long value, String label) {
        this.color = color;
        this.value = value;
        this.label = label;
    }
}
