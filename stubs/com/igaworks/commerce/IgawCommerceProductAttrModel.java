// Stand-in for the IGAWorks SDK (IgawCommon / Adbrix / LiveOps jars), not on Maven.
package com.igaworks.commerce;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class IgawCommerceProductAttrModel {
    private final Map<String, Object> attributes;

    public IgawCommerceProductAttrModel(HashMap<String, Object> attributes) {
        this.attributes = new TreeMap<String, Object>(attributes);
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
