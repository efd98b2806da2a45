package com.zentezo.timer;

import java.util.Date;

/**
 * 定时事件
 */
public class TimerEvent 
{
    /**
     * The timer calls timeOut on this listener, so it must not be null once the event is added.
     */
    protected TimerListener timerListener;
	//定时控制线程终结时间
    protected Date endTime;
    protected int evtType;
    //存储自定义的数据
    protected Object clientData;
    
    /**
     * 构造函数
     * @param timerListener TimerListener 超时监听接口
     * @param endTime Date 结束的时间
     * @param evtType int 事件的类型
     */
    public TimerEvent(TimerListener timerListener, Date endTime, int evtType)
    {
        this.timerListener = timerListener;
        this.endTime = endTime;
        this.evtType = evtType;
        // Client data starts empty and is set only through setClientData.
        this.clientData = null;
    }
    
    /**
     * 得到结束时间
     * @return Date 结束时间
     */    
    public Date getEndTime() 
    {
        return endTime;
    }
    public void setEndTime(Date endTime) 
    {
        this.endTime = endTime;
    }
    
    /**
     * 得到定时事件的监听器
     * @return TimerListener 监听器
     */    
    public TimerListener getTimerListener() 
    {
        return timerListener;    
    }
   
    /**
     * 得到事件的类型
     * @return int 事件类型
     */        
    public int getEventType() 
    {
        return evtType;
    }
    
    /**
     * 存储自定义的数据
     * @param clientData Object 自定义的数据
     */        
    public void setClientData(Object clientData)
    {
        this.clientData = clientData;
    } 
    
    /**
     * 得到自定义的数据
     * @return Object 自定义的数据
     */        
    public Object getClientData()
    {
        return this.clientData;
    }
}
