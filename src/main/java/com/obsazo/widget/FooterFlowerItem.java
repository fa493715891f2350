/*
 * Pairs a flag with a count; the constructor overwrites count's default of 1 with its int
 * argument.
 */
package com.obsazo.widget;

public class FooterFlowerItem {

    public FooterFlowerItem(boolean isalt,int count){
        this.isalt = isalt;
        this.count = count;
    }

    public float count = 1;

    public boolean isalt;
}
