/*
 * An empty class with no fields or methods of its own.
 */
package com.obsazo.live.ui.model;

public class Base {
}
