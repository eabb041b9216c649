/*
 * An empty class that declares no fields, constants or methods.
 */
package com.renrirex.apptaxi.taxista.util;

public class Cons {
}
