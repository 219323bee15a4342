package com.lannerix.appamon.util;

import com.lannerix.appamon.model.MappingData;
import com.lannerix.appamon.model.PamonimMappingTypeEnum;

import java.util.Comparator;

/**
 * Compares mapping values for sort.
 * 
 * Order: mapping type sort order, then category value,
 * then subcategory value, then CB value.
 */
public class MappingDataComparator implements Comparator<MappingData> {
	
	@Override
	public int compare(MappingData t1, MappingData t2) {
		int val = 0;
		
		PamonimMappingTypeEnum t1MapType = t1.getPamonimMappingTypeEnum();
		PamonimMappingTypeEnum t2MapType = t2.getPamonimMappingTypeEnum();
		
		val = t1MapType.getSortOrder().compareTo(t2MapType.getSortOrder());
		
		if(val == 0){
			val = t1.getCategoryValue().compareTo(t2.getCategoryValue());
			if(val == 0) {
				val = t1.getSubCategoryValue().compareTo(t2.getSubCategoryValue());
				if(val == 0){
					val = t1.getCbValue().compareTo(t2.getCbValue());
				}
			}
		}
		
		return val;
	}
}
