package com.zentezo.timer;

/**
 * 定时器的监听接口
 */
public interface TimerListener 
{
	/**
	 * 当计时器到达定时事件时的处理
	 * @param evt 定时事件
	 */
	public void timeOut(TimerEvent evt);

}
