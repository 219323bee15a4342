/*
 * Declares an empty class with no fields, methods or annotations.
 */
package com.lannerix.appamon.server.config;

public class SpringConfiguration {

}
