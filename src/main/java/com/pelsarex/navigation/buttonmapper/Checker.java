/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelsarex.navigation.buttonmapper;

public class Checker {
}
