/*
 * Filter for NOT_IN on a field. Nothing matches if ma.u_2.e holds for compareValue.O() and
 * ma.u_2.b, and a document with a missing field never matches. Otherwise a document matches when
 * ma.u_2.e is false for its field value.
 */
package app.query;

public final class NotInFilter extends Filter {
    @Override
    public final boolean matches(ma.h_2 document) {
        eb.s_2 compareWithNull = ma.u_2.b;
        if (ma.u_2.e(this.compareValue.O(), compareWithNull)) {
            return false;
        }
        eb.s_2 value = document.f(this.fieldPath);
        if (value == null) {
            return false;
        }
        return !ma.u_2.e(this.compareValue.O(), value);
    }

    public NotInFilter(ma.n_2 field, eb.s_2 value) {
        super(field, Filter.FilterOperator.NOT_IN, value);
        x6.b_2.j(ma.u_2.h(value), "NotInFilter expects an ArrayValue");
    }
}
