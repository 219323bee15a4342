/*
 * Maps string keys to MappingData either exactly or by leading prefix. It keeps a main map at
 * index 0 for exact keys and one map per prefix length for wildcard entries. put and putAll fill
 * the main map, putWild fills the wildcard maps, and get tries the main map before testing the
 * key's leading characters against each wildcard map. remove and the Map views act on the main map
 * alone, while the size, emptiness and containment checks span every inner map.
 */
package com.lannerix.appamon.util;

import com.lannerix.appamon.model.MappingData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WildMap<K, V> implements Map<String, MappingData> {

    private static final Logger log = LoggerFactory.getLogger(WildMap.class);

    public static final int MAIN_MAP_INDEX = 0;

    // Index 0 holds exact keys; every other index holds wildcard prefixes of that length
    private Map<Integer, Map<String, MappingData>> maps;

    /**
     * Creates the outer map on first call; every other method reaches the maps through here.
     */
    public Map<Integer, Map<String, MappingData>> getMaps() {
        if (maps == null) {
            maps = new HashMap<>();
        }
        return maps;
    }

    public Map<String, MappingData> getMainMap() {

        // After clear has emptied the outer map, this recreates and stores an empty main map, so
        // callers get a map whose changes show in this WildMap.
        Map<String, MappingData> result = getMaps().get(MAIN_MAP_INDEX);
        if (result == null) {
            result = new HashMap<>();
            getMaps().put(MAIN_MAP_INDEX, result);
        }
        return getMaps().get(MAIN_MAP_INDEX);
    }

    public Map<Integer, Map<String, MappingData>> getInnerMaps() {

        // The copy holds only wildcard maps, but the inner maps are the same instances, so changes
        // to them alter this WildMap.
        Map<Integer, Map<String, MappingData>> result = new HashMap<>();
        for (Integer key : getMaps().keySet()) {
            if (key > MAIN_MAP_INDEX) {
                result.put(key, getMaps().get(key));
            }
        }
        return result;
    }

    @Override
    public int size() {
        // Counts exact and wildcard entries alike; two exact keys plus three prefixes give 5.
        int result = 0;
        Collection<Map<String, MappingData>> values = getMaps().values();
        for (Map value : values) {
            result += value.size();
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        boolean result = true;
        Collection<Map<String, MappingData>> values = getMaps().values();
        for (Map value : values) {
            if (!value.isEmpty()) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean containsKey(Object key) {
        boolean result = false;
        Collection<Map<String, MappingData>> values = getMaps().values();
        // Compares raw keys without lower-casing or prefix matching, so a stored prefix "abc"
        // counts as contained, while a longer key that get would match through it does not.
        for (Map value : values) {
            if (value.containsKey(key)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean containsValue(Object value) {
        boolean result = false;
        Collection<Map<String, MappingData>> values = getMaps().values();
        for (Map map : values) {
            if (map.containsValue(value)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Looks the lower-cased key up in the main map first, then matches its
     * prefixes against the wildcard maps of the corresponding length.
     */
    @Override
    public MappingData get(Object key) {
        log.debug("trying to get =" + key);
        // A non-String key throws ClassCastException here, and a null key fails at toLowerCase
        // with NullPointerException.
        String keyVal = (String) key;
        MappingData result = null;
        result = getMainMap().get(keyVal.toLowerCase());
        log.debug("get from main map=" + result);
        if (result == null) {
            // The main map at index 0 is skipped, and the first wildcard map that matches ends the
            // search, in the outer map's iteration order.
            for (int mapsKey : getMaps().keySet()) {
                log.debug("Looking in inner map for:" + key + " in mapsKey=" + mapsKey);
                if (mapsKey > MAIN_MAP_INDEX) {
                    Map<String, MappingData> currentMap = getMaps().get(mapsKey);
                    log.debug("For mapsKey=" + mapsKey + " there are " + currentMap.size() + " items");
                    // Keys shorter than a map's prefix length cannot match it; for key "Orders1"
                    // and a length-3 map, the lookup uses "ord".
                    if (keyVal.length() >= mapsKey) {
                        String currentKey = keyVal.substring(0, mapsKey);
                        result = currentMap.get(currentKey.toLowerCase());
                        if (result != null) {
                            log.debug("Found item in map having index=" + mapsKey);
                            break;
                        }
                    }
                }
            }
        }
        if (result != null) {
            log.debug("returning item for get key=" + key + " having cbValue=" + result.getCbValue());
        }
        return result;
    }

    @Override
    public MappingData put(String key, MappingData value) {
        // Stores the key exactly as given, with no lower-casing.
        return getMainMap().put(key, value);
    }

    /**
     * Stores a wildcard prefix in the map keyed by the prefix length; keys of
     * length one or less are ignored.
     */
    public MappingData putWild(String key, MappingData value) {

        // The value is dereferenced for this message before any check, so a null value throws even
        // when the key would be ignored.
        log.debug("putting wild key=" + key + " the MappingData item with subCategory=" + value.getSubCategoryValue());
        MappingData result = null;
        // A shorter key stores nothing and returns null; otherwise the return is the value
        // previously held for that prefix.
        if (key.length() > 1) {
            int index = key.length();
            if (!getMaps().containsKey(index)) {
                log.debug("Creating new map for key=" + key + " having index=" + index);
                Map<String, MappingData> newMap = new HashMap<>();
                getMaps().put(index, newMap);
            }
            Map<String, MappingData> wildMap = getMaps().get(index);
            result = wildMap.put(key, value);
        }
        return result;
    }

    @Override
    public MappingData remove(Object key) {
        // Only exact entries can be removed; wildcard entries stay until clear.
        return getMainMap().remove(key);
    }

    @Override
    public void putAll(Map<? extends String, ? extends MappingData> m) {
        getMainMap().putAll(m);
    }

    @Override
    public void clear() {
        // Drops the main map along with every wildcard map; getMainMap recreates the main one on
        // next use.
        getMaps().clear();
    }

    @Override
    public Set<String> keySet() {
        // Backed by the main map only, so wildcard entries never appear here; wildValues collects
        // those.
        return getMainMap().keySet();
    }

    @Override
    public Collection<MappingData> values() {
        return getMainMap().values();
    }

    public Collection<MappingData> wildValues() {
        // Builds a fresh list, so later changes to the wildcard maps are not reflected in it.
        Collection<MappingData> result = new ArrayList<>();
        for (Map<String, MappingData> wildMap : getInnerMaps().values()) {
            result.addAll(wildMap.values());
        }
        return result;
    }

    @Override
    public Set<Entry<String, MappingData>> entrySet() {
        return getMainMap().entrySet();
    }
}
