package com.zentezo.testcase;

import com.zentezo.util.ToolException;

/**
 * <p>Title: CaseHandlerManager</p>
 * <p>Description: 管理用于测试程序运行结果处理的句柄
 * </p>
 *
 */

public class CaseHandlerManager
{
    /**
     * Handler lists are keyed by name; the no-name methods use the current thread id as a decimal
     * string.
     */
    protected java.util.Hashtable<String,java.util.Vector<CaseResultHandler>> objects =
        new java.util.Hashtable<String,java.util.Vector<CaseResultHandler>>();


    protected static final CaseHandlerManager instance = new CaseHandlerManager ();
    /**
     * constructor, this is private constructor, client can use the
     * getInstance function to get the instance of CaseHandlerManager
     */
    private CaseHandlerManager()
    {
    }

    /**
     * this function returns the instance of the CaseHandlerManager
     *
     * @return the instance of the CaseHandlerManager
     */
    public static CaseHandlerManager getInstance()
    {
        return instance;
    }

    /**
     * this function add an action handler to the current thread
     *
     * @param obj the object to be added to the current thread
     */
    public void add(CaseResultHandler obj)
    {
        // Handlers added here fire only for no-name calls made from this same thread.
        add(Long.toString (Thread.currentThread().getId ()), obj);
    }

    /**
     * this function add an action handler under the given name
     *
     * @param name the name of the caller
     * @param obj the object to be added under the given name
     */
    public synchronized void add(String name, CaseResultHandler obj)
    {
        java.util.Vector<CaseResultHandler> arrs =
           objects.get(name);
        if(arrs == null)
        {
            arrs = new java.util.Vector<CaseResultHandler>();
            objects.put(name, arrs);
        }
        // Adding the same handler twice makes it be called twice; handlers are called in the order
        // added.
        arrs.add(obj);
    }

    /**
     * this function calls onCaseStart of the action handlers under the given name
     *
     */
    public void onCaseStart (String name) throws ToolException
    {
        java.util.Vector<CaseResultHandler> arrs =
           objects.get(name);
        if(arrs == null)
            return;

        int i;
        // Locking the Vector keeps the list from changing during the loop, since Vector's own
        // methods lock the same monitor.
        synchronized (arrs)
        {
            // A ToolException from one handler stops the loop, so later handlers are not notified.
            for(i = 0; i < arrs.size (); i++)
                arrs.get(i).onCaseStart ();
        }
    }

    /**
     * this function calls onCaseStart of the action handlers on the current thread
     *
     */
    public void onCaseStart () throws ToolException
    {
        onCaseStart (Long.toString (Thread.currentThread ().getId ()));
    }

    /**
     * this function calls onCaseError of the action handlers under the given name
     *
     */
    public void onCaseError (String name)
    {
        java.util.Vector<CaseResultHandler> arrs =
           objects.get(name);
        if(arrs == null)
            return;

        int i;
        synchronized (arrs)
        {
            for(i = 0; i < arrs.size (); i++)
                arrs.get(i).onCaseError ();
        }
    }

    /**
     * this function calls onCaseError of the action handlers on the current thread
     *
     */
    public void onCaseError ()
    {
        onCaseError (Long.toString (Thread.currentThread ().getId ()));
    }

    /**
     * this function calls onCaseFail of the action handlers under the given name
     */
    public void onCaseFail (String name)
    {
        java.util.Vector<CaseResultHandler> arrs =
           objects.get(name);
        if(arrs == null)
            return;

        int i;
        synchronized (arrs)
        {
            for(i = 0; i < arrs.size (); i++)
                arrs.get(i).onCaseFail ();
        }
    }

    /**
     * this function calls onCaseFail of the action handlers on the current thread
     */
    public void onCaseFail ()
    {
        onCaseFail (Long.toString (Thread.currentThread ().getId ()));
    }

    /**
     * this function calls onCasePass of the action handlers under the given name
     */
    public void onCasePass (String name)
    {
        java.util.Vector<CaseResultHandler> arrs =
           objects.get(name);
        if(arrs == null)
            return;

        int i;
        synchronized (arrs)
        {
            for(i = 0; i < arrs.size (); i++)
                arrs.get(i).onCasePass ();
        }
    }

    /**
     * this function calls onCasePass of the action handlers on the current thread
     */
    public void onCasePass ()
    {
        onCasePass (Long.toString (Thread.currentThread ().getId ()));
    }

    /**
     * this function calls onCaseEnd of the action handlers under the given name
     */
    public void onCaseEnd (String name)
    {
        java.util.Vector<CaseResultHandler> arrs =
           objects.get(name);
        if(arrs == null)
            return;

        int i;
        synchronized (arrs)
        {
            for(i = 0; i < arrs.size (); i++)
                arrs.get(i).onCaseEnd ();
        }
    }

    /**
     * this function calls onCaseEnd of the action handlers on the current thread
     */
    public void onCaseEnd ()
    {
        onCaseEnd (Long.toString (Thread.currentThread ().getId ()));
    }

    /**
     * this function frees the action handlers under the given name
     *
     */
    public void free (String name)
    {
        java.util.Vector<CaseResultHandler> arrs =
            objects.get(name);
        if(arrs == null)
            return;

        synchronized (arrs)
        {
            // Clearing under the lock lets a running notification loop finish first; a caller
            // holding the list afterwards sees it empty.
            arrs.removeAllElements();
            objects.remove(name);
        }
    }

    /**
     * this function free action handler on the current thread
     *
     */
    public void free ()
    {
        free (Long.toString (Thread.currentThread ().getId ()));
    }
}
