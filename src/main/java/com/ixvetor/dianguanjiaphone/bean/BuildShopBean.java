/*
 * A reply type carrying only the inherited code and info fields.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class BuildShopBean extends JsonBean {
}
