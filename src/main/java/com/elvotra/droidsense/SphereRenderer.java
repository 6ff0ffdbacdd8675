/*
 * Declares an empty public class with no fields or methods.
 */
package com.elvotra.droidsense;

public class SphereRenderer {}
