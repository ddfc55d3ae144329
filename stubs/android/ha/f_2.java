// Stand-in for Firestore's DocumentSnapshot, written under the names the app calls it by: b() is
// exists(), c() get("DevicesConsumingLicences"), d() getDouble("AutoplayLicenceAllowance"),
// f(field) get(field) and g(field, type) get(field, type). A document's fields, or none when it does not exist.
package ha;

import java.util.Map;

public class f_2 {
    private final Map<String, Object> data;

    f_2(Map<String, Object> data) {
        this.data = data;
    }

    public boolean b() {
        return data != null;
    }

    public Object c() {
        return f("DevicesConsumingLicences");
    }

    public Double d() {
        Number value = (Number) f("AutoplayLicenceAllowance");
        return value == null ? null : value.doubleValue();
    }

    public Object f(String field) {
        // A plain key lookup, unlike Firestore's get, which reads a dotted name as a path into
        // nested maps.
        return data == null ? null : data.get(field);
    }

    public <T> T g(String field, Class<T> valueType) {
        return valueType.cast(f(field));
    }
}
