/*
 * Empty root type giving all models Serializable and Cloneable, which lets GoodsItem.clone call
 * super.clone.
 */
package com.obsazo.ui.model;

import java.io.Serializable;

public class Base implements Serializable, Cloneable {

}
