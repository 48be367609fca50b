/*
 * Records key and value pairs in a list in the order put is called, and copies them into a new
 * HashMap, LinkedHashMap or TreeMap on each build call. Building does not change or clear the
 * recorded pairs, so one builder can produce several independent maps. Pairs are copied in
 * recording order, so when a key was put twice the later value wins.
 */
package org.xx.armory.commons;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MapBuilder<K, V> {
    
    private final List<Entry<K, V>> entries;
    
    // ------------------------------------------------------------------------
    
    public MapBuilder() {
        super();
        this.entries = new ArrayList<>();
    }
    
    // ------------------------------------------------------------------------
    
    public MapBuilder<K, V> put(K key, V value) {
        this.entries.add(new Entry<>(key, value));
        return this;
    }
    
    public HashMap<K, V> buildHashMap() {
        HashMap<K, V> ret = new HashMap<>();
        fillMap(this.entries, ret);
        return ret;
    }
    
    public LinkedHashMap<K, V> buildLinkedHashMap() {
        LinkedHashMap<K, V> ret = new LinkedHashMap<>();
        fillMap(this.entries, ret);
        return ret;
    }
    
    public TreeMap<K, V> buildTreeMap() {
        // A null comparator means the keys' natural ordering, so keys must be Comparable and a
        // null key makes TreeMap.put throw NullPointerException.
        return buildTreeMap(null);
    }
    
    public TreeMap<K, V> buildTreeMap(Comparator<? super K> comparator) {
        TreeMap<K, V> ret = new TreeMap<K, V>(comparator);
        fillMap(this.entries, ret);
        return ret;
    }
    
    // ------------------------------------------------------------------------
    
    private static <K, V> void fillMap(List<Entry<K, V>> src, Map<K, V> dst) {
        for (Entry<K, V> entry : src) {
            // Copies in the order put was called; for the LinkedHashMap this also sets the
            // iteration order.
            dst.put(entry.getKey(), entry.getValue());
        }
    }
    
    // ================================================================================
    
    private static class Entry<K, V> {
        
        private final K key;
        
        private final V value;
        
        // ------------------------------------------------------------------------
        
        public Entry(K key, V value) {
            super();
            this.key = key;
            this.value = value;
        }
        
        // ------------------------------------------------------------------------
        
        public K getKey() {
            return key;
        }
        
        public V getValue() {
            return value;
        }
        
    }
    
}
