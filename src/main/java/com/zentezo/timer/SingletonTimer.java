/*
 * Provides one shared Timer, created when the class loads, so its daemon scheduling thread starts
 * then and getInstance returns that object.
 */
package com.zentezo.timer;

/**
 * 单例化的Timer,用以保证在系统运行时仅存在唯一的定时器
 */
public final class SingletonTimer extends Timer{

	//类的单例实现
    private static final SingletonTimer instance = new SingletonTimer();
    
    //防止自身被实例化
    private SingletonTimer(){
    }
    
    /**
     * 得到SingletonTimer的实例
     * @return 返回SingletonTimer的实例
     */
    public static synchronized SingletonTimer getInstance() {
        return instance;
    }
}
