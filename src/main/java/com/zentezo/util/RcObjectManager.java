/*
 * Keeps process-wide groups of RcObject resources, each a list under a name, and releases a whole
 * group at once by calling free on every member and then dropping the name. The forms without a
 * name use the calling thread's id as the name, so add() followed by free() on the same thread
 * releases what that thread registered.
 */
package com.zentezo.util;

import java.util.Hashtable;
import java.util.Vector;

public class RcObjectManager {

    protected Hashtable<String, Vector<RcObject>> objects;
    protected static final RcObjectManager instance =  new RcObjectManager();
    public static final String MAIN_RC_NAME = "__MainRcName__";
    
    private RcObjectManager() {
        objects = new Hashtable<String, Vector<RcObject>>();
    }
    
    public static RcObjectManager getInstance() {
        return instance;
    }

    public void add(RcObject obj) {
        add(Long.toString(Thread.currentThread().getId()), obj);
    }
    
    /**
     * Synchronized with free(name), so two threads adding the same new name share one list, and
     * nothing is added to a list that is being freed.
     */
    public synchronized void add(String name, RcObject obj) {
        Vector<RcObject> arrs = objects.get(name);
        if (arrs == null) {
            arrs = new Vector<RcObject>();
            objects.put(name, arrs);
        }
        arrs.add(obj);
    }
    
    /**
     * Members are freed in the order they were added. If one free throws, the later members are
     * skipped and the group stays registered.
     */
    public synchronized void free(String name) {
        Vector<RcObject> arrs = objects.get(name);
        if (arrs == null) return;

        synchronized (arrs) {
            for (int i = 0 ; i < arrs.size() ;i++) {
                arrs.get(i).free();
            }
            arrs.removeAllElements();
            objects.remove(name);
        }
    }
    
    public void free() {
        free(Long.toString(Thread.currentThread().getId()));
    }
}
