/*
 * Filter that, at construction, copies the keys that r_2.i yields for NOT_IN and the value. It
 * then matches any document whose key is absent from that list, found by a linear scan.
 */
package app.query;

import java.util.ArrayList;

public final class KeyNotInFilter extends Filter {
    public final ArrayList keys;

    public KeyNotInFilter(ma.n_2 field, eb.s_2 value) {
        super(field, Filter.FilterOperator.NOT_IN, value);
        ArrayList arrayList = new ArrayList();
        this.keys = arrayList;
        arrayList.addAll(r_2.i(Filter.FilterOperator.NOT_IN, value));
    }

    @Override
    public final boolean matches(ma.h_2 document) {
        return !this.keys.contains(document.getKey());
    }
}
