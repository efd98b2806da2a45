/*
 * Empty cloneable base for fault detail content. Subclasses carry the data and start from the
 * field copy made by Object.clone.
 */
package com.zentezo.msg.soap.element;

/**
 * SOAP消息的错误告警（Fault）消息中的细节扩展随附信息。
 *
 * 其他消息字段（如Bean对象）需要顺序添加到SoapFault消息的FaultDetail部分时，
 * 则字段类需要集成FaultDetail对象，以支持在其数据元素标签下创建Bean的字
 * 段序列。
 */

public class FaultDetail implements Cloneable {

	/**
	 * 对象克隆操作，该方法由子类调用，用于克隆子类的补充扩展数据。
	 * @return 被克隆的对象实例
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
