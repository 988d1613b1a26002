/*
 * A reply type with only the inherited code and info fields.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class AddTableBean extends JsonBean {
}
