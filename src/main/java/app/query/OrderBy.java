/*
 * Immutable sort key made of a direction and a field, with value equality on both.
 */
package app.query;

public final class OrderBy {
    public final int direction;
    public final ma.n_2 field;

    public OrderBy(int direction, ma.n_2 field) {
        this.direction = direction;
        this.field = field;
    }

    public final boolean equals(Object o) {
        if (o == null || !(o instanceof OrderBy)) {
            return false;
        }
        OrderBy other = (OrderBy) o;
        if (this.direction != other.direction || !this.field.equals(other.field)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Equal directions and fields give equal hashes, which keeps hashing consistent with
        // equals.
        int result = (q.e.e(this.direction) + 899) * 31;
        return this.field.hashCode() + result;
    }

    public final String toString() {
        String direction;
        // Direction 1 leaves field.i() unchanged; any other direction prefixes a minus sign.
        StringBuilder append = new StringBuilder().append(this.direction == 1 ? "" : "-");
        direction = this.field.i();
        return append + direction;
    }
}
