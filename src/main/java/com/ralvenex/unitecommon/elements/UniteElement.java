/*
 * Declares no methods; implementing it adds no behaviour.
 */
package com.ralvenex.unitecommon.elements;

public interface UniteElement {
}
