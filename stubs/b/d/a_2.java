// Stand-in for the support library's ArrayMap under the shrunk name the code uses (b.d.a_2): a Map
// that hands its entries on to the framework's android.util.ArrayMap (which is final, so it is
// wrapped rather than extended).
package b.d;

import android.util.ArrayMap;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

public class a_2<K, V> extends AbstractMap<K, V> {

    private final ArrayMap<K, V> map = new ArrayMap<>();

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }
}
