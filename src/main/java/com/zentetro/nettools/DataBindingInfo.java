/*
 * An empty class with no fields or methods, so it holds nothing.
 */
package com.zentetro.nettools;

public class DataBindingInfo {
}
