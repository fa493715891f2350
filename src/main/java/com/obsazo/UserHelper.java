/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.obsazo;

public class UserHelper {

}
