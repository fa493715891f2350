/*
 * A class with no fields or methods, so it holds no state.
 */
package com.obsazo.live.ui.adapter;

public class UpdateOnlineCount {
}
