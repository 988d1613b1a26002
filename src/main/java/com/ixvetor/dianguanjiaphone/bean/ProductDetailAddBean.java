/*
 * Reply bean that adds no fields beyond those JsonBean maps.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class ProductDetailAddBean extends JsonBean {
}
