/*
 * Three modes for a mapping table: ALL, SHMAIR and COMPARISON.
 */
package com.lannerix.appamon.client.model;

public enum MappingTableMode{
    ALL,
    SHMAIR,
    COMPARISON
}
