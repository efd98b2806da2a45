package com.zentezo.entity;

/**
 * <p>
 * 实体信息基类
 * 
 */
public interface EntityInfo
{
}
