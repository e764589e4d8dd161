/*
 * A map that keeps insertion order and can return copies reordered by the natural order of keys or
 * of values; the map itself is left unchanged.
 */
package it.performer.Utilities;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ItemLinkedHashMap <K extends Comparable, V extends Comparable> extends LinkedHashMap<K, V>{
    public ItemLinkedHashMap<K,V> sortByKeys() {
        List<K> keys = new LinkedList<K>(this.keySet());
        Collections.sort(keys);

        ItemLinkedHashMap<K,V> sortedMap = new ItemLinkedHashMap<>();
        for(K key: keys)
            sortedMap.put(key,this.get(key));
        return sortedMap;
    }

    /**
     * Entries with equal values are grouped in this map's order. For {b=2, a=1, c=2} the sorted
     * values 1, 2, 2 give a, then b and c; the repeated 2 puts b and c again, which keeps their
     * positions.
     */
    public ItemLinkedHashMap<K,V> sortByValues() {
        List<V> values = new LinkedList<V>(this.values());
        Collections.sort(values);

        ItemLinkedHashMap<K,V> sortedMap = new ItemLinkedHashMap<>();
        for(V value: values)
            for(Map.Entry<K,V> entry : this.entrySet())
                if(value.equals(entry.getValue()))
                    sortedMap.put(entry.getKey(), value);

        return sortedMap;
    }
}
