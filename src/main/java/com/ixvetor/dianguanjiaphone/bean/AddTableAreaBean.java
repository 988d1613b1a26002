/*
 * A reply type that adds nothing to JsonBean's code and info.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class AddTableAreaBean extends JsonBean {
}
