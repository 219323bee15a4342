package com.lannerix.appamon.model;

/**
 * The Enum HTMLTypeEnum.
 * store the index of the table after whom we should 
 * start search for start row 
 * for example it is expected that Leumi files will always start row after table 0 
 * while general bank have table one as start table
 */
public enum HTMLTypeEnum {
	
	/** The general. */
	GENERAL(1),
	
	/** The leumi. */
	LEUMI(0);
	
	/** The table index. */
	private int tableIndex;

	/**
	 * Instantiates a new hTML type enum.
	 *
	 * @param tableIndex the table index
	 */
	private HTMLTypeEnum(int tableIndex) {
		// Fixed per constant: LEUMI starts the search after table 0 and GENERAL after table 1.
		this.tableIndex = tableIndex;
	}

	/**
	 * Gets the table index.
	 *
	 * @return the table index
	 */
	public int getTableIndex() {
		return tableIndex;
	}
}
