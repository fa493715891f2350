/*
 * Empty common supertype that response item classes, such as the day-coins item, extend.
 */
package com.obsazo.net.item;

public class RspBaseItem {
}
