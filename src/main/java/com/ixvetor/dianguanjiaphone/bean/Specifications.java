/*
 * Declares no fields or methods, so it carries no data beyond being Serializable.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;

public class Specifications implements Serializable {
}
