package com.zentezo.timer;

import java.util.Date;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 系统内部的定时器，该定时器为一独立的线程，在统一的时间（单位ms）唤醒，查询超时的事件。
 * 对某个定时器事件的监听，相对准确的时间 ＋－ 500ms。
 */
public class Timer extends TimerTask{
    private java.util.Timer timer = null;
    
    //超时调度任务循环控制
    private int cycle = 500;
    private Vector<TimerEvent> timeEvents  = null;
    
    /**
     * 构造函数，启动JAVA.UTIL的Timer，用以提供定时调度
     */
    public Timer(){
        timeEvents = new Vector<TimerEvent>();
        // A daemon thread, so a pending timer never keeps the JVM alive on its own.
        timer = new java.util.Timer(true);
        // Leaking this from the constructor: the first run can fire before a subclass constructor
        // finishes.
        timer.schedule(this,0,cycle);
    }
    
    /**
     * 添加定时控制
     * @param timeEvent TimeEvent 定时控制
     */
    public void addTimeEvent(TimerEvent timeEvent){
        timeEvents.add(timeEvent);
    }
    
    /**
     * 移除定时控制
     * @param timeEvent TimeEvent 定时控制
     */
    public void removeTimeEvent(TimerEvent timeEvent){
        timeEvents.remove(timeEvent);
    }
    
    /**
     * 重载run
     */
    public void run(){
        TimerEvent timerEvent;
        synchronized(timeEvents){
            int size = timeEvents.size();
            // Walking backwards keeps indexes valid after remove(i) shifts later elements down.
            for(int i = size - 1;i >= 0;i--) {
                timerEvent = timeEvents.elementAt(i);
                if(isTimeout(timerEvent.getEndTime())) {
                    timeEvents.remove(i);
                    // The listener is called while the list lock is held, so a listener that adds
                    // or removes events only re-enters the same lock; a slow listener delays every
                    // other event.
                    timerEvent.getTimerListener().timeOut(timerEvent);
                }
            }
        }
    }
    
    /**
     * 停止定时器
     */
    public void stop(){
        timer.cancel();
    }
        
    /**
     * 判断定时时间是否已经超时
     * @param endDate Date 结束时间
     * @return boolean 是否到达结束时间
     */
    private boolean isTimeout(Date endDate) {
        long curTime = (new Date()).getTime();
        long endTime = endDate.getTime();
        // An event fires at the first tick at or after its end time less one cycle; with
        // endTime 10000 and cycle 500, any tick from 9500 on matches, however late.
        if(endTime - cycle <= curTime){
            return true;
        }
        else{
            return false;
        }
    }    
}
