/*
 * Three constants naming a date-range handling mode; the enum has no fields or logic.
 */
package com.lannerix.appamon.model;

public enum DateRangeOptionsEnum {

	SHOW_ALL,
	MAP_NOT_RELEVANT,
	MAP_AND_MOVE;
}
