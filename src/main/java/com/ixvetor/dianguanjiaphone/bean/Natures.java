package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Serializable holder pairing a TextbeanDetail list with a map of such lists by key.
 */
public class Natures implements Serializable{
    public List<TextbeanDetail> detailList;
    public Map<String, List<TextbeanDetail>> mMap;
}
