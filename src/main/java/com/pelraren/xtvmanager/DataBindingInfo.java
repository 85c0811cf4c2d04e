/*
 * Declares an empty public class that has no fields or methods.
 */
package com.pelraren.xtvmanager;

public class DataBindingInfo {
}
