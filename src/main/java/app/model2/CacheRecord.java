package app.model2;

/**
 * Plain value holder. clone is shallow, so label is shared, which is harmless because String is
 * immutable.
 */
public class CacheRecord implements Cloneable {
    public int size;
    public long timestamp;
    public String label;

    public CacheRecord() {
    }

    @Override
    public Object clone() {
        CacheRecord clone;
        try {
            // The class implements Cloneable, so the catch cannot run; super.clone already copies
            // every field.
            clone = (CacheRecord) super.clone();
            clone.size = size;
            clone.timestamp = timestamp;
            clone.label = label;
        } catch (CloneNotSupportedException cnse) {
            /* ignore exception, this should never happen anyway */
            clone = new CacheRecord(size, timestamp, label);
        }

        return clone;
    }

    public CacheRecord(int Size, long Timestamp, String Label) {
        size = Size;
        timestamp = Timestamp;
        label = Label;
    }
}
