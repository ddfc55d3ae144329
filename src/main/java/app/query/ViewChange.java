/*
 * Value that pairs an added or removed change type with a document key; two instances are equal
 * when both parts match.
 */
package app.query;

public final class ViewChange {
    public final ma.j_2 key;
    public final ChangeType type;

    public enum ChangeType {
        ADDED,
        REMOVED
    }

    public ViewChange(ChangeType type, ma.j_2 key) {
        this.type = type;
        this.key = key;
    }

    public final boolean equals(Object o) {
        if (!(o instanceof ViewChange)) {
            return false;
        }
        ViewChange other = (ViewChange) o;
        return this.type.equals(other.type) && this.key.equals(other.key);
    }

    public final int hashCode() {
        // type.hashCode() is the enum's identity hash, so this value can differ between process
        // runs and is unfit for storing.
        return this.key.hashCode() + ((this.type.hashCode() + 2077) * 31);
    }
}
