package com.zentezo.msg;

/**
 * The relation Type of the complexType and SimpleType;
 */
public interface RelationType {
}
