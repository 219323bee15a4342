/*
 * Two kinds of client operation: SHAMIR and COMPARISON.
 */
package com.lannerix.appamon.client.model;

public enum OperationTypeEnum {

    SHAMIR,
    COMPARISON,
    ;
}
