/*
 * Declares an entry point whose body is empty, so running it does nothing.
 */
package com.obsazo.live.helper;

public class _ZhengZeHelper {

    public static void main(String[] args) {
    }
}
