/*
 * A reply type with nothing beyond JsonBean's code and info.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class GuqingProductChangeBean extends JsonBean {
}
