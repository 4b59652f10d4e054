/*
 * Empty public class with no fields or methods.
 */
package ru.a402d.autoprint;

public class DataBindingTriggerClass {}
