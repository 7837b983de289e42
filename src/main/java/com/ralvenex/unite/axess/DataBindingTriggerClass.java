/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.ralvenex.unite.axess;

public class DataBindingTriggerClass
{
}
