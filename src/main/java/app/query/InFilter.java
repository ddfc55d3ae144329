/*
 * Filter that matches a document only when it has a value at fieldPath and ma.u_2.e holds for
 * compareValue.O() and that value. A missing field never matches.
 */
package app.query;

public final class InFilter extends Filter {
    @Override
    public final boolean matches(ma.h_2 document) {
        eb.s_2 value = document.f(fieldPath);
        if (value != null && ma.u_2.e(compareValue.O(), value)) {
            return true;
        }
        return false;
    }

    public InFilter(ma.n_2 field, eb.s_2 value) {
        super(field, Filter.FilterOperator.IN, value);
        x6.b_2.j(ma.u_2.h(value), "InFilter expects an ArrayValue");
    }
}
