/*
 * Declares an empty public class with no fields or methods.
 */
package com.renrirex.transportateperu.taxista.util;

public class Cons {
}
