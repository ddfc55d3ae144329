/*
 * Filter that compares a document's key with a key built once from the reference value. The
 * compareTo result goes to the inherited matchesCompare for the operator.
 */
package app.query;

public final class KeyFieldFilter extends Filter {
    public final ma.j_2 key;

    public KeyFieldFilter(ma.n_2 field, Filter.FilterOperator op, eb.s_2 value) {
        super(field, op, value);
        x6.b_2.j(ma.u_2.m(value), "KeyFieldFilter expects a ReferenceValue");
        this.key = ma.j_2.i(value.W());
    }

    @Override
    public final boolean matches(ma.h_2 document) {
        return matchesCompare(document.getKey().compareTo(this.key));
    }
}
