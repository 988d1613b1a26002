/*
 * Adds no members of its own, so it carries only what JsonBean defines.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class PaySucessBean extends JsonBean {
}
