/*
 * Keeps the expense-mapping table in memory and on disk, and answers lookup and validation
 * questions against it. Mapping records are keyed by their lower-cased cbValue in one lazily built
 * map: entries bundled on the classpath are loaded first, then entries from a local JSON file
 * override them. Lookups go through getDefaultAndLocalMap, which builds that map once and then
 * keeps returning the same map, so every update and save method edits that shared map before or
 * after writing the local file. The constructor also builds fixed word lists that filter row
 * descriptions, plus a sub-category to category table and two views derived from it.
 */
package com.lannerix.appamon.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lannerix.appamon.exception.PamonimReadFileException;
import com.lannerix.appamon.model.MappingData;
import com.lannerix.appamon.model.PamonimConstants;
import com.lannerix.appamon.model.PamonimMappingTypeEnum;
import com.lannerix.appamon.model.PamonimRow;
import com.lannerix.appamon.util.MappingDataComparator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MappingService implements PamonimConstants {

    private static final Logger log = LoggerFactory.getLogger(MappingService.class);

    /**
     * Row descriptions that exactly equal one of these entries, after trimming, are rejected by
     * relevantComparisonMatch.
     */
    List<String> irrelevantComparisonDscList;

    /**
     * Row descriptions that contain any of these entries as a substring are rejected by
     * relevantComparisonMatch.
     */
    List<String> irrelevantComparisonContainsDscList;

    /**
     * Distinct top-level category names, built from the values of categoriesMap.
     */
    Set<String> categorySet;

    /**
     * Maps each top-level category to the set of sub-category keys in categoriesMap that point to
     * it.
     */
    Map<String, Set<String>> subCategoryMap;

    /**
     * Maps a sub-category name to its top-level category, so many keys share one value.
     */
    Map<String, String> categoriesMap;

    /**
     * Lower-cased cbValues that isComparisonMatchValidAsMappingItem refuses to accept as mapping
     * items.
     */
    List<String> unMappableComparisonDscList;

    /**
     * Stays null until getDefaultAndLocalMap first builds it. After that, every reader and writer
     * in this class works on this one map.
     */
    Map<String, MappingData> defaultAndLocalData;

    public MappingService() {
        createUnMappableComparisonList();
        createIrrelevantComparisonDscList();
        createIrrelevantComparisonContainsDscList();
        // categoriesMap has to be built before the next two calls, because both of them read it.
        createCategoriesMap();
        createCatagorySet();
        createSubCategoryMap();
    }

    private void createUnMappableComparisonList() {
        unMappableComparisonDscList = new ArrayList<>();
        unMappableComparisonDscList.add("paybox");
        // Lower-casing makes these entries comparable with the lower-cased cbValue in
        // isComparisonMatchValidAsMappingItem.
        unMappableComparisonDscList.add("העברה ב BIT בנה\"פ".toLowerCase());
        unMappableComparisonDscList.add("ויזה");
        unMappableComparisonDscList.add("העברה בBIT".toLowerCase());
        unMappableComparisonDscList.add("XOBYAP tel aviv IL".toLowerCase());
        unMappableComparisonDscList.add("BIT".toLowerCase());
        unMappableComparisonDscList.add("הפועלים-ביט".toLowerCase());
    }

    /**
     * Builds the map on the first call and returns the cached instance on later calls. If either
     * read throws, the field stays null, so the next call tries again.
     */
    public Map<String, MappingData> getDefaultAndLocalMap() throws PamonimReadFileException {
        if (null == defaultAndLocalData) {
            List<MappingData> defaultMappingList = readDefaultMappingList();
            // This read comes from the file system, not the classpath. It returns null when the
            // file does not exist, so a missing local file just leaves the defaults in place.
            List<MappingData> localMappingList = readMappingListByResource(LOCAL_MAPPING_JSON_FILE);
            defaultAndLocalData = new HashMap<>();
            if (null != defaultMappingList) {
                for (MappingData md : defaultMappingList) {
                    String cbValue = md.getCbValue();
                    // Keys are lower-cased so that lookups ignore case. Two default entries that
                    // differ only in case collapse into one, and the later entry wins.
                    cbValue = cbValue.toLowerCase();
                    defaultAndLocalData.put(cbValue, md);
                }
            }
            // Local entries are put after the defaults, so a local entry replaces a default one
            // with the same key. For example, default "Shop A" and local "shop a" both map to key
            // "shop a", and the local record is kept.
            if (null != localMappingList) {
                for (MappingData md : localMappingList) {
                    String cbValue = md.getCbValue();
                    cbValue = cbValue.toLowerCase();
                    defaultAndLocalData.put(cbValue, md);
                }
            }
        }
        return defaultAndLocalData;
    }

    /**
     * A map passed in here is used as is and is never rebuilt from the files.
     */
    public void setDefaultAndLocalData(Map<String, MappingData> defaultAndLocalData) {
        this.defaultAndLocalData = defaultAndLocalData;
    }

    private void createSubCategoryMap() {
        subCategoryMap = new HashMap<>();
        // Inverts categoriesMap by grouping each key under its value. For example, keys "X" and
        // "Y" that both map to "C" become C -> {X, Y}.
        for (String key : getCategoriesMap().keySet()) {
            String value = getCategoriesMap().get(key);
            Set<String> set = subCategoryMap.get(value);
            if (null == set) {
                set = new HashSet<>();
            }
            set.add(key);
            // The put is needed only when the set was just created; for an existing set it stores
            // the same object again.
            subCategoryMap.put(value, set);
        }
    }

    private void createIrrelevantComparisonDscList() {
        irrelevantComparisonDscList = new ArrayList<>();
        irrelevantComparisonDscList.add("לאומי מאסטרקרד");
        irrelevantComparisonDscList.add("מסטרקרד");
        irrelevantComparisonDscList.add("מקס איט פיננ-י");
        irrelevantComparisonDscList.add("מקס איט פיננסי");
        irrelevantComparisonDscList.add("לאומי ויזה");
        irrelevantComparisonDscList.add("ויזה כ.א.ל-י");
        irrelevantComparisonDscList.add("ישראכרט");
        irrelevantComparisonDscList.add("כרטיס דביט");
        irrelevantComparisonDscList.add("ישראכרט (י)");
        irrelevantComparisonDscList.add("מקס איט פיננסים בע\"(י)");
        irrelevantComparisonDscList.add("דירקט- מצטבר");
        irrelevantComparisonDscList.add("דירקט");
        irrelevantComparisonDscList.add("חיוב כ.א.ל");
        irrelevantComparisonDscList.add("מסטרקארד-דירקט (מיידי)");
        irrelevantComparisonDscList.add("דביט כא\"ל (חיוב מיידי)");
        irrelevantComparisonDscList.add("ויזה כא\"ל (י)");
    }

    private void createIrrelevantComparisonContainsDscList() {
        irrelevantComparisonContainsDscList = new ArrayList<>();
        irrelevantComparisonContainsDscList.add("ישראכרט-דיירקט");
        irrelevantComparisonContainsDscList.add("ישראכרט");
        irrelevantComparisonContainsDscList.add("אמריקן אקספרס");
        irrelevantComparisonContainsDscList.add("חיוב לכרטיס ויזה");
    }

    private void createCategoriesMap() {
        categoriesMap = new HashMap<>();
        categoriesMap.put("מזון","מזון ופארמה");
        categoriesMap.put("פארמה וטואלטיקה","מזון ופארמה");
        categoriesMap.put("בר מים","מזון ופארמה");
        categoriesMap.put("אוכל מוכן / בעבודה","מזון ופארמה");
        categoriesMap.put("עישון","מזון ופארמה");
        categoriesMap.put("מזון ופארמה - כללי","מזון ופארמה");
        categoriesMap.put("מסעדה ואוכל בחוץ","פנאי, בילוי ותחביבים");
        categoriesMap.put("ספורט","פנאי, בילוי ותחביבים");
        categoriesMap.put("חופשות","פנאי, בילוי ותחביבים");
        categoriesMap.put("בילויים ומופעים","פנאי, בילוי ותחביבים");
        categoriesMap.put("חיות מחמד","פנאי, בילוי ותחביבים");
        categoriesMap.put("חוגי מבוגרים","פנאי, בילוי ותחביבים");
        categoriesMap.put("בייביסיטר","פנאי, בילוי ותחביבים");
        categoriesMap.put("הגרלות","פנאי, בילוי ותחביבים");
        categoriesMap.put("פנאי - כללי","פנאי, בילוי ותחביבים");
        categoriesMap.put("ביגוד הורים","ביגוד והנעלה");
        categoriesMap.put("ביגוד ילדים","ביגוד והנעלה");
        categoriesMap.put("נעליים","ביגוד והנעלה");
        categoriesMap.put("ביגוד והנעלה - כללי","ביגוד והנעלה");
        categoriesMap.put("ריהוט","תכולת בית");
        categoriesMap.put("מוצרי חשמל ואלקטרוניקה","תכולת בית");
        categoriesMap.put("משחקים, צעצועים וספרים","תכולת בית");
        categoriesMap.put("כלי בית","תכולת בית");
        categoriesMap.put("תכולת בית - כללי","תכולת בית");
        categoriesMap.put("חשמל","אחזקת בית");
        categoriesMap.put("מים וביוב","אחזקת בית");
        categoriesMap.put("גז","אחזקת בית");
        categoriesMap.put("ניקיון","אחזקת בית");
        categoriesMap.put("תקונים בבית / במכשירים","אחזקת בית");
        categoriesMap.put("גינה","אחזקת בית");
        categoriesMap.put("אחזקת בית - כללי","אחזקת בית");
        categoriesMap.put("מספרה","טיפוח");
        categoriesMap.put("קוסמטיקה","טיפוח");
        categoriesMap.put("טיפוח - כללי","טיפוח");
        categoriesMap.put("בית ספר","חינוך");
        categoriesMap.put("מסגרות צהריים","חינוך");
        categoriesMap.put("מסגרות יום","חינוך");
        categoriesMap.put("צהרון / מטפלת","חינוך");
        categoriesMap.put("הסעות","חינוך");
        categoriesMap.put("שיעור פרטי","חינוך");
        categoriesMap.put("מסגרות קיץ","חינוך");
        categoriesMap.put("חוגים ותנועות נוער","חינוך");
        categoriesMap.put("לימודים והשתלמות לבוגרים","חינוך");
        categoriesMap.put("חינוך - כללי","חינוך");
        categoriesMap.put("חגים וצרכי דת","אירועים, תרומות, צרכי דת");
        categoriesMap.put("אירוע בעבודה / לחברים","אירועים, תרומות, צרכי דת");
        categoriesMap.put("תרומות","אירועים, תרומות, צרכי דת");
        categoriesMap.put("קופ\"ח תשלום קבוע","בריאות");
        categoriesMap.put("ביטוח רפואי נוסף","בריאות");
        categoriesMap.put("טיפולים פרטיים","בריאות");
        categoriesMap.put("תרופות","בריאות");
        categoriesMap.put("טיפולי שיניים","בריאות");
        categoriesMap.put("אופטיקה","בריאות");
        categoriesMap.put("בריאות - כללי","בריאות");
        categoriesMap.put("דלק","תחבורה");
        categoriesMap.put("חניה","תחבורה");
        categoriesMap.put("כבישי אגרה","תחבורה");
        categoriesMap.put("ביטוח רכב","תחבורה");
        categoriesMap.put("תחזוקת רכב","תחבורה");
        categoriesMap.put("תחבורה ציבורית","תחבורה");
        categoriesMap.put("רישוי רכב","תחבורה");
        categoriesMap.put("תחבורה שיתופית","תחבורה");
        categoriesMap.put("ליסינג","תחבורה");
        categoriesMap.put("תחבורה - כללי","תחבורה");
        categoriesMap.put("אירועי שמחות במשפחה","משפחה");
        categoriesMap.put("דמי כיס","משפחה");
        categoriesMap.put("עזרה למשפחה","משפחה");
        categoriesMap.put("תשלום מזונות", "משפחה");
        categoriesMap.put("משפחה - כללי", "משפחה");
        categoriesMap.put("טלפון נייד ונייח", "תקשרות");
        categoriesMap.put("טלויזיה ואינטרנט (ספק ותשתית)","תקשרות");
        categoriesMap.put("שירותי תוכן", "תקשרות");
        categoriesMap.put("תקשורת - כללי", "תקשרות");
        categoriesMap.put("משכנתה", "דיור");
        categoriesMap.put("שכר דירה", "דיור");
        categoriesMap.put("מיסי ישוב / ועד בית", "דיור");
        categoriesMap.put("ארנונה", "דיור");
        categoriesMap.put("ביטוח נכס ותכולה", "דיור");
        categoriesMap.put("דיור - כללי", "דיור");
        categoriesMap.put("החזר חובות חודשי (למעט משכנתה) - כללי","התחייבויות");
        categoriesMap.put("ריבית משיכת יתר","התחייבויות");
        categoriesMap.put("הפקדות לחסכונות - כללי","נכסים");
        categoriesMap.put("עמלות","פיננסים");
        categoriesMap.put("ביטוח חיים","פיננסים");
        categoriesMap.put("ביטוח לאומי (למי שלא עובד)","פיננסים");
        categoriesMap.put("פיננסים - כללי","פיננסים");
        categoriesMap.put("שכר עבודה 1","שכר");
        categoriesMap.put("שכר עבודה 2","שכר");
        categoriesMap.put("שכר עבודה 3","שכר");
        categoriesMap.put("שכר עבודה 4","שכר");
        categoriesMap.put("שכר - כללי","שכר");
        categoriesMap.put("קצבת ילדים","קצבאות");
        categoriesMap.put("קצבת נכות","קצבאות");
        categoriesMap.put("סיוע בשכר דירה","קצבאות");
        categoriesMap.put("קצבת זיקנה","קצבאות");
        categoriesMap.put("קצבאות - כללי","קצבאות");
        categoriesMap.put("קבלת מזונות","הכנסות שונות");
        categoriesMap.put("הכנסה מנכס","הכנסות שונות");
        categoriesMap.put("עזרה מההורים","הכנסות שונות");
        categoriesMap.put("הכנסות שונות - כללי","הכנסות שונות");
    }

    private void createCatagorySet() {
        Set<String> result = new HashSet<>();
        // Collecting the values into a HashSet removes duplicates, so each top-level category
        // appears once.
        result.addAll(categoriesMap.values());
        categorySet = result;
    }

    public List<String> getIrrelevantComparisonDscList() {
        return irrelevantComparisonDscList;
    }

    public void setIrrelevantComparisonDscList(List<String> irrelevantComparisonDscList) {
        this.irrelevantComparisonDscList = irrelevantComparisonDscList;
    }

    public List<String> getIrrelevantComparisonContainsDscList() {
        return irrelevantComparisonContainsDscList;
    }

    public void setIrrelevantComparisonContainsDscList(List<String> irrelevantComparisonContainsDscList) {
        this.irrelevantComparisonContainsDscList = irrelevantComparisonContainsDscList;
    }

    public Map<String, String> getCategoriesMap() {
        return categoriesMap;
    }

    /**
     * Replacing categoriesMap here does not rebuild categorySet or subCategoryMap. Those keep the
     * values derived in the constructor unless their own setters are called.
     */
    public void setCategoriesMap(Map<String, String> categoriesMap) {
        this.categoriesMap = categoriesMap;
    }

    public Set<String> getCategorySet() {
        return categorySet;
    }

    public void setCategorySet(Set<String> categorySet) {
        this.categorySet = categorySet;
    }

    public Map<String, Set<String>> getSubCategoryMap() {
        return subCategoryMap;
    }

    public void setSubCategoryMap(Map<String, Set<String>> subCategoryMap) {
        this.subCategoryMap = subCategoryMap;
    }

    public List<String> getUnMappableComparisonDscList() {
        return unMappableComparisonDscList;
    }

    public void setUnMappableComparisonDscList(List<String> unMappableComparisonDscList) {
        this.unMappableComparisonDscList = unMappableComparisonDscList;
    }

    /**
     * Returns true when the row should take part in comparison matching. A null description is
     * accepted, and so is any description not caught by either list.
     */
    public boolean relevantComparisonMatch(PamonimRow row) {
        boolean result = true;
        String rowDsc = row.getDsc();
        if (null != rowDsc) {
            // Leading and trailing spaces are trimmed, but case is left as it is, so both list
            // checks are case-sensitive.
            final String dsc = rowDsc.trim();
            if (getIrrelevantComparisonDscList().contains(dsc)) {
                result = false;
            }
            else {
                // The substring check runs only when the exact check failed. Once result is false,
                // later list entries cannot set it back to true.
                for (String value : getIrrelevantComparisonContainsDscList()) {
                    if (dsc.contains(value)) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns DEFAULT when the item was folded into an existing default record. It returns
     * COMPARISON in every other case, including when nothing was stored because the match type is
     * not valid or cbValue is null.
     */
    public PamonimMappingTypeEnum addMappingDataItem(MappingData md) throws PamonimReadFileException {
        PamonimMappingTypeEnum result = PamonimMappingTypeEnum.COMPARISON;
        if (md.getMatchType().isValidForMapping()) {
            String cbValue = md.getCbValue();
            if (null != cbValue) {
                cbValue = cbValue.toLowerCase();
                MappingData existingMD = getDefaultAndLocalMap().get(cbValue);
                // A missing entry, or one of type COMPARISON or USER_DEFINED, is replaced by the
                // incoming record, so the stored object is md itself.
                if (null == existingMD || existingMD.getPamonimMappingTypeEnum().equals(PamonimMappingTypeEnum.COMPARISON)
                        || existingMD.getPamonimMappingTypeEnum().equals(PamonimMappingTypeEnum.USER_DEFINED)) {
                    getDefaultAndLocalMap().put(cbValue, md);
                }
                else if (existingMD.getPamonimMappingTypeEnum().equals(PamonimMappingTypeEnum.DEFAULT)){
                    existingMD.setCategoryValue(md.getCategoryValue());
                    existingMD.setSubCategoryValue(md.getSubCategoryValue());
                    result = PamonimMappingTypeEnum.DEFAULT;
                }
            }
        }
        return result;
    }

    /**
     * Unlike addMappingDataItem, this overwrites any existing entry whatever its type, and nothing
     * here persists the change until the write below.
     */
    public void addComparisonMappingData(Set<MappingData> newData) throws PamonimReadFileException, IOException {
        if (null != newData) {
            for (MappingData md : newData) {
                getDefaultAndLocalMap().put(md.getCbValue().toLowerCase(), md);
            }
        }
        if (getDefaultAndLocalMap().size() > 0) {
            ObjectMapper objectMapper = new ObjectMapper();
            // Every value in the merged map is written, the classpath defaults included. The next
            // load therefore reads all of them back as local overrides.
            objectMapper.writeValue(new File(LOCAL_MAPPING_JSON_FILE), getDefaultAndLocalMap().values());
        }
    }

    public void serializeMappingData(String fileName, Set<MappingData> mappingDataSet) throws IOException {
        // An empty set writes nothing, so any existing file at fileName is left unchanged.
        if (mappingDataSet.size() > 0) {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.writeValue(new File(fileName), mappingDataSet);
        }
    }

    public List<MappingData> readDefaultMappingList() throws PamonimReadFileException {
        return readMappingList(DEFAULT_MAPPING_JSON_FILE);
    }

    /**
     * Despite its name, this reads a file-system path, not a classpath resource. It returns null
     * if the file is absent and wraps any read or parse error in PamonimReadFileException.
     */
    public List<MappingData> readMappingListByResource(String resource) throws PamonimReadFileException {
        List<MappingData> result = null;
        File localMappingFile = new File(resource);
        ObjectMapper objectMapper = new ObjectMapper();
        if (localMappingFile.exists()) {

            try {
                result = objectMapper.readValue(localMappingFile, new TypeReference<List<MappingData>>(){});

            } catch (IOException e) {
                throw new PamonimReadFileException(localMappingFile, e);
            }
        }
        return result;
    }

    /**
     * Copies the values into a new list so that sorting never reorders or changes the cached map
     * itself.
     */
    public List<MappingData> createJoinedMappingListForTable() throws PamonimReadFileException {
        Collection<MappingData> values = getDefaultAndLocalMap().values();
        List<MappingData> result = new ArrayList<>(values);
        Collections.sort(result, new MappingDataComparator());
        return result;
    }

    /**
     * Reads a JSON array of MappingData from the classpath as UTF-8 text and wraps any IOException
     * together with the resource name.
     */
    private List<MappingData> readMappingList(String fileName) throws PamonimReadFileException {
        log.info("loading mapping file:"+fileName);
        List<MappingData> result = null;

        ObjectMapper objectMapper = new ObjectMapper();

        InputStreamReader isr = null;
        try {
            InputStream resourceAsStream = MappingService.class.getClassLoader().getResourceAsStream(fileName);
            isr = new InputStreamReader(resourceAsStream, "UTF-8");
            result = objectMapper.readValue(isr, new TypeReference<List<MappingData>>(){});

        } catch (IOException e) {
            throw new PamonimReadFileException(new File(fileName), e);
        }
        log.info("Mapping file:"+fileName + " loaded successfully");
        return result;
    }

    /**
     * Checks only top-level category names, not the sub-category keys of categoriesMap.
     */
    public boolean isValidCategory(String category) {
        return getCategorySet().contains(category);
    }

    /**
     * Returns false when the category is unknown, and also when the sub-category is not grouped
     * under that category in subCategoryMap.
     */
    public boolean isValidSubCategory(String category, String subCategory) {
        boolean result = false;
        Set<String> strings = getSubCategoryMap().get(category);
        if (strings != null) {
            result = strings.contains(subCategory);
        }
        return result;
    }

    /**
     * Returns the mapped record for a row description only if that record is active. Otherwise it
     * returns null, and it also returns null when the map cannot be loaded, logging the error
     * instead of throwing it.
     */
    public MappingData getActiveRecordByDsc(String dsc) {
        MappingData result = null;
        if (dsc != null) {
            // Strips Unicode format characters, such as directional marks, that are invisible but
            // would make the key miss. The description is not trimmed.
            dsc = dsc.replaceAll("[\\p{Cf}]", "");
            dsc = dsc.toLowerCase();
            try {
                Map<String, MappingData> defaultAndLocalMap = getDefaultAndLocalMap();
                MappingData mappingData = defaultAndLocalMap.get(dsc);
                if (mappingData != null && mappingData.isActive()) {
                    result = mappingData;
                }
            } catch (PamonimReadFileException e) {
                log.error("Cannot get active record for dsc "+dsc, e);
            }
        }
        return result;
    }

    /**
     * The file is written only when the list is non-empty, but the in-memory map is cleared and
     * refilled in both cases. After this call the map holds exactly the given list, and an empty
     * list leaves it empty.
     */
    public void saveLocalMapping(List<MappingData> mappingList) throws IOException, PamonimReadFileException {
        if (mappingList.size() > 0) {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.writeValue(new File(LOCAL_MAPPING_JSON_FILE), mappingList);
        }
        // Passing true drops every previous entry, the defaults included, from the cached map.
        updateDefaultAndLocalMap(mappingList, true);
    }

    /**
     * Puts each record under its lower-cased cbValue, and later duplicates in the list win. A null
     * list changes nothing, even when clearFirst is true.
     */
    private void updateDefaultAndLocalMap(List<MappingData> mappingList, boolean clearFirst) throws PamonimReadFileException {
        if (null != mappingList) {
            if (clearFirst) {
                getDefaultAndLocalMap().clear();
            }
            for (MappingData mappingData : mappingList) {
                String cbValue = mappingData.getCbValue();
                cbValue = cbValue.toLowerCase();
                getDefaultAndLocalMap().put(cbValue, mappingData);
            }
        }
    }

    public boolean isComparisonMatchValidAsMappingItem(MappingData mappingData) {
        boolean result = true;
        // The unmappable list is matched exactly against the whole lower-cased cbValue, not as a
        // substring.
        boolean isUnmappable = getUnMappableComparisonDscList().contains(mappingData.getCbValue().toLowerCase());
        if (!mappingData.getMatchType().isValidForMapping() || isUnmappable) {
            result = false;
        }
        return result;
    }

    /**
     * Merges the list into the existing map without clearing it, then rewrites the local file with
     * the full merged contents. A null list touches neither the map nor the file.
     */
    public void saveShamirMapping(List<MappingData> mappingList) throws PamonimReadFileException, IOException {
        if (null != mappingList) {
            updateDefaultAndLocalMap(mappingList, false);
            if (getDefaultAndLocalMap().size() > 0) {
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.writeValue(new File(LOCAL_MAPPING_JSON_FILE), getDefaultAndLocalMap().values());
            }
        }
    }
}
