/*
 * Adds no fields of its own, so a reply parsed into it keeps only JsonBean's code and info.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class VipBuildGroupBean extends JsonBean {
}
